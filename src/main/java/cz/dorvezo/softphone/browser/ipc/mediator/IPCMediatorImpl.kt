package cz.dorvezo.softphone.browser.ipc.mediator

import android.webkit.JavascriptInterface
import android.webkit.WebView
import cz.dorvezo.softphone.browser.ipc.jni.NativeExportLogsResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Talks with the page over a JavaScript bridge. The page posts `{id, type, data}` JSON to
 * `dorvezoIPC.postMessage`; each type goes to the capability that handles it, whose answer returns
 * as `{id, type: "result", data}`. The app's requests, each with a new id, reach the page as
 * `dorvezoIPC` CustomEvents on `window`; the page answers them with a "result" message.
 */
class IPCMediatorImpl(private val scope: IPCMediatorScope) : IPCMediator {
    private var webView: WebView? = null
    private var name = ""
    /**
     * One counter for all outgoing requests, so each request id is new. Ids the page sends are
     * echoed back unchanged in the result.
     */
    private var lastId = 0
    /**
     * Only exportLogs waits for an answer. A "result" whose id is not here is dropped.
     */
    private val pendingLogs = mutableMapOf<Int, NativeExportLogsResultCallback>()

    override fun installTo(webView: WebView, scope: IPCScope) {
        this.webView = webView
        name = scope.interfaceName
        webView.addJavascriptInterface(Bridge(), name)
    }

    override fun onPageStarted(webView: WebView) {
        // A new page cannot answer the previous page's requests.
        pendingLogs.values.forEach { it.onResult(null) }
        pendingLogs.clear()
    }

    /**
     * Nothing waits for this answer, so any result for it finds no pending entry and is ignored.
     */
    override fun sendLeaveConferencingRoomRequest() = send(++lastId, "leaveConferencingRoom")

    override fun exportLogs(callback: NativeExportLogsResultCallback) {
        // The callback is registered before the request goes out, so the answer always finds it.
        pendingLogs[++lastId] = callback
        send(lastId, "exportLogs")
    }

    override fun close() {
        webView?.removeJavascriptInterface(name)
        webView = null
    }

    private fun send(id: Int, type: String, data: Any? = null) {
        // JSONObject.put with a null value leaves the key out, so a request without data goes out
        // as {"id":3,"type":"exportLogs"}.
        val message = JSONObject().put("id", id).put("type", type).put("data", data)
        // The JSON text is placed as an object literal in the script. Nothing is read back, so
        // there is no result callback.
        webView?.evaluateJavascript("window.dispatchEvent(new CustomEvent('$name',{detail:$message}))", null)
    }

    private fun receive(message: JSONObject) {
        // A message without an id reads as id 0.
        val id = message.optInt("id")
        // A message without a type throws here.
        val type = message.getString("type")
        // Missing or non-object data becomes an empty object, so handlers can always read from it.
        val data = message.optJSONObject("data") ?: JSONObject()
        when (type) {
            "result" -> pendingLogs.remove(id)?.onResult(message.opt("data") as? String)
            "hello" -> send(
                id, "result", JSONObject().put("token", scope.webViewToken).put("usecase", "${scope.managerUsecase}")
                    .put("types", JSONArray(scope.capabilities.flatMap { it.types }))
            )
            "badge" -> scope.badgeAddress?.count = data.getInt("count")
            else -> scope.capabilities.firstOrNull { type in it.types }?.handle(type, data) { send(id, "result", it) }
        }
    }

    /** The object the page calls; its calls arrive on a WebView thread and are handled on the main thread. */
    inner class Bridge {
        /**
         * The page can call only methods carrying this annotation.
         */
        @JavascriptInterface
        fun postMessage(message: String) = scope.context.mainExecutor.execute { receive(JSONObject(message)) }
    }
}
