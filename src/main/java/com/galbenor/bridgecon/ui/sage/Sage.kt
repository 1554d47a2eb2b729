package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The design token tree for the **Luminous Sage** UI kit, exposed as theme-aware accessors.
 *
 * Every colour here is a *semantic role* and adapts to the active light/dark palette. The
 * translucent hairlines/fills use dark ink in light mode and light ink in dark mode.
 *
 * Inside composition these read [LocalSageDark].
 */
object Sage {

    // ─── Surfaces ────────────────────────────────────────────────────
    /** The recessed-well background. */
    val well: Color @Composable get() = pick(0xDFE6EE, 0x0A111D)
    /** The main canvas / page background. */
    val canvas: Color @Composable get() = pick(0xEDF1F5, 0x0E1726)
    /** The hero band. */
    val band: Color @Composable get() = pick(0xE5EBF1, 0x121C2D)
    /** The elevated nav bar / glanceable rail. */
    val rail: Color @Composable get() = pick(0xE8EDF3, 0x101929)
    /** The default card surface. */
    val card: Color @Composable get() = pick(0xF8FAFC, 0x172338)
    /** Raised interactive tiles / active buttons. */
    val tile: Color @Composable get() = pick(0xFFFFFF, 0x1F2C44)
    /** Sheet / panel body. */
    val field: Color @Composable get() = pick(0xFFFFFF, 0x0C1422)
    /** The tile border. */
    val edge: Color @Composable get() = pick(hex(0xC6D1DD), Color.White.copy(alpha = 0.11f))
    /** Hairline divider. */
    val hairline: Color @Composable get() = pick(hex(0x13213A).copy(alpha = 0.12f), Color.White.copy(alpha = 0.08f))
    /** Shadow / scrim tint. */
    val shadow: Color @Composable get() = pick(hex(0x1B2F52).copy(alpha = 0.13f), Color.Black.copy(alpha = 0.45f))

    // ─── Blocks and ink ──────────────────────────────────────────────
    /** A hero / board block: the slab that sits on the surface. */
    val block: Color @Composable get() = pick(0xDCE4EE, 0x18233A)
    /** Ink on a [block]. */
    val onBlock: Color @Composable get() = pick(0x13213A, 0xE6ECF5)
    /** Muted ink on a [block]. */
    val onBlockMuted: Color @Composable get() = pick(0x4D5C75, 0x9AA7BB)
    /** The primary text ink. */
    val ink: Color @Composable get() = pick(0x13213A, 0xE6ECF5)
    /** Secondary text. */
    val inkMuted: Color @Composable get() = pick(0x4D5C75, 0x9AA7BB)
    /** Decorative only. */
    val inkFaint: Color @Composable get() = pick(hex(0x13213A).copy(alpha = 0.08f), hex(0xE6ECF5).copy(alpha = 0.08f))

    // ─── Ink on dark slabs ───────────────────────────────────────────
    /** Ink on a dark [block]. */
    val onDark: Color @Composable get() = pick(0x13213A, 0xE6ECF5)
    /** Secondary ink on a dark [block]. */
    val onDarkMuted: Color @Composable get() = pick(hex(0x4D5C75), hex(0xE6ECF5).copy(alpha = 0.62f))
    /** Faint ink on a dark [block]. */
    val onDarkFaint: Color @Composable get() = pick(hex(0x13213A).copy(alpha = 0.07f), hex(0xE6ECF5).copy(alpha = 0.09f))

    // ─── Accent ──────────────────────────────────────────────────────
    /** The one strong accent. */
    val accent: Color @Composable get() = pick(0x1F4078, 0x3A64A8)
    /** The accent taken as ink, for text/glyphs on the surface. */
    val accentText: Color @Composable get() = pick(0x22498A, 0x9CBBEA)
    /** Ink on an [accent] fill. */
    val onAccent: Color get() = Color.White
    /** A tint on the surface. */
    val tint: Color @Composable get() = pick(0x22498A, 0x93B3E6)

    // ─── Secondary semantics ─────────────────────────────────────────
    /** Error / destructive alert. */
    val alert: Color @Composable get() = pick(0xA3352A, 0xEE8C7C)
    /** Ink placed on an [alert] fill. */
    val onAlert: Color @Composable get() = pick(0xFFFFFF, 0x2A1214)
    /** Go / complete / positive. */
    val go: Color @Composable get() = pick(0x2E7044, 0x7CC594)
    /** Ink placed on a [go] fill. */
    val onGo: Color @Composable get() = pick(0xFFFFFF, 0x0F2416)
    /** The bidding lane. */
    val sea: Color @Composable get() = pick(0x3F6878, 0x8FB3C2)
    /** The darker bidding tone. */
    val seaDeep: Color @Composable get() = pick(0x2F5262, 0x5F8798)
    /** Raised "knob" on an [accent] fill. */
    val knob: Color @Composable get() = pick(0xFFFFFF, 0xDDE4EE)
    /** The "undefined / suspended" classification tone. */
    val fold: Color @Composable get() = pick(0x2D5596, 0x86A8DE)

    // ─── Theme flag ──────────────────────────────────────────────────
    val isDark: Boolean @Composable get() = LocalSageDark.current

    /**
     * Reads isDark, which reads LocalSageDark.current, so every colour getter built on this only
     * works inside composition. A caller that reads it is recomposed when that local changes. Each
     * token passes both six-digit values, and the light one is used unless the flag is true. For
     * example, canvas gives hex(0xEDF1F5) in light and hex(0x0E1726) in dark.
     */
    @Composable
    private fun pick(light: Long, dark: Long): Color = if (isDark) hex(dark) else hex(light)

    /**
     * This overload takes ready-made Colors, so a token can carry alpha on either side, as
     * hairline does with 0.12f on light ink and 0.08f on white. It is also for tokens whose two
     * sides differ in kind, such as edge, which is opaque in light but a translucent white in
     * dark.
     */
    @Composable
    private fun pick(light: Color, dark: Color): Color = if (isDark) dark else light

    // ─── Geometry ────────────────────────────────────────────────────
    val gutter: Dp = 20.dp       // the horizontal rhythm of a section
    val cardRadius: Dp = 8.dp
    val tileRadius: Dp = 6.dp
}
