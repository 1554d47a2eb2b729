package androidx.compose.animation.core

/**
 * Spec whose vectorized form is a [q2] built from [a], [b] and [c].
 */
class e2<T>(
    @JvmField val a: Int,
    @JvmField val b: Int,
    @JvmField val c: a0
) : z<T> {
    /**
     * The converter is ignored, so the result depends only on a, b and c.
     */
    override fun <V : t> a(
        converter: f2<T, V>
    ): j2<V> = q2(a, b, c)

    override fun equals(other: Any?): Boolean {
        return other is e2<*> &&
            other.a == a &&
            other.b == b &&
            other.c == c
    }

    /**
     * Uses the same fields as equals, so equal specs always produce equal hashes.
     */
    override fun hashCode(): Int {
        return a.hashCode() * 31 * 31 + c.hashCode() * 31 + b.hashCode()
    }
}
