/*
 * Enumerates the purchasable tools, giving each a store product ID and fixed price string;
 * entitlement checks compare owned IDs against these.
 */
package com.galbenor.bridgecon.core.store

/** The eleven tools. */
enum class Tool(val rawValue: String) {
    celestial("celestial"), tides("tides"), checklists("checklists"), rest("rest"), ports("ports"),
    compass("compass"), airDraft("airDraft"), journal("journal"), iamsar("iamsar"), wind("wind"), buoyage("buoyage");

    val id: String get() = rawValue
    /**
     * Lowercases the raw value, so airDraft yields "bridge.tool.airdraft" rather than keeping its
     * capital D.
     */
    val productID: String get() = "bridge.tool." + rawValue.lowercase()

    /** Fixed list price of the tool. */
    val listPrice: String get() = when (this) {
        celestial, tides -> "$4.99"
        checklists, rest, ports -> "$2.99"
        compass, airDraft, journal, iamsar -> "$1.99"
        wind, buoyage -> "$0.99"
    }

    companion object {
        val allCases: List<Tool> = entries.toList()
        /**
         * Matches raw values exactly and returns null for null or unknown input.
         */
        fun fromRaw(raw: String?): Tool? = entries.firstOrNull { it.rawValue == raw }
    }
}
