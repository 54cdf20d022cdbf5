package cz.dorvezo.softphone.browser.ipc.mediator

import android.webkit.WebView
import cz.dorvezo.softphone.browser.ipc.jni.NativeExportLogsResultCallback

/** The app's side of the IPC with the page in a WebView. */
interface IPCMediator {
    /**
     * Registers the bridge under the scope's interface name. Android exposes a newly added
     * interface to the page only from the next page load.
     */
    fun installTo(webView: WebView, scope: IPCScope)
    fun onPageStarted(webView: WebView)
    fun sendLeaveConferencingRoomRequest()
    fun exportLogs(callback: NativeExportLogsResultCallback)
    /**
     * Detaches the bridge from the WebView. After this, requests reach no page.
     */
    fun close()
}

/** Where the page finds the bridge: the name of its JavaScript object and of the events it gets. */
enum class IPCScope(val interfaceName: String) { Dorvezo("dorvezoIPC") }
