/*
 * Picks the resource folder once, on first use. It uses the packaged-app resources property when
 * it is set and falls back to the system temp folder.
 */
package com.ralrovio.checkin.base.util

object Resources {
    /** Folder the app's resource files are unpacked to outside Windows. */
    val temp: String = System.getProperty("compose.application.resources.dir") ?: System.getProperty("java.io.tmpdir")
}
