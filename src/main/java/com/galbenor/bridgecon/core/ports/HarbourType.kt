package com.galbenor.bridgecon.core.ports

/** The World Port Index harbour types, grouped into the kinds the filter offers. */
@kotlinx.serialization.Serializable
enum class HarbourType(val kind: Kind) {
    coastalNatural(Kind.coastal), coastalBreakwater(Kind.coastal), coastalTideGate(Kind.coastal),
    riverNatural(Kind.river), riverBasins(Kind.river), riverTideGate(Kind.river),
    canalOrLake(Kind.canalOrLake), openRoadstead(Kind.roadstead), typhoonHarbour(Kind.coastal);

    enum class Kind(val title: String) {
        coastal("Coastal"), river("River"), canalOrLake("Canal or lake"), roadstead("Open roadstead")
    }
}
