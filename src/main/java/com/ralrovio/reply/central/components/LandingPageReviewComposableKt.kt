package com.ralrovio.reply.central.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Bordered rating row; background, text colour and radio icon follow the selection state.
 */
@Composable
fun StarRateContainer(
    stars: Int,
    isSelected: Boolean = false,
    text: String
){
    var backgroundColor = Color.White
    var textColor = Color(0xFF777777)
    var radioButton = "icons/radio-icon.svg"

    if (isSelected) {
        backgroundColor = Color(0xFF545454)
        textColor = Color.White
        radioButton = "icons/radio-selected-icon.svg"
    }

    // The border colour is the same whether or not the row is selected.
    Surface(
        shape = RoundedCornerShape(3.dp),
        color = backgroundColor,
        border = BorderStroke(1.dp, color = Color(0xFFE0E0E0))
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 25.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The tint replaces the SVG's own colours, so both radio icons follow textColor.
            Icon(painterResource(radioButton), "Radio Icon",
                tint = textColor,
                modifier = Modifier
                    .size(30.dp)
                    .padding(end = 5.dp)
            )

            // Draws one star per count, each 30dp wide including its 3dp end gap, so 5 stars take
            // 150dp; zero stars draws none.
            LazyRow {
                items(stars) {
                    Icon(Icons.Filled.Star, "Star",
                        tint = textColor,
                        modifier = Modifier
                            .size(30.dp)
                            .padding(end = 3.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.width(10.dp))

            // Weight gives the text only the width left after the radio icon, stars and spacer, so
            // long text wraps instead of pushing the stars out.
            Text(text = text,
                modifier = Modifier
                    .weight(1f),
                fontWeight = FontWeight.Bold,
                color = textColor,
                textAlign = TextAlign.Start
            )

        }
    }
}
