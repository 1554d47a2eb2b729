package com.galbenor.bridgecon

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.test.core.app.ApplicationProvider
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.stubs.ObservatoryServer
import com.galbenor.bridgecon.stubs.UpdateServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app: `mvn test -Dtest=LaunchApp` runs MainActivity under Robolectric and writes what a
 * phone shows, every window of the app, to target/screenshots/app.png (-Dscreenshot=PATH). Options,
 * passed to MainActivity's intent: -Dtool=eta (a module), -Dsection=almanac (a celestial section), -Dpaywall=celestial,
 * -DdesignSystem=true. It also starts the release-server replacement on this machine, serving the
 * folder -Dreleases=DIR (default target/releases), and the observatory data service's replacement,
 * and points the "update.server" and "observatory.url" settings at them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val releases = File(System.getProperty("releases", "target/releases")).apply { mkdirs() }
        val server = UpdateServerStub(releases).start()
        AppPrefs.init(ApplicationProvider.getApplicationContext())
        AppPrefs.putString("update.server", server.url)
        val observatory = ObservatoryServer.start(0)
        AppPrefs.putString("observatory.url", "http://127.0.0.1:${observatory.address.port}")
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        for (key in listOf("tool", "section", "paywall")) System.getProperty(key)?.let { intent.putExtra(key, it) }
        if (System.getProperty("designSystem") == "true") intent.putExtra("designSystem", true)
        // Frames wait for the clock below, so screens that animate for ever still settle.
        ShadowChoreographer.setPaused(true)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { controller ->
            repeat(20) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
            val root = controller.get().window.decorView.rootView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Every window of the app (sheets and dialogs too), in the order they were added.
            val windows = WindowManagerGlobal.getInstance()
            for (name in windows.viewRootNames) {
                val view = windows.getRootView(name)
                val at = IntArray(2).also { view.getLocationOnScreen(it) }
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                view.draw(canvas)
                canvas.restore()
            }
            val out = File(System.getProperty("screenshot", "target/screenshots/app.png")).apply { parentFile.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath} ${bitmap.width}x${bitmap.height}")
        }
        server.stop()
        observatory.stop(0)
    }
}
