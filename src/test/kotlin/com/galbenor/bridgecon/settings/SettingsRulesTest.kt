/*
 * Tests the update check, the update download and language resolution without going through the
 * screens. A TemporaryFolder holds the APK files, and a StubServer is given its root. The
 * RuleChain sets up the folder before the server. serve writes an APK of a given size and returns
 * its Release. idleUntil pumps the main looper until a condition holds or time runs out, so
 * main-thread work queued by the update code can run. AppUpdater and AppPrefs keep state across
 * calls, and the assertions read it directly.
 */
package com.galbenor.bridgecon.settings

import android.app.Activity
import android.os.Looper
import android.os.LocaleList
import androidx.compose.runtime.snapshots.Snapshot
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.stubs.UpdateServerStub
import com.galbenor.bridgecon.ui.l10n.AppLanguage
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.update.AppUpdater
import com.galbenor.bridgecon.update.AppUpdater.State
import com.galbenor.bridgecon.update.Release
import com.galbenor.bridgecon.update.checkForUpdate
import com.galbenor.bridgecon.update.downloadUpdate
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    private val tmp = TemporaryFolder()
    /**
     * The root is passed as a lambda because the temporary folder exists only once the tmp rule
     * has run.
     */
    private val server = StubServer { tmp.root }

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(tmp).around(server)

    /**
     * lazy, so the activity is built inside a test, after the rules are in place.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).create().get() }
    private val now = System.currentTimeMillis()

    /**
     * For code 103 this gives version 1.0.3 and file 103_1.0.3.apk. A zero-filled file of the
     * given size is written to the folder under that name.
     */
    private fun serve(code: Long, size: Int = 1000) =
        Release(code, "1.0.${code - 100}", size.toLong(), "${code}_1.0.${code - 100}.apk")
            .also { File(tmp.root, it.file).writeBytes(ByteArray(size)) }

    private fun idleUntil(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            // Each pass runs the queued main-looper tasks, then sleeps a millisecond so work on
            // other threads can advance.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1)
        }
    }

    @Test
    fun theStartChecksAtMostOnceADay() {
        serve(103)
        AppPrefs.putLong("update.lastCheck", now - 3_600_000)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The check was an hour ago, so this start must not check again. The condition never ends
        // the wait early, so the full 1.5 s gives any stray check time to show.
        idleUntil(1_500) { false }
        assertEquals(State.Idle, AppUpdater.state)
        assertEquals(now - 3_600_000, AppPrefs.getLong("update.lastCheck"))

        // 25 hours back is more than a day, so this start checks and finds release 103.
        AppPrefs.putLong("update.lastCheck", now - 25 * 3_600_000)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil(30_000) { AppUpdater.state is State.Available }
        assertEquals(103L, (AppUpdater.state as State.Available).release.versionCode)
        // At least now, because the check stores its own current time.
        assertTrue(AppPrefs.getLong("update.lastCheck") >= now)
    }

    @Test
    fun anOlderOrEqualReleaseShowsNothing() {
        // With version 102 installed, neither 101 nor 102 is newer. Each check still records its
        // time, passed as now + code so the two runs can be told apart.
        AppUpdater.current = 102
        for (code in listOf(101L, 102L)) {
            // Deletes the previous release's APK, so only one release is served at a time.
            tmp.root.listFiles()!!.forEach { it.delete() }
            serve(code)
            runBlocking { checkForUpdate(now + code, activity) }
            assertEquals(State.Idle, AppUpdater.state)
            assertEquals(now + code, AppPrefs.getLong("update.lastCheck"))
        }
    }

    @Test
    fun aFailedCheckLeavesTheLastCheckAlone() {
        serve(103)
        // Starting a server and stopping it again leaves a URL where nothing answers, so the check
        // cannot succeed.
        val down = UpdateServerStub(tmp.root).start()
        AppPrefs.putString("update.server", down.url)
        down.stop()
        AppPrefs.putLong("update.lastCheck", 5)
        runBlocking { checkForUpdate(now, activity) }
        assertEquals(5L, AppPrefs.getLong("update.lastCheck"))
        assertEquals(State.Idle, AppUpdater.state)
        assertFalse(AppUpdater.checkedThisRun)
    }

    @Test
    fun progressIsPublishedInStepsOfOnePercent() {
        // Completion always publishes. 1 % of 7 MB is more than a read (64 KB), so each read alone is under a step.
        val release = serve(103, 7_000_000)
        // Without the install permission, the finished download must end in NeedsPermission rather
        // than an install.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        AppUpdater.state = State.Downloading(release, 0f)
        val seen = mutableListOf(0f)
        // Records each distinct progress value written to the Downloading state, starting from 0.
        // A global snapshot write observer sees every such write.
        val observer = Snapshot.registerGlobalWriteObserver {
            (AppUpdater.state as? State.Downloading)?.progress?.let { if (it != seen.last()) seen += it }
        }
        CoroutineScope(Dispatchers.Main).launch { downloadUpdate(release, File(tmp.root, "download.apk"), activity) }
        idleUntil(60_000) { AppUpdater.state !is State.Downloading }
        observer.dispose()
        // Every step grows by at least 0.01, except a final jump to 1. At 7 MB, each step needs at
        // least two reads of about 64 KB, which is roughly a hundred reads in all, so somewhat
        // more than 50 values appear.
        seen.zipWithNext().forEach { (a, b) -> assertTrue("$a → $b", b - a >= 0.01f || b == 1f) }
        assertEquals(1f, seen.last())
        assertTrue(seen.size > 50)
        // Downloaded; installing waits for "install unknown apps".
        assertTrue("${AppUpdater.state}", AppUpdater.state is State.NeedsPermission)
    }

    @Test
    fun resolveTakesTheChoiceThenTheFirstSupportedSystemLocale() {
        val saved = LocaleList.getDefault()
        try {
            // With French, Ukrainian and Russian listed, the system choice resolves to uk, so
            // French is skipped as unsupported. An explicit choice wins over the list.
            LocaleList.setDefault(LocaleList.forLanguageTags("fr-FR,uk-UA,ru-RU"))
            assertEquals("uk", L10n.resolve(AppLanguage.system))
            assertEquals("ru", L10n.resolve(AppLanguage.ru))
            assertEquals("en", L10n.resolve(AppLanguage.en))
            // With no supported language in the list, the system choice falls back to en.
            LocaleList.setDefault(LocaleList.forLanguageTags("fr-FR,de-DE"))
            assertEquals("en", L10n.resolve(AppLanguage.system))
        } finally {
            // Restores the process-wide default so later tests see the locale they started with.
            LocaleList.setDefault(saved)
        }
    }
}
