/*
 * Works out the running OS once, from the lowercased os.name property. A name starting with
 * windows or mac, or containing linux, picks that value; anything else, or a missing property,
 * gives OTHER.
 */
package com.ralrovio.environment

enum class OS { WINDOWS, MAC, LINUX, OTHER }

object Environment {
    val os: OS = System.getProperty("os.name").orEmpty().lowercase().let {
        when {
            it.startsWith("windows") -> OS.WINDOWS
            it.startsWith("mac") -> OS.MAC
            it.contains("linux") -> OS.LINUX
            else -> OS.OTHER
        }
    }
}
