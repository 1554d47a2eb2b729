/*
 * Tests the Observatory without any UI. One test fetches from a local stub server and then fetches
 * again once the server is stopped. Another cancels a fetch's scope to check that the model's
 * fetching flag is cleared. The last checks which changes to the observer make ObservatoryState
 * treat its data as outdated.
 */
package com.galbenor.bridgecon.celestial

import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.observatory.ObservatoryClient
import com.galbenor.bridgecon.core.observatory.ObservatoryState
import com.galbenor.bridgecon.feature.celestial.observatory.ObservatoryModel
import com.galbenor.bridgecon.stubs.ObservatoryServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import java.time.Instant

class ObservatoryTest {
    private val date = Instant.parse("2026-06-21T21:37:42Z")
    private val fix = Observer(date, 45.0, -20.0, 0.0)

    @Test fun fetchesBodiesAboveTheHorizonAndFailsWhenStopped() {
        val server = ObservatoryServer.start(0)
        val url = "http://127.0.0.1:${server.address.port}"
        // The server is stopped right after the one fetch, so the later call meets a closed port.
        val entries = try { ObservatoryClient.fetch(url, fix) } finally { server.stop(0) }
        // Every entry returned has an altitude above zero.
        assertTrue(entries.size > 10 && entries.all { it.data.altitudeDegrees > 0.0 })
        val vega = entries.single { it.bodyID.displayName == "Vega" }.data
        // A star takes refraction alone.
        assertTrue(vega.refractionMinutes!! < 0.0)
        // For a star the total correction must equal the refraction exactly, with a delta of 0.
        assertEquals(vega.refractionMinutes!!, vega.totalCorrectionMinutes!!, 0.0)
        try {
            // The timeout of 2000 ms bounds the wait. Only an IOException is caught, so any other
            // exception fails the test.
            ObservatoryClient.fetch(url, fix, timeoutMs = 2000)
            throw AssertionError("a stopped service must not answer")
        } catch (expected: IOException) {
        }
    }

    @Test fun leavingTheScreenMidFetchLetsTheNextFetchRun() {
        ObservatoryModel.state = ObservatoryState()
        runBlocking {
            // The screen's scope, cancelled as the screen is left before the answer came.
            val screen = CoroutineScope(coroutineContext + Job(coroutineContext.job))
            // The screen's Job is a child of runBlocking's job, so cancelling it stops the fetch
            // but not runBlocking. The scope is cancelled right after the fetch starts.
            ObservatoryModel.fetch(screen, "http://localhost", fix)
            screen.cancel()
        }
        // After the cancel, isFetching must be false, or a later fetch would find the model still
        // busy.
        assertFalse(ObservatoryModel.state.isFetching)
    }

    @Test fun observatoryDataIsOutdatedOnlyForAnotherTimeOrPosition() {
        val state = ObservatoryState(fetchedFor = fix)
        // A change of elevation alone does not make the data outdated. A change of time or
        // longitude does.
        assertFalse(state.isOutdated(fix.copy(elevation = 12.0)))
        assertTrue(state.isOutdated(fix.copy(date = date.plusSeconds(60))))
        assertTrue(state.isOutdated(fix.copy(longitude = -20.1)))
        // A state that never fetched has no fetchedFor, and it is not outdated for any observer.
        assertFalse(ObservatoryState().isOutdated(fix))
    }
}
