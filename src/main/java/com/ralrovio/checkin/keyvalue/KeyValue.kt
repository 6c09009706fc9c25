/*
 * Lets composables pass values down by any key through one shared composition-local map. Each
 * provider copies the current map with its key added, so an inner provider overrides an outer one
 * only within its own content, and sibling subtrees don't see each other's values.
 */
package com.ralrovio.checkin.keyvalue

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/**
 * Defaults to an empty map, so reads work even with no provider above them.
 */
private val LocalKeyValues = compositionLocalOf<Map<Any, Any?>> { emptyMap() }

/** The value provided under [key] by an enclosing [ProvideCompositionLocalValue], or null. */
@Suppress("UNCHECKED_CAST")
@Composable
fun <T> compositionLocalValue(key: Any): T = LocalKeyValues.current[key] as T

@Composable
fun ProvideCompositionLocalValue(key: Any, value: Any?, content: @Composable () -> Unit) {
    // Adding to the map makes a new map rather than changing the enclosing one, and providing it
    // under compositionLocalOf recomposes readers when the map changes.
    CompositionLocalProvider(LocalKeyValues provides LocalKeyValues.current + (key to value), content = content)
}
