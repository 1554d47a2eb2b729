/*
 * Loads string catalogues in the xcstrings JSON layout into one in-memory table (key, then
 * language) and serves translated, formatted strings from it. init starts a background thread that
 * streams three asset files into the table and then releases a latch, and tr and has block on that
 * latch while loading is under way. Calls made before init do not wait, see an empty table and get
 * the key itself. Lookups fall back to English, then to the key as format, and the first integer
 * argument picks the plural form.
 */
package com.galbenor.bridgecon.ui.l10n

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import java.util.concurrent.CountDownLatch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object L10n {
    /**
     * Compose state, so text that reads it during composition updates when init changes the
     * language.
     */
    val language = mutableStateOf("en")
    /**
     * Codes that resolve accepts from the system locale list; anything else ends up as English.
     */
    val supported = listOf("en", "ru", "uk")

    /**
     * One language's text: value is the plain string, plural maps categories to strings; either is
     * null when the catalogue omits it.
     */
    private class Unit(val value: String?, val plural: Map<String, String>?)
    private class Entry(val units: Map<String, Unit>)

    /**
     * A key already present is never replaced, whether it was filled by the loader thread or by
     * load, so the first source that defines a key wins.
     */
    private val table = HashMap<String, Entry>(8192)
    /**
     * Set once loading ends, even if every file failed.
     */
    @Volatile private var loaded = false
    /**
     * Keeps init from starting a second loader and tells tr and has whether waiting on ready can
     * return.
     */
    @Volatile private var starting = false
    /**
     * Counted down once, in the loader's finally block.
     */
    private val ready = CountDownLatch(1)

    val locale: java.util.Locale
        get() = try {
            // Combines the chosen language with the device region; if the builder rejects that
            // pair, the language is parsed as a tag instead.
            java.util.Locale.Builder().setLanguage(language.value).setRegion(java.util.Locale.getDefault().country).build()
        } catch (_: Throwable) {
            java.util.Locale.forLanguageTag(language.value)
        }

    /** Streams the catalogues on a background thread, one JsonReader per
     *  file; a key already in the table keeps its first entry. tr() waits on
     *  the latch until loading has finished. */
    fun init(context: android.content.Context) {
        if (!loaded && ready.count > 0 && !starting) {
            starting = true
            val assets = context.applicationContext.assets
            Thread({
                try {
                    // List order sets precedence: a key in Android.xcstrings hides the same key in
                    // the later files.
                    for (name in listOf("l10n/Android.xcstrings", "l10n/Localizable.xcstrings", "l10n/Stars.xcstrings")) {
                        // A failure inside one file keeps the entries already read from it, drops
                        // the rest of that file and moves on.
                        try {
                            assets.open(name).use { stream(android.util.JsonReader(java.io.BufferedReader(java.io.InputStreamReader(it, Charsets.UTF_8), 65536))) }
                        } catch (_: Throwable) {}
                    }
                } finally {
                    // Written before the count-down, so a thread released from await already sees
                    // loaded as true.
                    loaded = true
                    ready.countDown()
                }
            }, "l10n").start()
        }
        // Runs on every call, so calling init again after AppLanguage.chosen changes applies the
        // new choice.
        language.value = resolve(AppLanguage.chosen)
    }

    /**
     * Pull-parses strings → key → localizations → language → stringUnit.value or
     * variations.plural.category.stringUnit.value, skipping every other field.
     */
    private fun stream(reader: android.util.JsonReader) {
        reader.beginObject()
        while (reader.hasNext()) when (reader.nextName()) {
            "strings" -> {
                reader.beginObject()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    // skipValue consumes the whole nested object, so the reader stays aligned on
                    // the next key.
                    if (table.containsKey(key)) { reader.skipValue(); continue }
                    val units = HashMap<String, Unit>(4)
                    reader.beginObject()
                    while (reader.hasNext()) {
                        if (reader.nextName() != "localizations") { reader.skipValue(); continue }
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val lang = reader.nextName()
                            var value: String? = null
                            var plural: HashMap<String, String>? = null
                            reader.beginObject()
                            while (reader.hasNext()) when (reader.nextName()) {
                                "stringUnit" -> value = unitValue(reader)
                                "variations" -> {
                                    reader.beginObject()
                                    while (reader.hasNext()) {
                                        if (reader.nextName() != "plural") { reader.skipValue(); continue }
                                        // Created even if no category yields a value; tr then
                                        // takes the plural branch and ends up with the key as
                                        // format.
                                        plural = HashMap()
                                        reader.beginObject()
                                        while (reader.hasNext()) {
                                            val category = reader.nextName()
                                            reader.beginObject()
                                            while (reader.hasNext()) {
                                                if (reader.nextName() == "stringUnit") unitValue(reader)?.let { plural[category] = it }
                                                else reader.skipValue()
                                            }
                                            reader.endObject()
                                        }
                                        reader.endObject()
                                    }
                                    reader.endObject()
                                }
                                else -> reader.skipValue()
                            }
                            reader.endObject()
                            // A language with neither form still gets a Unit with both fields
                            // null, which tr counts as found, so it does not fall back to English.
                            units[lang] = Unit(value, plural)
                        }
                        reader.endObject()
                    }
                    reader.endObject()
                    // A key with no localizations is stored with an empty map: has reports it and
                    // tr returns the key.
                    table[key] = Entry(units)
                }
                reader.endObject()
            }
            else -> reader.skipValue()
        }
        reader.endObject()
    }

    private fun unitValue(reader: android.util.JsonReader): String? {
        var out: String? = null
        reader.beginObject()
        while (reader.hasNext()) if (reader.nextName() == "value") out = reader.nextString() else reader.skipValue()
        reader.endObject()
        return out
    }

    /**
     * Applies the same first-wins merge from an in-memory tree; it marks the table loaded but
     * leaves the latch untouched.
     */
    fun load(json: String) {
        val strings = Json.parseToJsonElement(json).jsonObject["strings"]?.jsonObject ?: return
        for ((key, value) in strings) {
            if (table.containsKey(key)) continue
            val locs = (value as? JsonObject)?.get("localizations")?.jsonObject ?: JsonObject(emptyMap())
            val units = HashMap<String, Unit>()
            for ((lang, unitObj) in locs) {
                val unit = unitObj.jsonObject
                val value1 = unit["stringUnit"]?.jsonObject?.get("value")?.jsonPrimitive?.content
                val plural = unit["variations"]?.jsonObject?.get("plural")?.let {
                    // Each plural category must carry stringUnit.value, or the !! throws out of
                    // load and the keys merged so far stay in place.
                    it.jsonObject.mapValues { (_, v) -> v.jsonObject["stringUnit"]!!.jsonObject["value"]!!.jsonPrimitive.content }
                }
                units[lang] = Unit(value1, plural)
            }
            table[key] = Entry(units)
        }
        loaded = true
    }

    /**
     * Example: system selected with device locales [de, uk, en] returns uk, and [de, fr] returns
     * en.
     */
    fun resolve(choice: AppLanguage): String {
        if (choice != AppLanguage.system) return choice.rawValue
        val list = android.os.LocaleList.getDefault()
        for (i in 0 until list.size()) {
            val code = list[i].language
            if (code in supported) return code
        }
        return "en"
    }

    fun tr(key: String, args: Array<Any?>, lang: String = language.value): String {
        if (!loaded && starting) ready.await()
        val entry = table[key]
        // Falls back to English only when the requested language has no unit at all.
        val unit = entry?.units?.get(lang) ?: entry?.units?.get("en")
        var format: String? = null
        var plural = unit?.plural
        if (plural != null) {
            // The count comes from the argument at the key's first integer specifier, else the
            // first Number argument, else 0; with args ("Vega", 3) and only the second specifier
            // integer, the count is 3.
            val number = XcFormat.specifiers(key).indexOfFirst { it.isInteger }
                .let { if (it < 0) args.indexOfFirst { arg -> arg is Number } else it }
                .let { args.getOrNull(it) as? Number }
                ?.toLong() ?: 0
            // Plural rules of the language the unit came from; English when it fell back.
            val category = PluralRules.category(if (entry!!.units[lang] == unit) lang else "en", number)
            // A missing category falls back to other; if that is missing too, the key becomes the
            // format.
            format = plural[category] ?: plural["other"]
        } else {
            format = unit?.value
        }
        // locale follows the current language setting even when lang was passed explicitly.
        return XcFormat.format(format ?: key, args, locale)
    }

    fun has(key: String): Boolean {
        if (!loaded && starting) ready.await()
        return table.containsKey(key)
    }
}

