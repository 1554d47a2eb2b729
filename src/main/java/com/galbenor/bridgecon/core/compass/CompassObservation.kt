package com.galbenor.bridgecon.core.compass

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * One compass observation as logged in the book: the true bearing (a body's azimuth or a
 * transit's bearing), the gyro and compass bearings read against it, the variation used and,
 * once known, the ship's head by compass. The errors and the deviation follow from these.
 */
@Serializable
data class CompassObservation(
    val id: String = UUID.randomUUID().toString(),
    @Serializable(with = InstantSeconds::class) val date: Instant,
    val latitude: Double,
    val longitude: Double,
    val reference: Reference,
    /** The body's stable id ("sun", "star.3"…); null for a transit. */
    val body: String? = null,
    val trueBearing: Double,
    val altitude: Double? = null,
    val gyroBearing: Double? = null,
    val compassBearing: Double? = null,
    val variation: Double,
    val variationFromModel: Boolean,
    val shipsHead: Double? = null,
    val source: Source = Source.manual,
) {
    enum class Reference { body, transit }

    enum class Source { sight, manual }

    val gyroError: Double? get() = gyroBearing?.let { CompassErrorMath.error(trueBearing, it) }

    val compassError: Double? get() = compassBearing?.let { CompassErrorMath.error(trueBearing, it) }

    val deviation: Double? get() = compassError?.let { CompassErrorMath.deviation(it, variation) }

    val bodyID: CelestialBodyID? get() = body?.let { celestialBodyID(it) }

    fun referenceName(tr: Tr = English): String = when (reference) {
        Reference.transit -> tr("Transit", emptyList())
        Reference.body -> bodyID?.let { tr(it.displayName, emptyList()) } ?: tr("Body", emptyList())
    }
}

/** An instant kept as whole seconds since 1970. */
object InstantSeconds : KSerializer<Instant> {
    override val descriptor = PrimitiveSerialDescriptor("InstantSeconds", PrimitiveKind.LONG)
    override fun serialize(encoder: Encoder, value: Instant) = encoder.encodeLong(value.epochSecond)
    override fun deserialize(decoder: Decoder): Instant = Instant.ofEpochSecond(decoder.decodeLong())
}
