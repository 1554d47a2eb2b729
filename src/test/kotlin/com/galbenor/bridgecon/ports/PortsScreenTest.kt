/*
 * Drives MainActivity's port info screen through Compose semantics under Robolectric. It covers
 * filtering and searching the list, the world map, a port's detail with and without the paid tool,
 * and the about sheet. Every test starts with open(), then checks each step by polling the
 * semantics tree for text for up to 10 seconds rather than asserting at once. waitFor matches text
 * ignoring case, while node() matches it exactly. node() and labelled() take the first of several
 * matches.
 */
package com.galbenor.bridgecon.ports

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.store.Tool
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tall screen, so the cards show without scrolling. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class PortsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * True when at least one node carries the text. fetchSemanticsNodes returns an empty list on
     * zero matches instead of failing, which is what the polling in waitFor needs.
     */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring, ignoreCase = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) { shown(text, substring) }

    private fun node(text: String): SemanticsNodeInteraction = rule.onAllNodesWithText(text).onFirst()

    /**
     * Matches a node by the label of its click action, for controls named that way rather than by
     * shown text.
     */
    private fun labelled(label: String): SemanticsNodeInteraction = rule.onAllNodes(
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label },
    ).onFirst()

    private fun open() {
        // The entry is scrolled into view first, since Home may not show it without scrolling. The
        // wait then holds until the list reports its full count of 15.
        rule.onNodeWithText("Port info").performScrollTo().performClick()
        waitFor("15 ports")
    }

    @Test
    fun filterByDraftThenSearchByCountry() {
        open()
        // performSemanticsAction invokes the OnClick action directly instead of simulating a touch
        // at the node's position.
        labelled("Filters").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("16 m")
        // The sheet's chip, not the 16 m draft in Antwerp's row beneath it.
        rule.onAllNodesWithText("16 m").onLast().performClick()
        waitFor("Show 4 ports")
        node("Show 4 ports").performClick()
        waitFor("4 ports")
        // The first editable field on the list screen is used as the search field.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("belgium")
        waitFor("1 matches")
        waitFor("Antwerp")
    }

    @Test
    fun worldMapShowsTheListedPorts() {
        open()
        labelled("World map").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("World map")
        waitFor("15 ports")
    }

    @Test
    fun detailShowsPositionDensityAndKeepsNotes() {
        open()
        node("Hamburg").performClick()
        waitFor("53°32.4′ N")
        waitFor("1.000 t/m³")
        waitFor("Draft 2.5 % more than in sea water (1.025)")
        // Unpaid: the plan, pilotage and limits stand behind the paywall.
        waitFor("The port plan, where the pilot boards, VTS and radio, drafts and depths")
        // Index 1 picks the second editable field on the detail screen. The wait after it holds
        // until the typed text shows.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("Ch 74")
        waitFor("Ch 74")
    }

    @Test
    fun paidDetailShowsThePlanPilotageAndRadio() {
        // Unlocks the ports tool before the screen opens. The detail then shows the plan and radio
        // content in place of the paywall text the previous test expects.
        TestBilling.unlock(rule.activity, Tool.ports)
        open()
        node("Rotterdam").performClick()
        waitFor("Port plan")
        waitFor("Maas Center")
        waitFor("Maas Approach")
        waitFor("22.6 m")
    }

    @Test
    fun aboutSheetNamesTheSources() {
        open()
        labelled("About").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Where it comes from")
    }
}
