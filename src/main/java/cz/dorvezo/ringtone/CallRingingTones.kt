/*
 * Picks the ringtone for an incoming call and caches that choice per call event id until the call
 * stops ringing. findRingtone tries the contact's ringtone first, then the account or app-wide
 * setting, then the system default. It turns resources that are not a Uri into file descriptors.
 * The constructor subscribes to call state changes, which drop cache entries and clear the default
 * once nothing is cached.
 */
package cz.dorvezo.ringtone

import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import cz.dorvezo.contact.Contact
import cz.dorvezo.content.GuiContext
import cz.dorvezo.data.RingtoneItem
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.contacts.ContactId
import cz.dorvezo.libsoftphone.data.Call
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.event.RemoteUser
import cz.dorvezo.libsoftphone.support.Listeners
import java.util.LinkedHashMap

class CallRingingTones(listeners: Listeners) : Listeners.OnCallStateChanged {
    /**
     * Loaded on the first lookup and reset when the cache empties, so the next ringing call picks
     * up a changed system default.
     */
    private var defaultRingtone: RingtoneItem? = null
    /**
     * Keyed by call event id; a stored null means resolution already failed for that call, which
     * is why lookups use containsKey rather than a null check.
     */
    private val ringingTones: MutableMap<Long, RingtoneItem?> = LinkedHashMap()

    init {
        listeners.register(this)
    }

    override fun onCallStateChanged(call: CallEvent, state: Call.State) {
        // only incoming calls are tracked
        if (call.getDirection() != CallEvent.DIRECTION_INCOMING) {
            return
        }
        // shouldRing reads the current state from Instance.Calls rather than the state passed in;
        // once a call leaves IncomingTrying or IncomingRinging, its cached tone is dropped.
        if (!shouldRing(call)) {
            ringingTones.remove(call.getEventId())
        }
        if (ringingTones.isEmpty()) {
            defaultRingtone = null
        }
    }

    fun findRingtone(call: CallEvent): RingtoneItem? {
        if (!shouldRing(call)) {
            return null
        }
        // The !! throws if the call has no stream; a notification attribute that is present and
        // not "0" yields no ringtone.
        val notification = call.getStream()!!.getAttribute("notification")
        if (notification != null && notification != "0") {
            return null
        }
        if (defaultRingtone == null) {
            defaultRingtone = RingtoneHandler.getInstance().getDefaultTone()
        }
        // Returns the cached result, including a cached null, so the lookup chain runs once per
        // call.
        if (ringingTones.containsKey(call.getEventId())) {
            return ringingTones[call.getEventId()]
        }

        var ringtone = findContactRingtone(call)
        if (ringtone == null) {
            ringtone = getSelectedRingtone(call)
            if (ringtone == null) {
                return null
            }
        }
        // A silent tone returns before caching, so it is resolved again on every findRingtone
        // call.
        if (ringtone.isSilent) {
            return null
        }
        var item: RingtoneItem? = null
        if (ringtone.getResource() is Uri) {
            item = ringtone
        } else {
            val ringtoneFd = RingtoneHandler.getInstance()
                .getRingtoneFd(ringtone.getResource().toString())
            if (ringtoneFd != null) {
                item = RingtoneItem(ringtone.getTitle(), ringtoneFd)
            }
        }
        ringingTones[call.getEventId()] = item
        return item
    }

    private fun queryRingtone(contactRingtone: String?): RingtoneItem? {
        if (contactRingtone == null || contactRingtone.isEmpty()) {
            return null
        }
        // "default" maps to the cached default tone, which is still null if findRingtone has not
        // loaded it.
        if (contactRingtone == "default") {
            return defaultRingtone
        } else {
            return RingtoneHandler.getInstance()
                .queryRingtone(RingtoneManager.TYPE_RINGTONE, contactRingtone)
        }
    }

    private fun getSelectedRingtone(call: CallEvent): RingtoneItem? {
        // requireNotNull throws IllegalArgumentException when no account is found for the call's
        // account id.
        val account = requireNotNull(Instance.Registration.getAccount(call.getAccountId()))
        val ringtones = account.getString("ringtones")
        val defaultRingtone = GuiContext.instance().ringTone.get()
        // An empty account "ringtones" value falls back to the app-wide ring tone preference.
        val actual = if (ringtones.isNotEmpty()) ringtones else defaultRingtone
        val ringtone = queryRingtone(actual)
        if (ringtone != null) {
            return ringtone
        }
        // The local defaultRingtone shadows the field, so this. selects the system default as the
        // last fallback.
        return this.defaultRingtone
    }

    private fun findContactRingtone(call: CallEvent): RingtoneItem? {
        val user: RemoteUser = call.getRemoteUser() ?: return null
        val id: ContactId = user.getContactId() ?: return null
        if (TextUtils.isEmpty(id.id)) {
            return null
        }

        // Throws IllegalArgumentException when the contact id has no entry in Instance.Contacts.
        val hash = requireNotNull(Instance.Contacts.get(id))
        val contact = Contact(hash)
        val ringtone = contact.getAppRingtone()
        // The app-specific ringtone wins; the contact's own ringtone is queried only when it is
        // null or empty.
        return queryRingtone(if (ringtone.isNullOrEmpty()) contact.getRingtone() else ringtone)
    }

    /**
     * Only incoming calls which are trying or ringing should ring
     *
     * @param call the call event
     * @return true if call should ring.  false otherwise
     */
    private fun shouldRing(call: CallEvent): Boolean {
        val state = Instance.Calls.getState(call)
        return (state === Call.State.IncomingTrying || state === Call.State.IncomingRinging)
    }
}
