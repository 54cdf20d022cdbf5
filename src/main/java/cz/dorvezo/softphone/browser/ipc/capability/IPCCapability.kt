package cz.dorvezo.softphone.browser.ipc.capability

import org.json.JSONObject

/** Something the page may ask of the app through the IPC bridge. */
interface IPCCapability {
    /** The page's message types it handles. */
    val types: Set<String>

    /** Handles a page message; [reply] answers the page (once). */
    fun handle(type: String, data: JSONObject, reply: (Any?) -> Unit)
}
