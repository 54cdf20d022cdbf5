package cz.dorvezo.softphone.browser.data

import android.os.Handler
import android.os.Looper

/** Refreshes the tab each time [intervalSeconds] pass without a touch while the tab is selected. */
class WebTabRefreshHandler(private var intervalSeconds: Int, private val onRefresh: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val refresh = Runnable {
        onRefresh()
        // Rescheduling after each refresh keeps it periodic.
        resetTimer()
    }

    init {
        // The timer starts at construction, before any onSelected.
        resetTimer()
    }

    fun resetTimer() {
        // Removing first keeps one refresh pending. Example: 30 seconds gives a 30000 ms delay.
        handler.removeCallbacks(refresh)
        handler.postDelayed(refresh, intervalSeconds * 1000L)
    }

    fun updateAutoRefreshTime(seconds: Int) {
        intervalSeconds = seconds
        resetTimer()
    }

    fun onSelected() = resetTimer()

    /**
     * Nothing refreshes until the timer is reset again.
     */
    fun onUnselected() = handler.removeCallbacks(refresh)
}
