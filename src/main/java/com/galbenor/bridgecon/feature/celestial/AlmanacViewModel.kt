/*
 * Holds a selected instant and the almanac day generated for it as Compose state, so readers
 * recompose when either changes. Every date change goes through select, which calls recompute:
 * that cancels any running job, raises isLoading, and launches a new job on the main scope. The
 * job runs generation on the shared single background worker and then publishes day and clears
 * isLoading on the main thread.
 */
package com.galbenor.bridgecon.feature.celestial

import android.os.Process
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.core.almanac.AlmanacDay
import com.galbenor.bridgecon.core.almanac.AlmanacGenerator
import java.time.Instant
import java.util.concurrent.Executors
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlmanacViewModel(
    selectedDate: Instant = Instant.now(),
) {
    private val scope = MainScope()
    private var task: Job? = null

    var selectedDate by mutableStateOf(selectedDate)
        private set

    var day by mutableStateOf<AlmanacDay?>(null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    init { recompute() }

    fun select(date: Instant) {
        selectedDate = date
        recompute()
    }

    /**
     * Int times Long multiplies as Long, so large steps cannot overflow Int; step(-1) moves back
     * 86,400,000 ms, exactly 24 hours.
     */
    fun step(days: Int) = select(selectedDate.plusMillis(days * 86_400_000L))

    fun jumpToToday() = select(Instant.now())

    private fun recompute() {
        // A cancelled job never writes its result, because withContext rethrows cancellation when
        // it resumes, so a stale day cannot overwrite a newer one.
        task?.cancel()
        isLoading = true
        // Captured before launch so the job computes the date that started it, even if
        // selectedDate changes meanwhile.
        val date = selectedDate
        task = scope.launch {
            val result = withContext(worker) { AlmanacGenerator.generate(date) }
            day = result
            isLoading = false
        }
    }

    companion object {
        val shared: AlmanacViewModel by lazy { AlmanacViewModel() }

        // Single low-priority daemon thread that runs almanac generation off the main thread.
        private val worker = Executors.newSingleThreadExecutor { r ->
            Thread({ Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); r.run() }, "almanac")
                .apply { isDaemon = true }
        }.asCoroutineDispatcher()
    }
}
