package com.galbenor.bridgecon.ui.sage

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.core.view.WindowCompat

/**
 * Bind the token system to the Material scheme the platform renders with, assert a
 * fixed type scale, and fall back to the default palettes for every role the brand
 * does not set.
 *
 * Content is parked inside a [Density] with a font scale of 1, so the system font
 * size cannot rescale the type.
 */
@Composable
fun SageAppearance(content: @Composable () -> Unit) {
    val dark = when (AppAppearance.current.value) {
        AppAppearance.system -> isSystemInDarkTheme()
        AppAppearance.light -> false
        AppAppearance.dark -> true
    }

    // Paint the system bars to match the chosen appearance rather than the system's own.
    val view = LocalView.current
    if (!view.isInEditMode) {
        // SideEffect runs after every committed recomposition, so the bars follow each change of
        // the appearance.
        SideEffect {
            // Only the view's own context is checked, so a wrapped context leaves the bars
            // untouched.
            val activity = view.context as? Activity ?: return@SideEffect
            val scrim = android.graphics.Color.TRANSPARENT
            (activity as? ComponentActivity)?.enableEdgeToEdge(
                statusBarStyle = if (dark) SystemBarStyle.dark(scrim) else SystemBarStyle.auto(scrim, scrim),
                navigationBarStyle = if (dark) SystemBarStyle.dark(scrim) else SystemBarStyle.auto(scrim, scrim),
            )
            // This must run after enableEdgeToEdge, which sets the icon appearance itself. In the
            // light case, auto() follows the system's night mode, so without this a light app on a
            // dark system would get light icons.
            val bars = WindowCompat.getInsetsController(activity.window, view)
            bars.isAppearanceLightStatusBars = !dark
            bars.isAppearanceLightNavigationBars = !dark
        }
    }

    SageScheme(dark = dark) {
        val density = LocalDensity.current
        // The screen density is kept and only the font scale is pinned to 1, so 16.sp always
        // renders as 16.dp.
        CompositionLocalProvider(LocalDensity provides Density(density.density, 1f), content = content)
    }
}

/**
 * The token system as a Material scheme, and nothing more: no system-bar styling and
 * no fixed type scale.
 */
@Composable
fun SageScheme(dark: Boolean, content: @Composable () -> Unit) {
    // Published so a surface can judge the appearance itself.
    CompositionLocalProvider(LocalSageDark provides dark) {
        MaterialTheme(
            colorScheme = if (dark) {
                darkColorScheme(
                    primary = Sage.tint,
                    background = Sage.canvas,
                    surface = Sage.canvas,
                )
            } else {
                lightColorScheme(
                    primary = Sage.tint,
                    background = Sage.canvas,
                    surface = Sage.canvas,
                )
            },
        ) {
            // The brand's ink, not the scheme's.
            CompositionLocalProvider(LocalContentColor provides Sage.ink, content = content)
        }
    }
}

/** Walk out of any number of ContextWrappers to the hosting Activity, if there is one. */
@Composable
fun currentActivity(): Activity? {
    var context: Context = LocalContext.current
    while (context is ContextWrapper) {
        // An Activity is itself a ContextWrapper, so it must be tested before unwrapping further.
        if (context is Activity) return context
        context = context.baseContext
    }
    // Reached when the chain ends in a context that is not a wrapper, such as the application's
    // base context.
    return null
}