/** Formatter for strings that carry keys, taking its arguments as a list. */
val coreTr: (String, List<Any>) -> String = { key, args ->
    L10n.tr(key, args.toTypedArray())
}

/** Shorthand for a translated string: `tr("Altitude")`. */
fun tr(key: String, vararg args: Any?): String =
    L10n.tr(key, arrayOf(*args))

/** Translated string rendered as a small Markdown subset (`**bold**`,
 * `*italic*`) into rich text. */
fun trMarkdown(key: String, vararg args: Any?): AnnotatedString =
    markdown(L10n.tr(key, arrayOf(*args)))

/**
 * Keeps bold and italic flags and a buffer of plain text; each marker flushes the buffer as one
 * span in the current style, then toggles its flag.
 */
fun markdown(text: String): AnnotatedString = buildAnnotatedString {
    var bold = false
    var italic = false
    val pending = StringBuilder()

    fun flush() {
        if (pending.isEmpty()) return
        withStyle(
            SpanStyle(
                fontWeight = if (bold) FontWeight.Bold else null,
                fontStyle = if (italic) FontStyle.Italic else null,
            ),
        ) { append(pending.toString()) }
        pending.clear()
    }

    var i = 0
    while (i < text.length) {
        when {
            // Checked before the single star, so *** toggles bold and then italic.
            text.startsWith("**", i) -> {
                flush(); bold = !bold; i += 2
            }
            // A star opens italic only before a non-space character and always closes an open
            // italic: "2 * 3" keeps its star, while "a *b* c" makes b italic.
            text[i] == '*' && (i + 1 < text.length && !text[i + 1].isWhitespace()
                || italic) -> {
                flush(); italic = !italic; i += 1
            }
            else -> {
                pending.append(text[i]); i += 1
            }
        }
    }
    // Emits the trailing text; an unclosed marker keeps its style on to the end.
    flush()
}

/** `"Altitude".tr()`: the same as [tr] with no arguments. */
fun String.tr(): String = tr(this)

/** The string itself rendered through [markdown]. */
@JvmName("markdownOf")
fun String.markdown(): AnnotatedString = markdown(this)
