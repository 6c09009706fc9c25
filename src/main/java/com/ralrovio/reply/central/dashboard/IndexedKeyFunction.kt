package com.ralrovio.reply.central.dashboard

/**
 * Key function for an indexed lazy list: maps an index to `key(index, items[index])`.
 */
public class IndexedKeyFunction(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws here, before key is ever called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
