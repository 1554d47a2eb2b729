/*
 * Drives the vessel lights screen by taps. A lamp is chosen by its click label, then the night
 * view is tapped at a fraction of its size, and the screen names the vessel, its rule and the
 * action to take. The placements match ColregLightsTest, so the same readings appear through the
 * UI, along with undo, clear-all and the astern viewpoint.
 */
package com.galbenor.bridgecon.vessels

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.espresso.Espresso
import com.galbenor.bridgecon.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A button by the label of its click action (sagePressable's label). */
fun clickLabel(label: String) =
    SemanticsMatcher("click label '$label'") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LightsViewTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The lamp must be chosen before the tap. The position is a fraction of the night view's width
     * and height.
     */
    private fun place(lamp: String, x: Float, y: Float) {
        rule.onNode(clickLabel(lamp)).performClick()
        rule.onNodeWithContentDescription("Night view").performTouchInput { click(percentOffset(x, y)) }
    }

    @Test
    fun placedLightsNameTheVesselWithRuleAndAction() {
        rule.onNodeWithText("Vessel lights").performScrollTo().performClick()
        place("White", 0.5f, 0.3f)
        place("Green", 0.3f, 0.6f)
        place("Red", 0.7f, 0.6f)
        rule.onNodeWithText("Power-driven vessel underway").assertExists()
        rule.onNodeWithText("Head-on — alter course to starboard.").assertExists()
        rule.onNodeWithText("Heading toward you").assertExists()

        rule.onNodeWithText("Details").performScrollTo().performClick()
        rule.onNodeWithText("Rule 23(a) · Underway").assertExists()
        rule.onNodeWithText("Heading straight at you").performScrollTo().assertExists()
        // Back closes the details sheet, and waitForIdle lets it leave before the next check.
        Espresso.pressBack()
        rule.waitForIdle()

        val undo = rule.onNodeWithContentDescription("Undo last light. Hold to clear all lights")
        // Undo removes the red, the last light placed. White over green remains, so she is on your
        // port side.
        undo.performClick()
        rule.onNodeWithText("She's on your port side: stand on, ready to act if she doesn't.").assertExists()
        // A long press clears every light, and the prompt to tap returns.
        undo.performTouchInput { longClick() }
        rule.onNodeWithText("Tap where you see a light").assertExists()

        place("White", 0.5f, 0.6f)
        // Switching to Astern makes the single white light read as a stern light.
        rule.onNodeWithText("Astern").performClick()
        rule.onNodeWithText("Power-driven or sailing vessel, seen from astern").assertExists()
        rule.onNodeWithText("You're overtaking — keep clear of her.").assertExists()
    }
}
