/*
 * Parses CSV text in one pass, character by character. A single quote flag decides whether commas
 * and line ends split fields or are kept as text. Finished rows are collected in file order and
 * returned.
 */
package com.ralrovio.checkin.base.util

import java.io.File

/**
 * Reads a CSV file into rows of fields, header row included. Fields may be quoted; inside quotes
 * commas and line breaks are kept and "" is one quote. Null when the file can't be read.
 */
fun importCsv(path: String): List<List<String>>? {
    // A leading byte-order mark is removed so it doesn't end up in the first header field. Any
    // failure to read the file becomes the null result.
    val text = runCatching { File(path).readText().removePrefix("\uFEFF") }.getOrNull() ?: return null
    val rows = mutableListOf<List<String>>()
    var row = mutableListOf<String>()
    val field = StringBuilder()
    var quoted = false
    var i = 0
    while (i < text.length) {
        val c = text[i]
        when {
            // This is checked before the plain quote toggle below, so a doubled quote inside
            // quotes adds one quote and skips the second one instead of closing the field: "a""b"
            // gives a"b.
            quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { field.append('"'); i++ }
            c == '"' -> quoted = !quoted
            quoted -> field.append(c)
            c == ',' -> { row.add(field.toString()); field.clear() }
            c == '\r' || c == '\n' -> {
                // CRLF counts as one line end, so files with Windows line endings don't yield an
                // extra empty row.
                if (c == '\r' && text.getOrNull(i + 1) == '\n') i++
                row.add(field.toString()); field.clear()
                // Rows whose fields are all empty are dropped, such as blank lines or a bare ",,".
                if (row.any { it.isNotEmpty() }) rows.add(row)
                row = mutableListOf()
            }
            else -> field.append(c)
        }
        i++
    }
    // The last row is flushed here because the text need not end with a line break. On empty text
    // this row is [""] and is dropped.
    row.add(field.toString())
    if (row.any { it.isNotEmpty() }) rows.add(row)
    return rows
}
