package com.galbenor.bridgecon.feature.ports

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.galbenor.bridgecon.core.ports.Port
import com.galbenor.bridgecon.core.ports.PortFilter
import com.galbenor.bridgecon.core.ports.PortList
import com.galbenor.bridgecon.core.ports.PortOrder
import com.galbenor.bridgecon.core.ports.PortRow
import com.galbenor.bridgecon.data.AppPrefs
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** The port list's filter, order and recents, and the user's notes per port, kept in AppPrefs. */
class PortInfoStore private constructor() {

    /** The user's own notes on a port. */
    @Serializable
    data class Note(
        val pilotBoarding: String = "",
        val vhf: String = "",
        val text: String = "",
        val density: Double? = null,
    ) {
        fun sameAs(other: Note): Boolean = this == other
    }

    var filter: PortFilter by mutableStateOf(PortFilter())
        private set
    var order: PortOrder by mutableStateOf(
        AppPrefs.getString("ports.order")?.let { o -> PortOrder.entries.firstOrNull { it.name == o } } ?: PortOrder.nearest,
    )
        private set
    var recents: List<String> by mutableStateOf(AppPrefs.getJson("ports.recents", ListSerializer(String.serializer())) ?: emptyList())
        private set

    fun applyFilter(f: PortFilter) { filter = f }

    fun applyOrder(o: PortOrder) {
        order = o
        AppPrefs.putString("ports.order", o.name)
    }

    /** Makes [port] the most recent (at most eight kept). */
    fun opened(port: Port) {
        recents = (listOf(port.id) + recents.filter { it != port.id }).take(8)
        AppPrefs.putJson("ports.recents", ListSerializer(String.serializer()), recents)
    }

    fun note(port: Port): Note = AppPrefs.getJson("ports.note.${port.id}", Note.serializer()) ?: Note()

    fun setNote(note: Note, port: Port) = AppPrefs.putJson("ports.note.${port.id}", Note.serializer(), note)

    companion object {
        val shared: PortInfoStore by lazy { PortInfoStore() }
    }
}

/** The pages of the Port info tool. */
sealed class PortsPage {
    data object List : PortsPage()
    data class Detail(val port: Port) : PortsPage()
    data class Map(val ports: kotlin.collections.List<Port>, val filtered: Boolean) : PortsPage()
    data class Plan(val port: Port, val plan: OpenPlan) : PortsPage()
}

/** The rows shown and the request they answer. */
data class Listing(val request: PortList.Request, val rows: List<PortRow>)

/** Opens a port (by name) or the world map at the first search: set by the app's launch options. */
object PortInfoDebug {
    var openPort: String? = null
    var openMap: Boolean = false
}

/** A port plan loading, ready, or not to be had. */
sealed class LoadState {
    data object Loading : LoadState()
    data class Ready(val geometry: PortPlanGeometry) : LoadState()
    data object Offline : LoadState()
    data object Unavailable : LoadState()
}

class MapColors(
    val card: Color, val sea: Color, val seaDeep: Color, val ink: Color, val inkMuted: Color,
    val accent: Color, val onAccent: Color, val alert: Color,
)

class MapStyles(val number: TextStyle, val smallNumber: TextStyle, val label: TextStyle, val grid: TextStyle)

class PlanColors(
    val card: Color, val accent: Color, val sea: Color, val seaDeep: Color, val ink: Color, val inkMuted: Color, val tile: Color,
)

/** Space kept clear of overlapping bars, in dp. */
class Insets(val top: Float, val bottom: Float, val leading: Float, val trailing: Float)
