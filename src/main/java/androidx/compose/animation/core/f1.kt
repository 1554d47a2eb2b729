package androidx.compose.animation.core

/**
 * Finite spec that wraps [a] and shifts its vectorized form by [b], see [g1].
 */
class f1<T>(
    a: d0<T>,
    @JvmField val b: Long,
) : m<T> {

    @JvmField
    val a: m<T> = a

    override fun <V : t> a(
        converter: f2<T, V>
    ): h2<V> {
        // The converted spec is delayed by b, and g1 holds the initial value and velocity until
        // then.
        return g1(a.a(converter), b)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is f1<*>) {
            return false
        }

        return other.b == b && other.a == a
    }

    override fun hashCode(): Int {
        return 31 * a.hashCode() + b.hashCode()
    }
}
