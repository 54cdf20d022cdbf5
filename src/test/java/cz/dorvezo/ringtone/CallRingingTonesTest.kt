/*
 * Checks which ringtone the CallRingingTones service picks for a ringing call, and when it picks
 * none. The fake provider Tones answers every query with a single title made from the URI's last
 * segment, so a chosen tone shows up as "T" plus its number. Kotlin runs property initialisers and
 * init blocks in the order they are written. The provider, the system default (tone 1), the main
 * activity and account "a" are therefore all in place before the tones field fetches the service.
 * ring() makes a fresh call, gives its contact the listed fields and adds the call in the state
 * asked for.
 */
package cz.dorvezo.ringtone

import android.content.*
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import cz.dorvezo.content.GuiContext
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.contacts.ContactId
import cz.dorvezo.libsoftphone.data.*
import cz.dorvezo.libsoftphone.data.Call.State.*
import cz.dorvezo.libsoftphone.event.*
import cz.dorvezo.startup.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CallRingingTonesTest {
    /**
     * Registered under the "media" authority, so every tone(n) address resolves here.
     */
    class Tones : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("title")).apply { addRow(arrayOf("T${u.lastPathSegment}")) }
        override fun getType(u: Uri) = null
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val account = Account("a")
    private var id = 0L

    private fun tone(n: Int) = "content://media/$n"

    init {
        // Only "media" gets a provider, so addresses under any other authority resolve to nothing.
        Robolectric.setupContentProvider(Tones::class.java, "media")
        // Tone 1 is the system default that picksFirstToneSetOrDefault expects when nothing else
        // applies.
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE, Uri.parse(tone(1)))
        Robolectric.buildActivity(MainActivity::class.java).create()
        Instance.Registration.addAccount(account, RegistrationState.Registered)
    }

    private val tones = Embryo.getService(CallRingingTones::class.java)

    /**
     * The id is pre-incremented, so each call and its contact id ("c", id) are unique within one
     * test instance, starting at 1.
     */
    private fun ring(vararg contact: Pair<String, String>, state: Call.State = IncomingRinging, dir: Int = 1) =
        CallEvent(++id, dir, "a").also {
            it.remoteUser = RemoteUser("1", ContactId("c", "$id"))
            Instance.Contacts.put(it.remoteUser.contactId, mapOf(*contact))
            Instance.Calls.add(it, state)
        }

    /**
     * Null when no tone is chosen.
     */
    private fun title(call: CallEvent) = tones.findRingtone(call)?.title

    @Test
    fun picksFirstToneSetOrDefault() {
        // appRingtone wins over ringtone, which wins over the default.
        assertEquals("T2", title(ring("appRingtone" to tone(2), "ringtone" to tone(3))))
        assertEquals("T3", title(ring("ringtone" to tone(3))))
        assertEquals("T1", title(ring()))
        // This setting names an authority with no provider here, so the default tone 1 is still
        // expected.
        GuiContext.instance().ringTone.set("content://x")
        assertEquals("T1", title(ring()))
        GuiContext.instance().ringTone.set(tone(5))
        assertEquals("T5", title(ring()))
        // With a ringtones path set on the account, the tone is expected to be backed by an opened
        // file descriptor rather than a titled content URI.
        account.set("ringtones", File.createTempFile("tone", "").path)
        assertTrue(tones.findRingtone(ring())!!.resource is ParcelFileDescriptor)
    }

    @Test
    fun givesNoTone() {
        // Each line covers one case that must give no tone: an explicit SILENT contact tone, state
        // Ringing with direction 2, an answered call, and a stream marked as a notification.
        assertNull(title(ring("appRingtone" to RingtoneHandler.SILENT)))
        assertNull(title(ring(state = Ringing, dir = 2)))
        assertNull(title(ring(state = IncomingAnswered)))
        assertNull(title(ring().apply { stream.setAttribute("notification", "1") }))
    }

    @Test
    fun cachesWhileRinging() {
        val call = ring("ringtone" to tone(2))
        val first = tones.findRingtone(call)
        // This test's first call has id 1, so this replaces the tone of that call's own contact.
        Instance.Contacts.put(ContactId("c", "1"), mapOf("ringtone" to tone(3)))
        // While the call keeps ringing, the earlier result is reused even though the contact
        // changed.
        assertSame(first, tones.findRingtone(call))
        // Leaving the ringing state and re-entering it drops the cached tone, so the new contact
        // tone 3 is read.
        Instance.Calls.setState(call, IncomingAnswered)
        Instance.Calls.setState(call, IncomingRinging)
        assertEquals("T3", title(call))
    }
}
