package cz.dorvezo.softphone.browser.ipc.mediator

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import cz.dorvezo.softphone.app.ContactPicker
import cz.dorvezo.softphone.browser.ipc.capability.IPCCapability
import cz.dorvezo.util.FileChooser
import cz.dorvezo.util.Util
import org.json.JSONArray
import org.json.JSONObject

/** "deviceInfo": the platform, OS version, device model and app version. */
class DefaultDeviceInfo(private val context: Context) : IPCCapability {
    override val types = setOf("deviceInfo")

    /**
     * If versionName is null, JSONObject.put removes the key, so appVersion is left out.
     */
    override fun handle(type: String, data: JSONObject, reply: (Any?) -> Unit) = reply(
        JSONObject().put("platform", "Android").put("osVersion", Build.VERSION.RELEASE).put("model", Build.MODEL)
            .put("appVersion", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
    )
}

/** "openUrl" {url}: opens the URL in the app that handles it. */
class DefaultUrlHandling(private val activity: Activity) : IPCCapability {
    override val types = setOf("openUrl")

    /**
     * A message without url throws JSONException.
     */
    override fun handle(type: String, data: JSONObject, reply: (Any?) -> Unit) =
        Util.openUrl(activity, Uri.parse(data.getString("url")))
}

/** "resetApp": wipes the app's data, as a fresh install has it. */
class DefaultAppReset(private val activity: Activity) : IPCCapability {
    override val types = setOf("resetApp")

    override fun handle(type: String, data: JSONObject, reply: (Any?) -> Unit) {
        // The platform kills the app's process once its data is cleared.
        activity.getSystemService(ActivityManager::class.java).clearApplicationUserData()
    }
}

/** "openFile" {url, mimeType}: shows the file in an app that views that type. */
class DefaultOpenFile(private val activity: Activity) : IPCCapability {
    override val types = setOf("openFile")

    override fun handle(type: String, data: JSONObject, reply: (Any?) -> Unit) = activity.startActivity(
        Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(data.getString("url")), data.optString("mimeType", "*/*"))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )
}

/** "selectFiles" {accept, multiple}: the user picks files, which the page gets as data URLs. */
class DefaultSelectFiles(private val activity: Activity, private val fileChooser: FileChooser) : IPCCapability {
    override val types = setOf("selectFiles")

    /**
     * accept is used as the MIME type; multiple defaults to false.
     */
    override fun handle(type: String, data: JSONObject, reply: (Any?) -> Unit) = fileChooser.choose(
        Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(data.optString("accept", "*/*"))
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, data.optBoolean("multiple"))
    ) { uris ->
        val resolver = activity.contentResolver
        // No selection, as on cancel, replies with an empty array. Each file is read whole into
        // memory, e.g. data:image/png;base64,…
        reply(JSONArray(uris.orEmpty().map { uri ->
            val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
            "data:${resolver.getType(uri)};base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        }))
    }
}

/** "selectContact": the user picks a contact, whose number the page gets. */
class DefaultContactSelect(private val contactPicker: ContactPicker) : IPCCapability {
    override val types = setOf("selectContact")

    /**
     * The picked number, or null on cancel, is the reply.
     */
    override fun handle(type: String, data: JSONObject, reply: (Any?) -> Unit) = contactPicker.pickContact(reply)
}
