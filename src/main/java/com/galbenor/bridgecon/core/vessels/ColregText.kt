/*
 * Keeps a fixed selection of COLREG paragraphs as plain strings and turns requested rule
 * references into Paragraph values carrying their text, a rule-level title and a citation. The
 * entry point is paragraphs(), which looks each reference up in the text map and wraps each hit in
 * a Paragraph. A Paragraph then derives its title by reducing its reference to a key of the titles
 * map, and builds its citation by passing a format key and one argument to a translator function.
 * Both maps are read-only and built once, when the object is first accessed, so no call order is
 * needed and no state changes after that.
 */
package com.galbenor.bridgecon.core.vessels

/**
 * COLREG text keyed by rule reference, e.g. "13(a)" or "Annex II 3".
 */
object ColregText {
    /**
     * Holds one quoted paragraph; as a data class its equality, hash and copy come from ref and
     * text together. Title worked examples: "13(a)" keeps its leading digits "13" and yields
     * "Overtaking"; "15" yields "Crossing Situation"; "Annex II 2(a)" begins with "Annex", so it
     * looks up the single "Annex II" key. If a ref's leading digits are not a titles key, or the
     * ref starts with no digit and not with "Annex", the lookup finds nothing and title is null.
     */
    data class Paragraph(val ref: String, val text: String) {
        /**
         * Returns ref unchanged, so two Paragraph values built from the same reference share an id
         * even when they are separate objects, which happens when paragraphs() receives a
         * duplicate reference.
         */
        val id: String get() = ref
        // Annex references share one title; rule references use their leading rule number.
        val title: String?
            get() = titles[if (ref.startsWith("Annex")) "Annex II" else ref.takeWhile { it.isDigit() }]
        /**
         * Produces no text of its own: it picks a format key containing a "%@" placeholder and a
         * one-element argument list, and leaves filling the placeholder to tr, which defaults to
         * English. For "Annex II 3", tr gets "Annex II %@" and ["3"], because drop(9) removes
         * exactly the nine characters of "Annex II " including the trailing space. For "13(a)", tr
         * gets "Rule %@" and ["13(a)"] with the whole ref. The check needs that trailing space, so
         * any ref without it, annex-like or not, takes the rule form and passes the entire ref.
         */
        fun citation(tr: (key: String, args: List<Any>) -> String = English): String =
            tr(if (ref.startsWith("Annex II ")) "Annex II %@" else "Rule %@",
               listOf(if (ref.startsWith("Annex II ")) ref.drop(9) else ref))
    }

    /**
     * Attribution for the wording stored in text; nothing in this object reads it. Being a const
     * val, it is a compile-time constant that is inlined where it is used and can appear in
     * annotation arguments.
     */
    const val source = "COLREG 1972 as amended to A.1085(28) — International text as published by the U.S. Coast Guard."

    /**
     * Keyed by the bare rule number with no paragraph letter, plus one "Annex II" key shared by
     * every annex paragraph, to match the keys the Paragraph title getter builds. Checked key by
     * key, every reference in text reduces to a key present here, so paragraphs built from text
     * always get a non-null title. mapOf with several pairs keeps insertion order, so iterating
     * this map lists titles in rule order.
     */
    val titles: Map<String, String> = mapOf(
        "13" to "Overtaking",
        "14" to "Head-on Situation",
        "15" to "Crossing Situation",
        "17" to "Action by Stand-on Vessel",
        "18" to "Responsibilities Between Vessels",
        "21" to "Definitions",
        "23" to "Power-driven Vessels Underway",
        "24" to "Towing and Pushing",
        "25" to "Sailing Vessels Underway and Vessels Under Oars",
        "26" to "Fishing Vessels",
        "27" to "Vessels Not Under Command or Restricted in Their Ability to Maneuver",
        "28" to "Vessels Constrained by Their Draft",
        "29" to "Pilot Vessels",
        "30" to "Anchored Vessels and Vessels Aground",
        "Annex II" to "Additional Signals for Fishing Vessels Fishing in Close Proximity"
    )

