package com.galbenor.bridgecon.core.sight

import com.galbenor.bridgecon.core.almanac.AlmanacStarRow
import com.galbenor.bridgecon.core.almanac.BodyHourly
import com.galbenor.bridgecon.core.astro.AngleMath
import com.galbenor.bridgecon.core.astro.BodyFactory
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.JulianDate
import com.galbenor.bridgecon.core.astro.NavigationalStars
import com.galbenor.bridgecon.core.astro.SextantCorrections
import com.galbenor.bridgecon.core.astro.SiderealTime
import com.galbenor.bridgecon.core.astro.Star
import com.galbenor.bridgecon.core.astro.Sun

import java.time.Instant

/**
 * AlmanacLookup — построитель строк навигационного альманаха на лету, без предвычисленных
 * таблиц. Каждая функция переводит момент в юлианскую дату через [JulianDate.julianDay],
 * получает Гринвичский часовой угол GHA = GAST − RA и склонение и приводит углы к 0..360°
 * через [AngleMath.normalizeDegrees].
 */
object AlmanacLookup {

    /**
     * Почасовая строка тела: GHA/склонение на начало часа и их изменение за час.
     * Поправка v считается относительно табличного прироста: 14°19′/ч для Луны, 15°/ч для прочих.
     */
    fun hourly(id: CelestialBodyID, hourStart: Instant): BodyHourly {
        // The local one-argument sample computes GAST once per moment, and this.sample resolves to
        // the three-argument member below.
        fun sample(time: Instant): BodySample {
            val jd = JulianDate.julianDay(time)
            return this.sample(id, jd, AngleMath.radToDeg(SiderealTime.gast(jd)))
        }
        // Equals 14°19′ in degrees: 14 + 19/60 = 14.31667.
        val standardIncDeg = if (id == CelestialBodyID.Moon) SightReduction.moonDegPerHour else 15.0
        val cur = sample(hourStart)
        // The second sample is taken exactly 3600 s later, so the differences below are per-hour
        // rates.
        val next = sample(hourStart.plusSeconds(3600))
        return bodyHourly(cur, next, standardIncDeg, id)
    }

    /** GHA точки Овна на заданный момент, в градусах 0..360. */
    fun ghaAries(hourStart: Instant): Double {
        val jd = JulianDate.julianDay(hourStart)
        return AngleMath.radToDeg(SiderealTime.gast(jd)).let { AngleMath.normalizeDegrees(it) }
    }

    /**
     * Строка звезды на полдень UT заданной даты: имя, обозначение Байера, звёздная величина,
     * SHA и склонение в градусах.
     */
    fun star(index: Int, date: Instant): AlmanacStarRow {
        // 43200 s is 12 h after UT midnight, so the row is for noon UT.
        val jd = JulianDate.julianDay(startOfUTDay(date).plusSeconds(43200))
        // index must be a valid position in NavigationalStars.all or the lookup throws.
        val s = NavigationalStars.all[index]
        val eq = Star(index).apparentEquatorial(jd)
        // SHA = 360° − RA. RA 90° gives SHA 270°, and RA 0° gives 360°, which normalizes to 0°.
        val sha = AngleMath.normalizeDegrees(360.0 - AngleMath.radToDeg(eq.rightAscension))
        return AlmanacStarRow(s.name, s.bayer, s.magnitude, sha, AngleMath.radToDeg(eq.declination))
    }

    /**
     * Среднесуточный полудиаметр Солнца — среднее по 24 часовым образцам за UT-сутки.
     * Если расстояние неизвестно, берётся 1 а.е.
     */
    fun sunSemiDiameter(date: Instant): Double {
        val day = startOfUTDay(date)
        val sun = Sun()
        var sum = 0.0
        for (h in 0 until 24) {
            val jd = JulianDate.julianDay(day.plusSeconds(h.toLong() * 3600))
            // Hours 0 to 23 of the UT day are sampled, and a null distance counts as 1 AU.
            sum += SextantCorrections.sunSemiDiameter(sun.apparentEquatorial(jd).distanceAU ?: 1.0)
        }
        return sum / 24.0
    }

    // --- почасовые образцы тела ---
    private class BodySample(val gha: Double, val dec: Double, val distanceAU: Double?)

    private fun sample(id: CelestialBodyID, jd: Double, gastDeg: Double): BodySample {
        val eq = BodyFactory.body(id).apparentEquatorial(jd)
        val gha = AngleMath.normalizeDegrees(gastDeg - AngleMath.radToDeg(eq.rightAscension))
        return BodySample(gha, AngleMath.radToDeg(eq.declination), eq.distanceAU)
    }

    private fun bodyHourly(
        c: BodySample, n: BodySample, standardIncDeg: Double, id: CelestialBodyID,
    ): BodyHourly {
        // Both GHAs lie in 0..360, so a wrap across 0° would show a jump of about 345°. This folds
        // it into −180..180. For example, 359° → 14° gives −345, which becomes +15.
        var dGha = n.gha - c.gha
        if (dGha < -180.0) dGha += 360.0
        if (dGha > 180.0) dGha -= 360.0
        // Excess of the hourly GHA change over the table increment, converted from degrees to
        // arcminutes. For example, the Sun at 14.9975°/h gives −0.15′.
        return BodyHourly(
            ghaDeg = c.gha,
            decDeg = c.dec,
            vMinPerHour = (dGha - standardIncDeg) * 60.0,
            dMinPerHour = (n.dec - c.dec) * 60.0,
            sdMin = when (id) {
                // A null or non-positive distance leaves the value null.
                CelestialBodyID.Sun ->
                    c.distanceAU?.takeIf { it > 0.0 }?.let { SextantCorrections.sunSemiDiameter(it) }
                CelestialBodyID.Moon ->
                    c.distanceAU?.takeIf { it > 0.0 }?.let { SextantCorrections.moonSemiDiameter(it) }
                else -> null
            },
            hpMin = (id == CelestialBodyID.Moon)
                .let { if (it) c.distanceAU?.takeIf { d -> d > 0.0 }
                    ?.let { d -> SextantCorrections.moonHorizontalParallax(d) } else null },
        )
    }

    /** Начало UTC-календарного дня, в котором лежит [date], независимо от часового пояса устройства. */
    fun startOfUTDay(date: Instant): Instant =
        Instant.ofEpochSecond(Math.floorDiv(date.epochSecond, 86400L) * 86400L)
}
