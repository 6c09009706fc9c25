/*
 * Delay choices for review requests, each holding its length in minutes.
 */
package com.ralrovio.reply.central.components

enum class DelayReviewRequests(val minutes: Int) {
    THIRTY(30),
    FORTY_FIVE(45),
    SIXTY(60),
    NINETY(90),
    ONE_HUNDRED_TWENTY_MINUTES(120),
    ONE_HUNDRED_EIGHTY_MINUTES(180);
}
