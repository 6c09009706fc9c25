// Stand-in for the review service's AI replies: composed from the review's own text, rating and author and the store's taught replies.
package com.ralrovio.stubs

import com.adcentral.client.model.review.ReviewReview
import com.adcentral.localization.two.AR

internal object AiReplies {
    private val topics = listOf(
        "charging port", "screen protector", "screen", "battery", "keyboard", "speaker", "data", "warranty", "case", "price", "wait",
        "pickup", "parking", "staff", "team", "diagnosis", "turnaround", "communication", "service", "repair", "tablet", "laptop", "phone",
    )
    private val sentences = Regex("(?<=[.!?])\\s+")

    /** The text behind a training review's string key (the module shows the same bundle). */
    fun text(key: String): String? = AR.strings.values().find { it.key == key }?.localized()

    private fun topic(text: String?) = text?.lowercase()?.let { t -> topics.firstOrNull { Regex("\\b$it").containsMatchIn(t) } }

    /** The store's own sign-off: the last sentence of a taught reply of about the same rating, when it is a general one. */
    private fun signOff(taught: List<Pair<Int, String>>, rating: Int) =
        taught.filter { kotlin.math.abs(it.first - rating) <= 1 }.sortedBy { kotlin.math.abs(it.first - rating) }
            .mapNotNull { it.second.trim().split(sentences).takeIf { s -> s.size > 1 }?.last() }
            .firstOrNull { topic(it) == null && it.length <= 60 }
            ?: when { rating >= 4 -> "We hope to see you again soon!"; rating == 3 -> "We hope to earn five stars next time."; else -> "Please contact the store so we can make it right." }

    fun compose(author: String?, rating: Int, text: String?, taught: List<Pair<Int, String>>, storeName: String): String {
        val name = author?.trim()?.substringBefore(' ')?.takeIf { it.isNotBlank() }
        val topic = topic(text)
        val body = when {
            rating >= 4 -> "thank you for the $rating-star review!" + (topic?.let { " We are glad the $it lived up to your expectations." } ?: "")
            rating == 3 -> "thank you for your honest feedback." + (topic?.let { " We hear you about the $it and we are working on it." } ?: "")
            else -> "we are sorry about your experience" + (topic?.let { " with the $it" } ?: "") + "."
        }
        return "${if (name != null) "Hi $name," else "Hello,"} $body ${signOff(taught, rating)} The $storeName team"
    }

    /** Improves [draft] for [review]: greets the author, keeps the draft's words, names the review's topic, signs off like the store. */
    fun improve(draft: String?, review: ReviewReview, taught: List<Pair<Int, String>>, storeName: String): String {
        val author = review.reviewerInfo?.name
        val text = draft?.trim()?.takeIf { it.isNotEmpty() } ?: return compose(author, review.rating, review.comment, taught, storeName)
        val first = author?.substringBefore(' ')
        val greeted = if (first == null || text.contains(first, ignoreCase = true)) text else "Hi $first, ${text.replaceFirstChar { it.lowercase() }}"
        val ended = if (greeted.last() in ".!?") greeted else "$greeted."
        val topic = topic(review.comment)?.takeIf { !ended.contains(it, ignoreCase = true) }?.let { "Thanks for telling us about the $it." }
        val sign = signOff(taught, review.rating).takeIf { !ended.contains(it) }
        return listOfNotNull(ended.replaceFirstChar { it.uppercase() }, topic, sign).joinToString(" ")
    }
}
