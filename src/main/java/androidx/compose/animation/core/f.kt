/*
 * Packs five different suspend bodies into one two-argument coroutine lambda, chosen by the
 * variant byte fixed at construction. Callers build an instance holding up to four captured
 * values. invoke calls create to clone that instance with the same variant, then runs
 * invokeSuspend on the clone with Unit. Every body follows the same resume scheme: the first pass
 * sets j just before its one suspending call, and a later pass with j already true goes straight
 * to the code after that call. Variant 0 is launched from g's channel loop with a target value, an
 * animatable and two state holders.
 */
package androidx.compose.animation.core

import android.graphics.Rect
import android.view.ScrollCaptureSession
import androidx.compose.foundation.gestures.a4
import androidx.compose.material3.x2
import androidx.compose.runtime.w3
import java.util.function.Consumer
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Suspend lambda shared by several callers; [i] selects the body that runs.
 */
class f : kotlin.coroutines.jvm.internal.m, (Any?, Any?) -> Any? {
    /**
     * Set just before a body's suspending call; when invokeSuspend runs again with it true, the
     * body takes result as the outcome of that call instead of starting over.
     */
    @JvmField
    var j: Boolean = false

    /**
     * create maps 0 to 3 to themselves and sends any other value to variant 4, and invokeSuspend
     * likewise runs its last body for any value other than 0 to 3.
     */
    @JvmField
    val i: Byte

    /**
     * For variants 0, 2 and 3 this comes from the six-argument constructor, while variants 1 and 4
     * receive it as the value argument of create.
     */
    @JvmField
    var k: Any? = null

    @JvmField
    val l_2: Any?

    @JvmField
    val m: Any?

    @JvmField
    val n: Any?

    constructor(
        subject: Any?,
        first: Any?,
        second: Any?,
        third: Any?,
        completion: kotlin.coroutines.c<Any?>?,
        variant: Byte
    ) : super(2, completion) {
        i = variant
        k = subject
        l_2 = first
        m = second
        n = third
    }

    /**
     * This form leaves k null, and create fills it in on the new instance for variants 1 and 4.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        completion: kotlin.coroutines.c<Any?>?,
        variant: Byte
    ) : super(2, completion) {
        i = variant
        l_2 = first
        m = second
        n = third
    }

    /**
     * Copies every captured field into a fresh instance bound to the given continuation; for
     * variants 0, 2 and 3 the value argument is ignored and the existing k is kept.
     */
    override fun create(value: Any?, completion: kotlin.coroutines.c<*>): kotlin.coroutines.c<Unit> {
        val continuation = completion as kotlin.coroutines.c<Any?>
        return when (i.toInt()) {
            0 -> f(k, l_2, m, n, continuation, 0)
            1 -> f(l_2, m, n, continuation, 1).also {
                it.k = value
            }
            2 -> f(k, l_2, m, n, continuation, 2)
            3 -> f(k, l_2, m, n, continuation, 3)
            else -> f(l_2, m, n, continuation, 4).also {
                it.k = value
            }
        }
    }

