package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** An opaque colour from a six-digit RGB value: `hex(0x13213A)`. */
fun hex(rgb: Long): Color = Color(0xFF000000 or (rgb and 0xFFFFFF))

/** True while the dark palette is in force; provided by [SageScheme]. */
val LocalSageDark = compositionLocalOf { false }

/** The type weights, named as the design names them. */
enum class SageWeight(val weight: FontWeight) {
    ultraLight(FontWeight.ExtraLight), thin(FontWeight.Thin), light(FontWeight.Light),
    regular(FontWeight.Normal), medium(FontWeight.Medium), semibold(FontWeight.SemiBold),
    bold(FontWeight.Bold), heavy(FontWeight.ExtraBold), black(FontWeight.Black),
}

/** The type styles: text, tabular figures, display headings and plain sans. Sizes are in sp. */
object SageFont {
    fun sage(size: Number, weight: SageWeight = SageWeight.regular): TextStyle =
        TextStyle(fontFamily = FontFamily.Default, fontSize = size.toFloat().sp, fontWeight = weight.weight)

    /** Figures of equal width, so columns of numbers line up and counters do not jitter. */
    fun sageNum(size: Number, weight: SageWeight = SageWeight.regular): TextStyle =
        sage(size, weight).copy(fontFeatureSettings = "tnum")

    fun sageDisplay(size: Number, weight: SageWeight = SageWeight.semibold): TextStyle =
        sage(size, weight).copy(letterSpacing = (-0.02f * size.toFloat()).sp)

    fun sans(size: Number, weight: SageWeight = SageWeight.regular): TextStyle =
        sage(size, weight).copy(fontFamily = FontFamily.SansSerif)
}

enum class PillKind { primary, ghost, accent, ink, alert }

enum class VerticalTileStyle { card, accent, muted, outline }

enum class SageBannerKind { success, warning, info }

/** One flat polygon of an origami icon, in the 24×24 grid. */
data class Facet(val tone: Tone, val points: List<Offset>) {
    enum class Tone { pale, light, face, shade, deep, hole }
}

/** The origami icons, one a tool or a topic; drawn by [OrigamiIcon]. */
enum class Glyph {
    celestial, compass, eta, tides, wind, airDraft, checklists, gmdss,
    vessels, buoyage, binoculars, helm, chart, ladder, flame, bolt,
    warning, cloud, snowflake, boat, almanac, increments, azimuth, sextant,
    observatory, calendar, mic, bell, idCard, drop, pin, globe,
    pencil, epirb, cancel, radio, bubble, search, medical, dumbbell,
    rest, journal, ports, iamsar, settings;

    val facets: List<Facet> get() = OrigamiFacets.facets(this)

    companion object {
        val allCases: List<Glyph> = entries.toList()
    }
}

/** The line symbols drawn by [SfIcon]. */
enum class SF {
    chevronLeft, chevronRight, chevronDown, chevronUp, chevronLeft2, chevronRight2,
    xmark, xmarkCircleFill, plus, minus, menu, eye,
    checkmark, checkmarkCircleFill, checkmarkSealFill, info, infoCircle, infoCircleFill,
    exclamationmark, exclamationTriangleFill, exclamationTriangle, lockFill, lockOpen, lockOpenFill,
    moonZzz, wind, lightbulb, grid3x3Fill, playFill, pauseFill,
    squareAndArrowUp, giftFill, infinity, wifiSlash, calendar, arrowUpRight,
    arrowClockwise, arrowCounterclockwise, magnifyingglass, clockArrow, gear, grid2x2,
    filterLines, arrowUpArrowDown, deleteLeft, arrowUpToLine, arrowTurnDiamond, arrowTurnDiamondFill,
    arrowDownToLine, xmarkOctagon, bellSlash, waterWaves, arrowUpAndDownTextHorizontal, internalDrive,
    docText, docOnDoc, doc, flag, arrowExpand, speakerWave1,
    speakerWave3, figureWalk, figureWalkMotion, smoke, map, locationFill,
    location, antenna, locationNorthLine, globe, arrowLeft, arrowRight,
    arrowUturnBackward, starBubble, handDraw, backwardEndFill, playCircle, handRaisedFill,
    moonStars, scope, snowflake, sliderHorizontal3, questionmarkBubble, bookClosed,
    ellipsisCircle, tray, function;

    companion object {
        /** The symbol for a dotted system name ("xmark.circle.fill" → xmarkCircleFill), if drawn here. */
        fun named(name: String): SF? {
            val key = name.split('.').mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar { it.uppercase() } }.joinToString("")
            return entries.firstOrNull { it.name == key }
        }
    }
}

/** One tab of a [SageTabBar]; [marked] is the selected one. */
class SageTabItem(val glyph: Glyph, val title: String, val marked: Boolean = false, val action: () -> Unit)

/** One row of a [SageMenu]; a null title is a divider. */
class SageMenuItem(val title: String?, val action: () -> Unit = {})

/** An origami icon sized in dp. */
@Composable
fun SageIcon(glyph: Glyph, size: Int, tint: Color) = OrigamiIcon(glyph, tint = tint, size = size.dp)

/** Text styles by role. */
object SageType {
    val body: TextStyle get() = SageFont.sage(15)
}

/** Colour roles by name, for text. */
object BCTokens {
    val textSub: Color @Composable get() = Sage.inkMuted
}
