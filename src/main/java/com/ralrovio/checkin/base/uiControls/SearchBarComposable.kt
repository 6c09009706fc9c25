/*
 * Provides a search input that keeps its own text in saveable state and reports it to the caller.
 * Each keystroke sends the new text through onTextChanged. Enter and the icon share one search
 * lambda, so both run the same sequence. The placeholder is drawn in the same Box beneath the
 * field and shows only while the text is empty.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One-line search field that fills the parent's width up to [width] (and at most [height] high).
 * Every change calls [onTextChanged]; Enter or the search icon calls [onSearch], then hands the
 * field's text on again, so what is listed follows the field.
 */
@Composable
fun SearchBarComposable(
    height: Dp,
    placeHolder: String,
    width: Dp,
    onSearch: () -> Unit,
    onTextChanged: (String) -> Unit
) {
    // rememberSaveable keeps the typed text across recomposition and saved-state restore. The
    // caller never supplies the text, so it cannot set or clear the field from outside.
    var text by rememberSaveable { mutableStateOf("") }
    // onSearch runs first, then the current text is sent once more, even if it has not changed.
    // For example, typing "ab" and pressing Enter gives onTextChanged("a"), onTextChanged("ab"),
    // onSearch(), then onTextChanged("ab").
    val search = { onSearch(); onTextChanged(text) }
    val shape = RoundedCornerShape(8.dp)
    // widthIn(max) before fillMaxWidth caps the fill. With width 300 dp, a 500 dp parent gives a
    // 300 dp bar and a 200 dp parent gives a 200 dp bar.
    Row(
        modifier = Modifier
            .widthIn(max = width)
            .fillMaxWidth()
            .heightIn(max = height)
            .background(Color.White, shape)
            .border(1.dp, Color(0xFFE0E0E0), shape)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the text area all the width left after the icon and the spacing, which
        // keeps the icon at the end.
        Box(modifier = Modifier.weight(1f)) {
            if (text.isEmpty()) {
                Text(placeHolder, color = Color(0xFFA0A0A0), fontSize = 14.sp, maxLines = 1)
            }
            BasicTextField(
                value = text,
                onValueChange = {
                    text = it
                    onTextChanged(it)
                },
                modifier = Modifier.fillMaxWidth().onPreviewKeyEvent {
                    // Only the key-up of Enter triggers a search, so one press searches once
                    // rather than on both down and up. Returning true consumes that event, so the
                    // field never receives it.
                    if (it.key == Key.Enter && it.type == KeyEventType.KeyUp) {
                        search()
                        true
                    } else false
                },
                singleLine = true,
                textStyle = TextStyle(fontSize = 14.sp, color = Color(0xFF434343))
            )
        }
        // The icon has no content description, and its click area covers only the icon's own
        // bounds.
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            tint = Color(0xFF777777),
            modifier = Modifier.clickable { search() }
        )
    }
}