    val text: Map<String, String> = mapOf(
        "13(a)" to "(a) Notwithstanding anything contained in the Rules of Part B, Sections I and II, any vessel overtaking any other shall keep out of the way of the vessel being overtaken.",
        "13(b)" to "(b) A vessel shall be deemed to be overtaking when coming up with another vessel from a direction more than 22.5 degrees abaft her beam, that is, in such a position with reference to the vessel she is overtaking, that at night she would be able to see only the sternlight of that vessel but neither of her sidelights.",
        "14(a)" to "(a) When two power-driven vessels are meeting on reciprocal or nearly reciprocal courses so as to involve risk of collision each shall alter her course to starboard so that each shall pass on the port side of the other.",
        "14(b)" to "(b) Such a situation shall be deemed to exist when a vessel sees the other ahead or nearly ahead and by night she could see the masthead lights of the other in a line or nearly in a line and/or both sidelights and by day she observes the corresponding aspect of the other vessel.",
        "15" to "When two power-driven vessels are crossing so as to involve risk of collision, the vessel which has the other on her own starboard side shall keep out of the way and shall, if the circumstances of the case admit, avoid crossing ahead of the other vessel.",
        "17(a)" to "(a)(i) Where one of two vessels is to keep out of the way the other shall keep her course and speed.\n(ii) The latter vessel may however take action to avoid collision by her maneuver alone, as soon as it becomes apparent to her that the vessel required to keep out of the way is not taking appropriate action in compliance with these Rules.",
        "18(a)" to "Except where Rules 9, 10 and 13 otherwise require:\n(a) A power-driven vessel underway shall keep out of the way of:\n(i) a vessel not under command;\n(ii) a vessel restricted in her ability to maneuver;\n(iii) a vessel engaged in fishing;\n(iv) a sailing vessel.",
        "18(b)" to "(b) A sailing vessel underway shall keep out of the way of:\n(i) a vessel not under command;\n(ii) a vessel restricted in her ability to maneuver;\n(iii) a vessel engaged in fishing.",
        "18(d)" to "(d)(i) Any vessel other than a vessel not under command or a vessel restricted in her ability to maneuver shall, if the circumstances of the case admit, avoid impeding the safe passage of a vessel constrained by her draft, exhibiting the signals in Rule 28.\n(ii) A vessel constrained by her draft shall navigate with particular caution having full regard to her special condition.",
        "18(f)" to "(f)(i) A WIG craft shall, when taking off, landing and in flight near the surface, keep well clear of all other vessels and avoid impeding their navigation;\n(ii) A WIG craft operating on the water surface shall comply with the Rules of this Part as a power-driven vessel.",
        "21(c)" to "(c) \u201cSternlight\u201d means a white light placed as nearly as practicable at the stern showing an unbroken light over an arc of the horizon of 135 degrees and so fixed as to show the light 67.5 degrees from right aft on each side of the vessel.",
        "21(d)" to "(d) \u201cTowing light\u201d means a yellow light having the same characteristics as the \u201csternlight\u201d defined in paragraph (c) of this Rule.",
        "23(a)" to "(a) A power-driven vessel underway shall exhibit:\n(i) a masthead light forward;\n(ii) a second masthead light abaft of and higher than the forward one; except that a vessel of less than 50 meters in length shall not be obliged to exhibit such light but may do so;\n(iii) sidelights; and\n(iv) a sternlight.",
        "23(b)" to "(b) An air-cushion vessel when operating in the nondisplacement mode shall, in addition to the lights prescribed in paragraph (a) of this Rule, exhibit an all-round flashing yellow light.",
        "23(c)" to "(c) A WIG craft only when taking off, landing and in flight near the surface shall, in addition to the lights prescribed in paragraph (a) of this Rule, exhibit a high intensity all-round flashing red light.",
        "23(d)" to "(d)(i) A power-driven vessel of less than 12 meters in length may in lieu of the lights prescribed in paragraph (a) of this Rule exhibit an all-round white light and sidelights;\n(ii) a power-driven vessel of less than 7 meters in length whose maximum speed does not exceed 7 knots may in lieu of the lights prescribed in paragraph (a) of this Rule exhibit an all-round white light and shall, if practicable, also exhibit sidelights;\n(iii) the masthead light or all-round white light on a power-driven vessel of less than 12 meters in length may be displaced from the fore and aft centerline of the vessel if centerline fitting is not practicable, provided that the sidelights are combined in one lantern which shall be carried on the fore and aft centerline of the vessel or located as nearly as practicable in the same fore and aft line as the masthead light or the all-round white light.",
        "24(a)" to "(a) A power-driven vessel when towing shall exhibit:\n(i) instead of the light prescribed in Rule 23(a)(i) or (a)(ii), two masthead lights in a vertical line. When the length of the tow, measuring from the stern of the towing vessel to the after end of the tow exceeds 200 meters, three such lights in a vertical line;\n(ii) sidelights;\n(iii) a sternlight;\n(iv) a towing light in a vertical line above the sternlight; and\n(v) when the length of the tow exceeds 200 meters, a diamond shape where it can best be seen.",
        "24(c)" to "(c) A power-driven vessel when pushing ahead or towing alongside, except in the case of a composite unit, shall exhibit:\n(i) instead of the light prescribed in Rule 23(a)(i) or 23(a)(ii), two masthead lights in a vertical line;\n(ii) sidelights; and\n(iii) a sternlight.",
        "24(d)" to "(d) A power-driven vessel to which paragraph (a) or (c) of this Rule apply shall also comply with Rule 23(a)(ii).",
        "24(e)" to "(e) A vessel or object being towed, other than those mentioned in paragraph (g) of this Rule, shall exhibit:\n(i) sidelights;\n(ii) a sternlight;\n(iii) when the length of the tow exceeds 200 meters, a diamond shape where it can best be seen.",
        "25(a)" to "(a) A sailing vessel underway shall exhibit:\n(i) sidelights;\n(ii) a sternlight.",
        "25(b)" to "(b) In a sailing vessel of less than 20 meters in length the lights prescribed in paragraph (a) of this Rule may be combined in one lantern carried at or near the top of the mast where it can best be seen.",
        "25(c)" to "(c) A sailing vessel underway may, in addition to the lights prescribed in paragraph (a) of this Rule, exhibit at or near the top of the mast, where they can best be seen, two all-round lights in a vertical line, the upper being red and the lower green, but these lights shall not be exhibited in conjunction with the combined lantern permitted by paragraph (b) of this Rule.",
        "25(d)" to "(d)(i) A sailing vessel of less than 7 meters in length shall, if practicable, exhibit the lights prescribed in paragraph (a) or (b) of this Rule, but if she does not, she shall have ready at hand an electric torch or lighted lantern showing a white light which shall be exhibited in sufficient time to prevent collision.\n(ii) A vessel under oars may exhibit the lights prescribed in this Rule for sailing vessels, but if she does not, she shall have ready at hand an electric torch or lighted lantern showing a white light which shall be exhibited in sufficient time to prevent collision.",
        "26(b)" to "(b) A vessel when engaged in trawling, by which is meant the dragging through the water of a dredge net or other apparatus used as a fishing appliance, shall exhibit:\n(i) two all-round lights in a vertical line, the upper being green and the lower white, or a shape consisting of two cones with their apexes together in a vertical line one above the other;\n(ii) a masthead light abaft of and higher than the all-round green light; a vessel of less than 50 meters in length shall not be obliged to exhibit such a light but may do so;\n(iii) when making way through the water, in addition to the lights prescribed in this paragraph, sidelights and a sternlight.",
        "26(c)" to "(c) A vessel engaged in fishing, other than trawling, shall exhibit:\n(i) two all-round lights in a vertical line, the upper being red and the lower white, or a shape consisting of two cones with apexes together in a vertical line one above the other;\n(ii) when there is outlying gear extending more than 150 meters horizontally from the vessel, an all-round white light or a cone apex upwards in the direction of the gear;\n(iii) when making way through the water, in addition to the lights prescribed in this paragraph, sidelights and a sternlight.",
        "27(a)" to "(a) A vessel not under command shall exhibit:\n(i) two all-round red lights in a vertical line where they can best be seen;\n(ii) two balls or similar shapes in a vertical line where they can best be seen;\n(iii) when making way through the water, in addition to the lights prescribed in this paragraph, sidelights and a sternlight.",
        "27(b)" to "(b) A vessel restricted in her ability to maneuver, except a vessel engaged in mineclearance operations, shall exhibit:\n(i) three all-round lights in a vertical line where they can best be seen. The highest and lowest of these lights shall be red and the middle light shall be white;\n(ii) three shapes in a vertical line where they can best be seen. The highest and lowest of these shapes shall be balls and the middle one a diamond;\n(iii) when making way through the water, a masthead light or lights, sidelights and a sternlight, in addition to the lights prescribed in subparagraph (i);\n(iv) when at anchor, in addition to the lights or shapes prescribed in subparagraphs (i) and (ii), the light, lights or shape prescribed in Rule 30.",
        "27(c)" to "(c) A power-driven vessel engaged in a towing operation such as severely restricts the towing vessel and her tow in their ability to deviate from their course shall, in addition to the lights or shapes prescribed in Rule 24(a), exhibit the lights or shapes prescribed in subparagraphs (b)(i) and (ii) of this Rule.",
        "27(d)" to "(d) A vessel engaged in dredging or underwater operations, when restricted in her ability to maneuver, shall exhibit the lights and shapes prescribed in subparagraphs (b)(i), (ii) and (iii) of this Rule and shall in addition, when an obstruction exists, exhibit:\n(i) two all-round red lights or two balls in a vertical line to indicate the side on which the obstruction exists;\n(ii) two all-round green lights or two diamonds in a vertical line to indicate the side on which another vessel may pass;\n(iii) when at anchor, the lights or shapes prescribed in this paragraph instead of the lights or shape prescribed in Rule 30.",
        "27(f)" to "(f) A vessel engaged in mineclearance operations shall, in addition to the lights prescribed for a power-driven vessel in Rule 23 or to the lights or shape prescribed for a vessel at anchor in Rule 30 as appropriate, exhibit three all-round green lights or three balls. One of these lights or shapes shall be exhibited near the foremast head and one at each end of the fore yard. These lights or shapes indicate that it is dangerous for another vessel to approach within 1000 meters of the mineclearance vessel.",
        "28" to "A vessel constrained by her draft may, in addition to the lights prescribed for power-driven vessels in Rule 23, exhibit where they can best be seen three all-round red lights in a vertical line, or a cylinder.",
        "29(a)" to "(a) A vessel engaged on pilotage duty shall exhibit:\n(i) at or near the masthead, two all-round lights in a vertical line, the upper being white and the lower red;\n(ii) when underway, in addition, sidelights and a sternlight;\n(iii) when at anchor, in addition to the lights prescribed in subparagraph (i), the light, lights or shape prescribed in Rule 30 for vessels at anchor.",
        "30(a)" to "(a) A vessel at anchor shall exhibit where it can best be seen:\n(i) in the fore part, an all-round white light or one ball;\n(ii) at or near the stern and at a lower level than the light prescribed in subparagraph (i), an all-round white light.",
        "30(b)" to "(b) A vessel of less than 50 meters in length may exhibit an all-round white light where it can best be seen instead of the lights prescribed in paragraph (a) of this Rule.",
        "30(c)" to "(c) A vessel at anchor may, and a vessel of 100 meters and more in length shall, also use the available working or equivalent lights to illuminate her decks.",
        "30(d)" to "(d) A vessel aground shall exhibit the lights prescribed in paragraph (a) or (b) of this Rule and in addition, where they can best be seen:\n(i) two all-round red lights in a vertical line;\n(ii) three balls in a vertical line.",
        "Annex II 2(a)" to "(a) Vessels of 20 meters or more in length when engaged in trawling, whether using demersal or pelagic gear, shall exhibit:\n(i) when shooting their nets: two white lights in a vertical line;\n(ii) when hauling their nets: one white light over one red light in a vertical line;\n(iii) when the net has come fast upon an obstruction: two red lights in a vertical line.",
        "Annex II 3" to "Vessels engaged in fishing with purse seine gear may exhibit two yellow lights in a vertical line. These lights shall flash alternately every second and with equal light and occultation duration. These lights may be exhibited only when the vessel is hampered by its fishing gear."
    )

    /**
     * Keeps the caller's order and drops, without any error, each reference that has no entry in
     * text, so the result can be shorter than refs but never longer. Worked example: ["15",
     * "13(c)", "Annex II 3"] gives two paragraphs, "15" then "Annex II 3", because "13(c)" is
     * absent. A repeated reference produces a repeated Paragraph, since nothing removes
     * duplicates, and an empty list gives an empty list.
     */
    fun paragraphs(refs: List<String>): List<Paragraph> = refs.mapNotNull { ref -> text[ref]?.let { Paragraph(ref, it) } }
}
