/*
 * Builds a map of rule dimension values for one moment: the current time, then each provider's
 * dimensions in list order, then custom variables under the custom prefix. Any provider exception,
 * merge error or change of app user yields a failed Result instead of a partial snapshot.
 */
package com.revenuecat.purchases.common.localrules

import com.revenuecat.purchases.common.DateProvider
import com.revenuecat.purchases.common.DefaultDateProvider
import com.revenuecat.purchases.rules.Value
import java.util.Date
import java.util.concurrent.CancellationException

internal class RulesDimensionResolver(
    private val providers: List<RulesDimensionProvider>,
    private val currentAppUserId: () -> String,
    private val dateProvider: DateProvider = DefaultDateProvider(),
) {

    suspend fun snapshot(
        customVariables: Map<String, RulesDimensionValue> = emptyMap(),
    ): Result<RulesDimensionSnapshot> {
        val appUserId = currentAppUserId()
        val evaluatedAt: Date = dateProvider.now
        // evaluated_at holds epoch milliseconds from the same Date that every provider receives.
        val values = mutableMapOf<String, Value>("evaluated_at" to Value.IntValue(evaluatedAt.time))

        for (provider in providers) {
            val providerDimensions = try {
                provider.dimensions(evaluatedAt)
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so that coroutine cancellation propagates instead of
                // being reported as a provider failure.
                throw cause
            } catch (cause: Exception) {
                return Result.failure(
                    RulesDimensionResolutionException.ProviderFailed(
                        providerName = provider.name,
                        reason = cause.message ?: cause.toString(),
                    ),
                )
            }
            // A non-null result from the merge is an error, and it stops resolution at this
            // provider.
            addRootDimensions(values, providerDimensions)?.let { return Result.failure(it) }
        }

        addNestedDimensions(values, prefix = "custom", dimensions = customVariables)?.let {
            return Result.failure(it)
        }

        // The snapshot is only valid if the user did not change while the providers were queried.
        if (currentAppUserId() != appUserId) {
            return Result.failure(RulesDimensionResolutionException.AppUserChanged())
        }

        return Result.success(
            RulesDimensionSnapshot(
                values = values,
                evaluatedAt = evaluatedAt,
            ),
        )
    }
}
