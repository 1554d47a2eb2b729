package com.revenuecat.purchases.identity

import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.common.networking.TokenManager
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

// Routes token updates to the delegate. Access token updates for the current user are published
// through authenticatorDidUpdateAccessToken; refresh failures are reported through
// authenticatorDidEncounterError unless a user-initiated operation is in flight.
class AuthenticationReporter(
    private val mainDispatch: (() -> Unit) -> Unit,
    private val currentAppUserID: () -> String,
    private val currentAccessToken: (appUserID: String) -> String?,
) {
    @Volatile
    private var delegateReference: WeakReference<AuthenticationDelegate>? = null

    // Stay silent on errors while a user-initiated method is in flight.
    private val userInitiatedInFlight = AtomicInteger(0)

    // Tracks what was last published so publishCurrentToken can suppress consecutive duplicates.
    @Volatile
    private var lastPublished: LastPublished = LastPublished.None

    var delegate: AuthenticationDelegate?
        get() = delegateReference?.get()
        set(value) {
            // Held weakly, so the getter returns null once the delegate is collected.
            delegateReference = value?.let { WeakReference(it) }
            // Reset so the next publish dispatches to the new delegate.
            lastPublished = LastPublished.None
        }

    /**
     * Marks the start of a user-initiated operation. While any such operation is in flight,
     * authenticatorDidEncounterError is not reported. authenticatorDidUpdateAccessToken is still
     * reported.
     */
    fun userInitiatedStarted() {
        userInitiatedInFlight.incrementAndGet()
    }

    /**
     * Each call must pair with one userInitiatedStarted; unpaired calls take the count below zero
     * and errors are reported again.
     */
    fun userInitiatedFinished() {
        userInitiatedInFlight.decrementAndGet()
    }

    fun report(update: TokenManager.TokenUpdate) {
        when (update) {
            is TokenManager.TokenUpdate.AccessToken -> mainDispatch {
                // The user check runs at delivery, so a token for a user replaced before dispatch
                // is dropped.
                if (isCurrent(update.appUserID)) publishCurrentToken()
            }
            is TokenManager.TokenUpdate.RefreshFailed -> reportError(update.error, update.appUserID)
        }
    }

    fun currentUserChanged() {
        // Publish on the main thread so the dedup check and the delivery run together.
        mainDispatch {
            publishCurrentToken()
        }
    }

    fun reportError(error: PurchasesError, forAppUserID: String? = null) {
        // The in-flight count is read when the error is reported, not when it is delivered on the
        // main thread.
        if (userInitiatedInFlight.get() > 0) return
        // The delegate is captured now, so an error dispatched before a delegate swap still
        // reaches the old delegate.
        val delegate = this.delegate ?: return
        mainDispatch {
            // Scoped failures are only delivered if they belong to the current user.
            if (forAppUserID == null || isCurrent(forAppUserID)) {
                delegate.authenticatorDidEncounterError(error)
            }
        }
    }

    private fun isCurrent(appUserID: String): Boolean = appUserID == currentAppUserID()

    private fun publishCurrentToken() {
        val delegate = this.delegate ?: return
        // Always read the freshest cached value at delivery time.
        val token = currentAccessToken(currentAppUserID())

        // A null token is stored as Token(null), unlike None, so the first null after a reset is
        // still published and repeated nulls are suppressed.
        val lastPublished = this.lastPublished
        if (lastPublished is LastPublished.Token && lastPublished.accessToken == token) {
            return
        }

        this.lastPublished = LastPublished.Token(token)
        delegate.authenticatorDidUpdateAccessToken(token)
    }

    private sealed interface LastPublished {
        class Token(val accessToken: String?) : LastPublished
        object None : LastPublished
    }
}
