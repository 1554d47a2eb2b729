/*
 * Runs one of two suspend bodies chosen by i_2, which each constructor sets: 0 for the channel
 * form and 1 for the pointer form. In form 0 the body reads a channel and, for each value it
 * settles on, launches a new f of variant 0 in the scope received through create, passing the
 * animatable and the two state holders along. Form 1 wraps the pointer scope and the four handlers
 * into a b4 block and hands it to h1.c. As in f, invoke clones the instance through create and
 * runs only the clone.
 */
package androidx.compose.animation.core

import androidx.compose.foundation.gestures.b4
import androidx.compose.runtime.w3
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Suspend lambda shared by two callers; [i_2] selects the body that runs.
 */
class g : kotlin.coroutines.jvm.internal.m, (Any?, Any?) -> Any? {
    /**
     * Marks that the body has already reached a suspension point, so the next invokeSuspend
     * restores the iterator and scope from l_2 and k instead of creating them.
     */
    @JvmField
    var j: Boolean = false

    @JvmField
    var k: Any? = null

    @JvmField
    val i_2: Byte

    /**
     * In form 1 the constructor stores the pointer scope here; in form 0 it starts null and keeps
     * the channel iterator across suspensions.
     */
    @JvmField
    var l_2: Any? = null

    @JvmField
    val m: Any?

    @JvmField
    val n: Any?

    @JvmField
    val o: Any?

    @JvmField
    val p: Any?

    constructor(
        pointerScope: androidx.compose.ui.input.pointer.c0,
        primaryHandler: (Any?, Any?, Any?) -> Any?,
        firstCallback: (Any?) -> Any?,
        secondCallback: (Any?) -> Any?,
        thirdCallback: (Any?) -> Any?,
        completion: kotlin.coroutines.c<Any?>?
    ) : super(2, completion) {
        i_2 = 1
        l_2 = pointerScope
        m = primaryHandler
        n = firstCallback
        o = secondCallback
        p = thirdCallback
    }

    constructor(
        channel: kotlinx.coroutines.channels.g,
        animatable: d,
        specState: w3,
        listenerState: w3,
        completion: kotlin.coroutines.c<Any?>?
    ) : super(2, completion) {
        i_2 = 0
        m = channel
        n = animatable
        o = specState
        p = listenerState
    }

    /**
     * Both forms store the create value in the clone's k, and invokeSuspend later uses it as the
     * coroutine scope.
     */
    override fun create(value: Any?, completion: kotlin.coroutines.c<*>): kotlin.coroutines.c<Unit> {
        val continuation = completion as kotlin.coroutines.c<Any?>
        return when (i_2.toInt()) {
            0 -> g(m as kotlinx.coroutines.channels.g, n as d, o as w3, p as w3, continuation).also {
                it.k = value
            }
            else -> g(
                l_2 as androidx.compose.ui.input.pointer.c0,
                m as (Any?, Any?, Any?) -> Any?,
                n as (Any?) -> Any?,
                o as (Any?) -> Any?,
                p as (Any?) -> Any?,
                continuation
            ).also {
                it.k = value
            }
        }
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        return (create(value, completion as kotlin.coroutines.c<*>) as g).invokeSuspend(Unit)
    }

    public override fun invokeSuspend(result: Any?): Any? {
        when (i_2.toInt()) {
            0 -> {
                val channel: kotlinx.coroutines.channels.t = m as kotlinx.coroutines.channels.g
                val iterator: kotlinx.coroutines.channels.i
                var hasNext: Any?
                val scope: kotlinx.coroutines.f0
                if (j) {
                    if (!j) {
                        kotlin.l.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    iterator = l_2 as kotlinx.coroutines.channels.i
                    scope = k as kotlinx.coroutines.f0
                    kotlin.z.b(result)
                    hasNext = result
                } else {
                    kotlin.z.b(result)
                    scope = k as kotlinx.coroutines.f0
                    iterator = channel.iterator()
                    // Scope and iterator are saved in fields before each suspending hasNext call,
                    // because local variables are lost once COROUTINE_SUSPENDED is returned.
                    k = scope
                    l_2 = iterator
                    j = true
                    hasNext = iterator.b(this)
                    if (hasNext === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // Each pass launches for one value and then asks for the next. The loop ends with
                // Unit once hasNext yields false. Otherwise it returns COROUTINE_SUSPENDED and
                // later resumes here with the boolean as result.
                do {
                    if (!(hasNext as Boolean)) {
                        return Unit
                    }
                    val next = iterator.next()
                    // Prefer the most recent value already queued over the one just received
                    var latest = channel.k()
                    // When channel.k() returns an l instance, the value just taken from the
                    // iterator is used instead.
                    if (latest is kotlinx.coroutines.channels.l) {
                        latest = null
                    }
                    val target = latest ?: next
                    // The launched f is not awaited, so the loop moves on to the next value while
                    // earlier launches may still be running.
                    kotlinx.coroutines.i.b(scope, null, null, f(target, n, o, p, null, 0), 3, null)
                    k = scope
                    l_2 = iterator
                    j = true
                    hasNext = iterator.b(this)
                } while (hasNext !== COROUTINE_SUSPENDED)
                return COROUTINE_SUSPENDED
            }
            else -> {
                val pointerScope = l_2 as androidx.compose.ui.input.pointer.c0
                if (j) {
                    if (!j) {
                        kotlin.l.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    kotlin.z.b(result)
                } else {
                    kotlin.z.b(result)
                    val scope = k as kotlinx.coroutines.f0
                    // The pointer scope is wrapped by j2 and passed into b4 along with the raw
                    // handlers and the scope from create.
                    val scopeHolder = androidx.compose.foundation.gestures.j2(pointerScope)
                    val gestureBlock = b4(
                        scope,
                        m as (Any?, Any?, Any?) -> Any?,
                        n as (Any?) -> Any?,
                        o as (Any?) -> Any?,
                        p as (Any?) -> Any?,
                        scopeHolder,
                        null
                    )
                    j = true
                    if (androidx.compose.foundation.gestures.h1.c(pointerScope, gestureBlock, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
        }
    }
}
