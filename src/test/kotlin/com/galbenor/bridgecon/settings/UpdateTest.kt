/*
 * Drives the app's self-update card end to end under Robolectric, against a release server on
 * loopback. freshApp resets AppPrefs, FileProvider's cached roots and AppUpdater's static flags so
 * each test starts like a first launch. StubServer starts the server over a folder and writes its
 * url into "update.server" before the activity exists. UpdateTest orders its rules so that the
 * folder, then a fake APK inside it, then the server are all ready before MainActivity launches
 * and checks for an update. The tests then follow the card through a failed download, the install
 * permission and dismissal.
 */
package com.galbenor.bridgecon.settings

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.stubs.UpdateServerStub
import com.galbenor.bridgecon.update.AppUpdater
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Fresh settings and updater for a test, then [setUp] before the app starts. */
internal fun freshApp(setUp: () -> Unit = {}) {
    // AppPrefs is set up first so that setUp can write preferences through it.
    AppPrefs.init(ApplicationProvider.getApplicationContext())
    // FileProvider keeps each authority's roots for the process, while Robolectric gives every test its own cache folder.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    // AppUpdater keeps state in statics that outlive a test. Without this reset, a later test
    // would inherit a dismissal or a finished check and the card would never show.
    AppUpdater.state = AppUpdater.State.Idle
    AppUpdater.dismissed = false
    AppUpdater.checkedThisRun = false
    // setUp runs after the reset, so what it writes is not wiped.
    setUp()
}

/** The release server replacement on loopback serving [folder]; "update.server" points at it. */
internal class StubServer(private val folder: () -> File) : ExternalResource() {
    lateinit var stub: UpdateServerStub
    override fun before() {
        // The server starts before freshApp so its url is known when it goes into preferences.
        stub = UpdateServerStub(folder()).start()
        freshApp { AppPrefs.putString("update.server", stub.url) }
    }
    override fun after() = stub.stop()
}

/** The app's own update from the start: 1.0.3 (103) on the server, the app is 1.0.2 (102). */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val tmp = TemporaryFolder()
    /**
     * This is a getter because tmp.root exists only once the TemporaryFolder rule has run.
     */
    private val apk get() = File(tmp.root, "103_1.0.3.apk")
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Outer rules wrap inner ones. tmp is created, then the APK is written, then the server serves
     * that folder, and only then does rule launch the activity.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(tmp)
        .around(object : ExternalResource() { override fun before() = apk.writeBytes(ByteArray(300_000) { it.toByte() }) })
        .around(StubServer { tmp.root }).around(rule)

    /**
     * Turns a timeout into a message naming the missing text and AppUpdater's state at that
     * moment.
     */
    private fun awaitText(s: String) = try {
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(s)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("No \"$s\" at ${AppUpdater.state}", e)
    }

    private fun canInstall(allowed: Boolean) = shadowOf(rule.activity.packageManager).setCanRequestPackageInstalls(allowed)

    /**
     * Takes the next started activity off the shadow's queue, so it must run after the install is
     * triggered.
     */
    private fun assertInstallerStarted() {
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
    }

    @Test
    fun updateRetriesAfterAFailureThenAsksToInstallUnknownApps() {
        awaitText("A new version is ready")
        rule.onNodeWithText("Bridge Con 1.0.3 · ", substring = true).assertExists()
        val bytes = apk.readBytes()
        // With the APK gone the download fails and the retry message appears. The bytes are kept
        // so the file can be put back.
        apk.delete()
        rule.onNodeWithText("Update").performClick()
        awaitText("Try again")
        rule.onNodeWithText("The update didn't download. Check the connection and try again.").assertExists()
        apk.writeBytes(bytes)
        // With installs from unknown sources refused, the retried download leads to the "Open
        // settings" step instead of installing.
        canInstall(false)
        rule.onNodeWithText("Try again").performClick()
        awaitText("Open settings")
        rule.onNodeWithText("Open settings").performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(rule.activity).nextStartedActivity.action)
        canInstall(true)
        // Passing through STARTED back to RESUMED stands in for returning from system settings, so
        // the app checks the now-granted permission again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        awaitText("Install")
        assertInstallerStarted()
    }

    @Test
    fun laterHidesTheCard() {
        awaitText("A new version is ready")
        rule.onNodeWithText("Later").performClick()
        // Lets recomposition finish before checking that the card is gone.
        rule.waitForIdle()
        rule.onNodeWithText("A new version is ready").assertDoesNotExist()
    }
}