    /**
     * Each call runs on a new instance, so the receiver's j and k are never changed by invoking
     * it.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        return (create(value, completion as kotlin.coroutines.c<*>) as f).invokeSuspend(Unit)
    }

    public override fun invokeSuspend(result: Any?): Any? {
        when (i.toInt()) {
            0 -> {
                val animatable = l_2 as d
                if (j) {
                    if (!j) {
                        kotlin.l.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    kotlin.z.b(result)
                } else {
                    kotlin.z.b(result)
                    // If the target in k already equals the animatable's d() value, the body
                    // returns Unit without suspending and the listener is not called.
                    if (k == animatable.d()) {
                        return Unit
                    }
                    h.a
                    val spec = (m as w3).value as m<*>
                    j = true
                    if (d.a(animatable, k, spec, null, null, this, 12, null) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                h.a
                // The listener is read from its state only after the animation call has returned,
                // so it is the value current at that point; a null listener is skipped.
                val listener = (n as w3).value as ((Any?) -> Any?)?
                listener?.invoke(animatable.e())
                return Unit
            }
            1 -> {
                if (j) {
                    if (!j) {
                        kotlin.l.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    kotlin.z.b(result)
                } else {
                    kotlin.z.b(result)
                    val platformScope = k as androidx.compose.ui.platform.p0
                    val block = a4(
                        platformScope,
                        l_2 as (Any?) -> Any?,
                        m as androidx.compose.foundation.text.input.internal.c,
                        n as androidx.compose.foundation.text.input.internal.q,
                        null
                    )
                    j = true
                    if (kotlinx.coroutines.g0.e(block, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                kotlin.l.m()
                return null
            }
            2 -> {
                if (j) {
                    if (!j) {
                        kotlin.l.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    kotlin.z.b(result)
                } else {
                    kotlin.z.b(result)
                    val lazyState = k as androidx.compose.foundation.lazy.j0
                    val callback = l_2 as (Any?) -> Any?
                    val materialState = m as androidx.compose.material3.internal.c0
                    val range = n as kotlin.ranges.f
                    j = true
                    x2.a_3
                    val awaited = androidx.compose.runtime.w.d(androidx.compose.foundation.lazy.f(lazyState, 1))
                        .a(androidx.compose.foundation.text.j0(lazyState, callback, materialState, range, 1), this)
                    // A result that is not COROUTINE_SUSPENDED is turned into Unit, so only the
                    // suspended marker is passed up to the caller.
                    if ((if (awaited !== COROUTINE_SUSPENDED) Unit else awaited) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            3 -> {
                val captured: Any?
                if (j) {
                    if (!j) {
                        kotlin.l.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    kotlin.z.b(result)
                    // On resume the delegate's answer arrives as result, so both paths leave
                    // captured holding the same bounds value.
                    captured = result
                } else {
                    kotlin.z.b(result)
                    val captureDelegate = k as androidx.compose.ui.scrollcapture.d
                    val session = l_2 as ScrollCaptureSession
                    val rect = m as Rect
                    // Builds an n from left, top, right and bottom in that order; for example a
                    // Rect of 0, 10, 200, 310 becomes n(0, 10, 200, 310).
                    val requested = androidx.compose.ui.unit.n(rect.left, rect.top, rect.right, rect.bottom)
                    j = true
                    captured = captureDelegate.a(session, requested, this)
                    if (captured === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // The bounds are converted with saveable.a.I before being handed to the Consumer
                // held in n.
                val bounds = captured as androidx.compose.ui.unit.n
                (n as Consumer<Any?>).accept(androidx.compose.runtime.saveable.a.I(bounds))
                return Unit
            }
            else -> {
                val stateFlow = m as kotlinx.coroutines.flow.h0
                if (j) {
                    if (!j) {
                        kotlin.l.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    kotlin.z.b(result)
                } else {
                    kotlin.z.b(result)
                    // Branches on the ordinal of the value given to create: 0 passes stateFlow to
                    // the upstream's suspending a, 1 does nothing, and 2 publishes the value held
                    // in n.
                    val ordinal = (k as kotlinx.coroutines.flow.a0).ordinal
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                kotlin.l.a()
                                return null
                            }
                            val update = n as Float?
                            // The sentinel marks that no value is available to publish
                            if (n === kotlinx.coroutines.flow.y.a_3) {
                                stateFlow.f()
                                throw NullPointerException()
                            }
                            // Publishes the captured Float? into stateFlow once it has been
                            // checked against the sentinel.
                            stateFlow.j(update)
                            kotlin.coroutines.jvm.internal.b.a(true)
                        }
                    } else {
                        val upstream = l_2 as kotlinx.coroutines.flow.e
                        j = true
                        if (upstream.a(stateFlow, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }
        }
    }
}
