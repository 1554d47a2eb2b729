/*
 * Collects review-prompt moments from a flow and, for each one, waits 1.5 seconds and then
 * requests a store review only if ReviewPrompt allows it and the current module is neither gmdss
 * nor iamsar.
 */
package com.galbenor.bridgecon.app

import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class ReviewPromptCollector(
    private val currentModule: State<AppModule?>,
) : FlowCollector<ReviewPrompt.Moment> {
    override suspend fun emit(value: ReviewPrompt.Moment) {
        // Short pause before deciding whether to ask for a review.
        delay(1500L)
        val prompt = ReviewPrompt()
        // The module is read after the delay, so the module showing when the pause ends decides.
        if (prompt.shouldAsk() &&
            currentModule.value != AppModule.gmdss &&
            currentModule.value != AppModule.iamsar
        ) {
            prompt.asked()
            ReviewPrompt.Companion.requestReview()
        }
    }
}
