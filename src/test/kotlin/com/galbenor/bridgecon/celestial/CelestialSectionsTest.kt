/*
 * Drives each Celestial section through the real activity under Robolectric, after openCelestial
 * has set testObserver and unlocked the tool. Most expected texts are not written out by hand.
 * They are computed by calling the same core code the screens call, such as AlmanacGenerator,
 * ABCCalculator, SightReduction, SightForm and AngleFormatting, with the same inputs. So the
 * assertions check that each screen passes its inputs through and formats the result, and they do
 * not check the numbers themselves. The tests read and reset shared singletons:
 * AlmanacViewModel.shared, SightReductionViewModel.shared, ObservatoryModel.state and
 * ObserverStore.shared. State left in these by one test is visible to the next unless it is reset
 * first, and work off the main thread is awaited by polling them with waitFor.
 */
package com.galbenor.bridgecon.celestial

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.core.abc.ABCCalculator
import com.galbenor.bridgecon.core.almanac.AlmanacFormat
import com.galbenor.bridgecon.core.almanac.AlmanacGenerator
import com.galbenor.bridgecon.core.astro.AlmanacCalculator
import com.galbenor.bridgecon.core.astro.AngleMath
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.observatory.ObservatoryState
import com.galbenor.bridgecon.core.sight.English
import com.galbenor.bridgecon.core.sight.SightForm
import com.galbenor.bridgecon.core.sight.SightReduction
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.feature.celestial.AlmanacViewModel
import com.galbenor.bridgecon.feature.celestial.observatory.ObservatoryModel
import com.galbenor.bridgecon.feature.celestial.sight.SightReductionViewModel
import com.galbenor.bridgecon.stubs.ObservatoryServer
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class CelestialSectionsTest {
    /**
     * The rule launches MainActivity again for every test, but the shared view models and stores
     * named above outlive it.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Every test starts inside Celestial, past its intro, with the observer fixed and the sky
     * selection cleared.
     */
    @Before fun open() = rule.openCelestial()

    @Test fun almanacForADateStepsAndTwilight() {
        rule.section("Almanac")
        // The almanac loads off the main thread. Waiting here makes selectedDate, and so the date
        // chip's label, settled before the chip is looked up.
        rule.waitFor { !AlmanacViewModel.shared.isLoading }
        // The chip is found by its UTC label. Locale.US is passed so the month abbreviation built
        // here is the one the assertion expects.
        rule.onNodeWithText(AlmanacFormat.utc(AlmanacViewModel.shared.selectedDate, "d MMM", java.util.Locale.US)).performClick()
        // The date editor holds the ISO form of selectedDate. Its first ten characters, the date
        // part, match the field, and the whole field is replaced with the new date.
        rule.type(AlmanacViewModel.shared.selectedDate.toString().take(10), "2026-03-20")
        rule.onNodeWithText("Done").performClick()
        // Waiting on isLoading alone could pass before the new load even starts, so the loaded
        // day's start date must also equal the typed date.
        rule.waitFor { !AlmanacViewModel.shared.isLoading && AlmanacViewModel.shared.day?.dayStartIso == "2026-03-20" }
        // The expected Sun GHA for hour 0 is generated separately from midnight UTC of the typed
        // date, then formatted with the screen's own formatter.
        val day = AlmanacGenerator.generate(Instant.parse("2026-03-20T00:00:00Z"))
        rule.onNodeWithText(AlmanacFormat.gha(day.hours[0].sun.ghaDeg)).assertExists()
        // onLabel matches the content description or the click label, so an icon button with no
        // text can be pressed.
        rule.onLabel("Next day").performClick()
        // The step is confirmed through the view model before the chip's new label is asserted.
        rule.waitFor { AlmanacViewModel.shared.day?.dayStartIso == "2026-03-21" }
        rule.onNodeWithText("21 Mar").assertExists()
        rule.onNodeWithText("Twilight").performClick()
        // The same time can appear on more than one row, so only the first match is asserted.
        rule.onAllNodesWithText("06:04")[0].assertExists()
    }

    @Test fun incrementsForAMinuteAndACorrection() {
        rule.section("Increments")
        // The click action is invoked through semantics and not by an injected touch, so the cell
        // does not have to be hit-tested first.
        rule.onLabel("Minute 59").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("59m").assertExists()
        rule.onNodeWithText("15°02.5′").performScrollTo().assertExists()
        // The value is stepped three times before its correction line is checked.
        repeat(3) { rule.onLabel("More v").performClick() }
        rule.onNodeWithText("corr 0.3′").assertExists()
    }

    @Test fun abcFromABodyAndByHand() {
        rule.onNodeWithText("Search name or Bayer").performScrollTo()
        // The search field is still empty, so it is matched by the empty text and then typed into.
        rule.type("", "Veg")
        rule.onNodeWithText("Vega").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Open in ABC").performScrollTo().performClick()
        rule.waitForIdle()
        // The expected answer uses Star(55) with the test observer. The LHA is taken in degrees,
        // and the declination is converted from radians before both go into ABCCalculator at
        // latitude 45.
        val q = AlmanacCalculator.compute(CelestialBodyID.Star(55), testObserver)
        val r = ABCCalculator.compute(45.0, q.lhaDegrees, AngleMath.radToDeg(q.equatorial.declination))
        // The azimuth, in tenths, and its label must both appear for the test to pass.
        rule.onNodeWithText(AngleFormatting.bearingTenths(r.azimuthDegrees)).assertExists()
        rule.onNodeWithText(r.azimuthLabel).assertExists()
        // By hand: latitude 50°N; Reset returns to the observer.
        rule.onNodeWithText("45°00.0′N").performClick()
        // The degree field holds "45", and it is replaced with "50".
        rule.type("45", "50")
        rule.onNodeWithText("Done").performClick()
        // Only the latitude changes here. The LHA and declination stay those of the observer's
        // time and position.
        val byHand = ABCCalculator.compute(50.0, q.lhaDegrees, AngleMath.radToDeg(q.equatorial.declination))
        rule.onNodeWithText(AngleFormatting.bearingTenths(byHand.azimuthDegrees)).assertExists()
        rule.onNodeWithText("Table B").performClick()
        // "Use observer" sits under Table B. Pressing it puts the observer's 45° back, so the
        // first azimuth must show again.
        rule.onNodeWithText("Use observer").performClick()
        rule.onNodeWithText(AngleFormatting.bearingTenths(r.azimuthDegrees)).assertExists()
    }

    @Test fun sightReductionWorksTheEnteredAltitudeAndResets() {
        // The sight view model is a shared singleton, so it is reset before any reading of its
        // workings.
        SightReductionViewModel.shared.reset()
        rule.section("Sight reduction")
        val vm = SightReductionViewModel.shared
        // Before any edit, the screen shows the intercept of the workings it starts with.
        rule.onAllNodesWithText(SightForm.intercept(vm.workings, English))[0].assertExists()
        rule.onAllNodesWithText(SightForm.hsValue(vm.workings))[0].performClick()
        // The degree field is matched by characters 1 and 2 of the formatted Hs and replaced with
        // 20.
        rule.type(SightForm.hsValue(vm.workings).substring(1, 3), "20")
        rule.onNodeWithText("Done").performClick()
        val sight = vm.sight
        // Only the degrees were typed. The tolerance of 1.0 accepts anything from 19 to 21, so
        // minutes the field kept do not fail the check.
        org.junit.Assert.assertEquals(20.0, sight.sextantAltitude!!, 1.0)
        // The expected workings come from the view model's updated sight, through lookup then
        // work, the same two steps the screen takes.
        val w = SightReduction.work(sight, SightReduction.lookup(sight))
        rule.onAllNodesWithText(SightForm.intercept(w, English))[0].assertExists()
        rule.onAllNodesWithText(SightForm.zn(w))[0].assertExists()
        rule.onNodeWithText("Reset").performScrollTo().performClick()
        // After Reset, Hs is again derived from Hc, which this label shows.
        rule.onNodeWithText("Hs · from Hc").performScrollTo().assertExists()
    }

    @Test fun observatoryFetchesGoesOutdatedAndCantReachAStoppedService() {
        // A fresh state drops any fetchedFor left by an earlier test, so the screen starts with no
        // data.
        ObservatoryModel.state = ObservatoryState()
        // Port 0 lets the system choose a free port, which is read back from address.port to build
        // the URL.
        val server = ObservatoryServer.start(0)
        // The Observatory screen takes its service URL from this preference, so its requests go to
        // the local server.
        AppPrefs.putString("observatory.url", "http://127.0.0.1:${server.address.port}")
        try {
            rule.section("Observatory")
            rule.onNodeWithText("Get data").performClick()
            // The fetch runs off the main thread. fetchedFor is set only once an answer has been
            // stored.
            rule.waitFor { ObservatoryModel.state.fetchedFor != null }
            val count = ObservatoryModel.state.entries.size
            // The heading's count must equal the number of entries the model stored.
            rule.onNodeWithText("$count bodies above your horizon").assertExists()
            rule.onNodeWithText("Vega").assertExists()
        } finally {
            // The server is stopped even if an assertion above fails. The rest of the test relies
            // on it being gone.
            server.stop(0)
        }
        // A new latitude differs from the position in fetchedFor, so isOutdated becomes true and
        // the banner below appears.
        ObserverStore.shared.observer = testObserver.copy(latitude = 46.0)
        rule.onNodeWithText("Sky time or position has changed since this data.").assertExists()
        rule.onNodeWithText("Refresh").performClick()
        // Refresh now hits a closed port, and the model sets failed.
        rule.waitFor { ObservatoryModel.state.failed }
        rule.onNodeWithText("Can't reach the Observatory. Check your internet — everything else works offline.").assertExists()
    }
}
