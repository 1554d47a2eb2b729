/*
 * Shifts every time query on e by the offset f. Value and velocity stay at their initial inputs
 * until the play time reaches f. The reported duration is f plus e's own duration, so the delay
 * counts toward the total.
 */
package androidx.compose.animation.core

/**
 * Wraps [e] so that it starts [f] later: before that time the initial value and initial
 * velocity are returned unchanged.
 */
class g1<V : t>(
    @JvmField val e: h2<V>,
    @JvmField val f: Long
) : h2<V> {

    override fun b(): Boolean = e.b()

    override fun v(playTimeNanos: Long, initialValue: V, targetValue: V, initialVelocity: V): V {
        // For example, with f = 100 a play time of 250 asks e for time 150, while a play time of
        // 99 returns initialValue.
        return if (playTimeNanos < f)
            initialValue
        else e.v(playTimeNanos - f, initialValue, targetValue,
                initialVelocity)
    }

    override fun k(playTimeNanos: Long, initialValue: V, targetValue: V, initialVelocity: V): V {
        return if (playTimeNanos < f)
            initialVelocity
        else e.k(playTimeNanos - f, initialValue, targetValue,
                initialVelocity)
    }

    override fun f(initialValue: V, targetValue: V, initialVelocity: V): Long =
        f + e.f(initialValue, targetValue, initialVelocity)

    override fun equals(other: Any?): Boolean {
        if (other !is g1<*>) {
            return false
        }

        return other.f == f && other.e == e
    }

    override fun hashCode(): Int {
        return e.hashCode() * 31 + f.hashCode()
    }
}
