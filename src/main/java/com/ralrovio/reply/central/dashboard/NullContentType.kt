package com.ralrovio.reply.central.dashboard

/**
 * Content type function for an indexed lazy list that gives no content type for any item.
 */
public class NullContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read (and the index bounds-checked), but no content type is derived from it.
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        // Null for every index, so all items fall under one unspecified content type.
        return null
    }
}
