package com.galbenor.bridgecon.ui

import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.PluralRules
import com.galbenor.bridgecon.ui.l10n.XcFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class L10nTest {
    private val catalog = """
        {"strings": {
          "%lld cups": {"localizations": {
            "en": {"variations": {"plural": {"one": {"stringUnit": {"value": "%lld cup"}}, "other": {"stringUnit": {"value": "%lld cups"}}}}},
            "ru": {"variations": {"plural": {"one": {"stringUnit": {"value": "%lld чашка"}}, "few": {"stringUnit": {"value": "%lld чашки"}}, "many": {"stringUnit": {"value": "%lld чашек"}}}}}
          }},
          "Tide station": {"localizations": {"uk": {"stringUnit": {"value": "Станція припливів"}}}}
        }}
    """.trimIndent()

    @Test
    fun trFallsBackToTheKeyAndToEnglish() {
        L10n.load(catalog)
        assertEquals("Unknown key 7", L10n.tr("Unknown key %@", arrayOf(7), "uk"))
        assertEquals("Станція припливів", L10n.tr("Tide station", arrayOf(), "uk"))
        assertEquals("Tide station", L10n.tr("Tide station", arrayOf(), "ru"))
        assertEquals("1 cup", L10n.tr("%lld cups", arrayOf(1), "uk"))
    }

    @Test
    fun trPicksThePluralCategory() {
        L10n.load(catalog)
        assertEquals("1 cup", L10n.tr("%lld cups", arrayOf(1), "en"))
        assertEquals("5 cups", L10n.tr("%lld cups", arrayOf(5), "en"))
        assertEquals("21 чашка", L10n.tr("%lld cups", arrayOf(21), "ru"))
        assertEquals("3 чашки", L10n.tr("%lld cups", arrayOf(3), "ru"))
        assertEquals("11 чашек", L10n.tr("%lld cups", arrayOf(11), "ru"))
        assertEquals("many", PluralRules.category("uk", 14))
        assertEquals("few", PluralRules.category("uk", 22))
    }

    @Test
    fun xcFormatSpecifiers() {
        val specs = XcFormat.specifiers("%2\$@ is %1\$lld%% of %3\$.1f")
        assertEquals(listOf(1, 0, 2), specs.map { it.index })
        assertTrue(specs[1].isInteger && !specs[0].isInteger && !specs[2].isInteger)
        assertEquals("b is 3% of 2.5", XcFormat.format("%2\$@ is %1\$lld%% of %3\$.1f", arrayOf(3, "b", 2.5), Locale.US))
        assertEquals("2,5", XcFormat.format("%.1f", arrayOf(2.5), Locale.forLanguageTag("ru")))
        assertEquals("007", XcFormat.format("%03d", arrayOf(7), Locale.US))
    }
}
