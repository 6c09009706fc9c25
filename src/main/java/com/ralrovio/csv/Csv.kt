/*
 * Copies a bundled CSV file out to a user-chosen place and reports the outcome as 1 or 0 instead
 * of throwing.
 */
package com.ralrovio.csv

import java.io.File

object Csv {
    /**
     * Copies [fileName] from the [resourcesPath] folder (or the classpath when it isn't there) to
     * [destinationPath], a folder or a file. 1 on success, 0 on failure.
     */
    fun saveCsvFromResources(resourcesPath: String, destinationPath: String, fileName: String): Int = try {
        // An existing folder gets fileName added to it; any other path, including one that doesn't
        // exist yet, is used as the target file itself.
        val destination = File(destinationPath).let { if (it.isDirectory) File(it, fileName) else it }
        val source = File(resourcesPath, fileName)
        // A file missing from the folder is looked up at the classpath root. If it isn't there
        // either, input is null and the !! below throws, which the catch turns into 0.
        val input = if (source.isFile) source.inputStream() else Csv::class.java.getResourceAsStream("/$fileName")
        // use closes both streams even if the copy fails partway.
        input!!.use { from -> destination.outputStream().use { from.copyTo(it) } }
        1
    } catch (e: Exception) {
        0
    }
}
