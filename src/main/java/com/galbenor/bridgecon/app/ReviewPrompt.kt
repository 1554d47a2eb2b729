package com.galbenor.bridgecon.app

import androidx.compose.runtime.State
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.stubs.PlayReview
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Asks for a review once, after a moment that went well. Screens [record] moments; RootView
 * collects them and [request]s the review with the module on screen.
 */
class ReviewPrompt {
    /** The moments worth asking after. */
    enum class Moment { restPDF, tideAlerts }

    fun record(moment: Moment) {
        moments.tryEmit(moment)
    }

    /** True until the review has been asked for once. */
    fun shouldAsk(): Boolean = !AppPrefs.getBool(ASKED_KEY)

    fun asked() = AppPrefs.putBool(ASKED_KEY, true)

    companion object {
        private const val ASKED_KEY = "review.asked"
        private val moments = MutableSharedFlow<Moment>(extraBufferCapacity = 8)
        val momentRecorded: SharedFlow<Moment> = moments

        /** Applies the rule in [ReviewPromptCollector] to [moment], reading [module] on screen after its pause. */
        suspend fun request(moment: Moment, module: State<AppModule?>) {
            ReviewPromptCollector(module).emit(moment)
        }

        /** Hands over to Play's in-app review. */
        fun requestReview() = PlayReview.requestReview()
    }
}
