package cz.dorvezo.qrcode

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.json.JSONArray

/** The page's QR scanner reports the codes it read (a JSON array, null when cancelled) while the owner is started. */
class QrScannerJsInterface(
    private val lifecycleOwner: LifecycleOwner,
    private val onResult: (List<String>?) -> Unit
) {
    @JavascriptInterface
    fun onQrCodesScanned(codes: String?) {
        // JavaScript interface calls arrive on a WebView background thread; posting moves the
        // result to the main thread.
        Handler(Looper.getMainLooper()).post {
            // Results that arrive while the owner is below STARTED are dropped.
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // Example: ["a","b"] gives [a, b]; null gives null.
                onResult(codes?.let(::JSONArray)?.let { array -> List(array.length()) { array.getString(it) } })
            }
        }
    }
}
