/*
 * Handles the page's two conference message types: it tracks whether the page is in a conference
 * and answers each message with null.
 */
package cz.dorvezo.softphone.browser.ipc.capability

import org.json.JSONObject

/** Follows the page entering and leaving conference rooms. */
class DefaultConferencingCapability(private val onEnteringConference: () -> Unit) : IPCCapability {
    var inConference = false
        private set

    override val types = setOf("conferenceEntered", "conferenceLeft")

    override fun handle(type: String, data: JSONObject, reply: (Any?) -> Unit) {
        // conferenceLeft clears the flag. Each conferenceEntered runs the callback, even a
        // repeated one.
        inConference = type == "conferenceEntered"
        if (inConference) onEnteringConference()
        reply(null)
    }
}
