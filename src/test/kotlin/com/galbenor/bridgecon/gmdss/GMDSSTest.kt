/*
 * Drives the GMDSS tool through the app under Robolectric with real drag gestures. It covers the
 * distress flow to a filled MAYDAY and its big-text view, a received alert and a false-alert
 * cancel, the frequencies reference and the quiz, the ship details that fill the voice scripts,
 * and the about sheet. Cards are found by part of their text and moved by swipe, which drags a
 * finger in frames so the deck sees speed as well as distance. The clock runs by itself here, and
 * waitForIdle follows each swipe.
 */
package com.galbenor.bridgecon.gmdss

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.espresso.Espresso
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.core.gmdss.GMDSS
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A phone-sized screen, so the MAYDAY card's chips are on it.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GMDSSTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A flow is reached through the GMDSS entry on the home list and then the flow's title.
     */
    private fun open(flow: String) {
        rule.onNodeWithText("GMDSS").performScrollTo().performClick()
        rule.onNodeWithText(flow).performScrollTo().performClick()
    }

    // A drag in frames, as a finger gives it, on the card showing [card].
    private fun swipe(card: String, right: Boolean) {
        // Each step is a tenth of the screen width, so eight steps drag 80 % of the way, far
        // enough for the deck to take the swipe.
        val step = rule.onRoot().fetchSemanticsNode().size.width / if (right) 10f else -10f
        // The card is matched by substring, as the passed text is only part of what the card
        // shows.
        val node = rule.onNodeWithText(card, substring = true)
        node.performTouchInput { down(center) }
        // 16 ms between moves, about one frame at 60 Hz, gives the drag a finger-like speed.
        repeat(8) { node.performTouchInput { moveBy(Offset(step, 0f), 16) } }
        node.performTouchInput { up() }
        rule.waitForIdle()
    }

    /**
     * Controls without matching text are found by the label on their click action.
     */
    private fun clickLabelled(label: String) = rule.onNode(SemanticsMatcher("click label $label") {
        it.config.getOrNull(SemanticsActions.OnClick)?.label == label
    }).performClick()

    @Test
    fun distressAlertToTheMaydayInBigText() {
        open("We are in distress")
        swipe("Has the Master ordered", right = true)
        swipe("Leaving the ship right now?", right = false)             // still aboard
        swipe("Time to set the position", right = true)
        swipe("Position and UTC right on the DSC screen?", right = true)
        swipe("DISTRESS menu", right = true)
        swipe("Hold DISTRESS 3 seconds", right = true)
        swipe("dual-watch OFF", right = true)
        // The first editable field on this card is the position.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("41 12 N 012 30 E")
        // Fire picks the nature of distress, which reads as ON FIRE in the script.
        rule.onNodeWithText("Fire").performClick()
        swipe("Position and what's happening", right = true)
        rule.onNodeWithText("MY POSITION 41 12 N 012 30 E").assertExists()
        rule.onNodeWithText("ON FIRE").assertExists()
        rule.onNodeWithText("Big text").performClick()
        // Big text shows the script again in a dialog, so the position line now appears twice.
        rule.onAllNodesWithText("MY POSITION 41 12 N 012 30 E").assertCountEquals(2)
        // A view keeps the screen on if it does so itself or if any descendant does.
        fun View.keepsOn(): Boolean = keepScreenOn || this is ViewGroup && (0 until childCount).any { getChildAt(it).keepsOn() }
        // The big-text dialog's window must keep the screen on while it is read out.
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.keepsOn())
    }

    @Test
    fun receivedAlertAndCancellingAFalseOne() {
        open("We received a distress alert")
        swipe("Write down UTC", right = true)
        swipe("acknowledge by DSC", right = true)
        swipe("Where did the alert come in?", right = false)            // VHF / MF
        rule.onNodeWithText("listening time").assertExists()
        // Close leaves the flow for the list, where the cancel flow is picked next.
        clickLabelled("Close")
        rule.onNodeWithText("Cancel a false alert").performClick()
        swipe("Cancel at once", right = true)
        swipe("What sent the false alert?", right = false)              // something else
        rule.onNodeWithText("Satellite, or a beacon?").assertExists()
    }

    @Test
    fun referenceFlowsTheTableAndTheQuiz() {
        open("Frequencies")
        swipe("Which radio?", right = true)                              // VHF / MF
        rule.onNodeWithText("2187.5").assertExists()
        clickLabelled("Previous card")
        rule.onNodeWithText("Which radio?").assertExists()
        clickLabelled("Close")
        rule.onNodeWithText("Mistakes to avoid").performScrollTo().performClick()
        // A new GMDSS gives the same quiz, so each question is swiped to its right side and each
        // explanation is passed with Next.
        GMDSS().quiz.forEach { q ->
            swipe(q.question.replace("*", ""), right = q.yes)
            swipe(q.why.replace("*", ""), right = true)                  // Next
        }
        // All answers right gives the full score on the last card.
        rule.onNodeWithText("12 of 12 right").assertExists()
    }

    @Test
    fun theShipFillsTheVoiceScripts() {
        rule.onNodeWithText("GMDSS").performScrollTo().performClick()
        rule.onNodeWithText("Your ship").performScrollTo().performClick()
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Nordlys")
        fields[1].performTextInput("LAXY7")
        // Four digits trip the nine-digit check.
        fields[2].performTextInput("2571")
        rule.onNodeWithText("An MMSI has 9 digits.").assertExists()
        // Back closes the ship sheet, and the list then shows the call sign and the MMSI as typed.
        Espresso.pressBack()
        rule.waitForIdle()
        rule.onNodeWithText("LAXY7 · MMSI 2571").assertExists()
        rule.onNodeWithText("Urgency & safety").performScrollTo().performClick()
        swipe("Sending one, or did you receive one?", right = true)
        swipe("or a warning to ships?", right = true)                   // at risk
        swipe("medical advice", right = false)
        swipe("authority", right = true)
        swipe("DSC urgency announcement", right = true)
        swipe("Voice on ch 16", right = true)
        // The identity line uses the ship name typed above.
        rule.onNodeWithText("THIS IS Nordlys, Nordlys, Nordlys").assertExists()
    }

    @Test
    fun aboutSheet() {
        rule.onNodeWithText("GMDSS").performScrollTo().performClick()
        clickLabelled("About")
        rule.onNodeWithText("What to do, in plain words, from the rules themselves").assertExists()
        rule.onNodeWithText("Checked 26 Oct 2026").assertExists()
        // This line sits lower in the sheet, so it is matched by substring and scrolled to.
        rule.onNodeWithText("One card, one decision", substring = true).performScrollTo().assertExists()
    }
}
