/*
 * Writes the log lines into a file under the cache directory and exposes it through a
 * FileProvider. It then opens a chooser to send that file along with the extra attachments. The
 * second function builds a timestamped file name for it.
 */
package cz.dorvezo.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shares [logs] as the file [fileName], together with [attachments], through the share sheet. */
fun shareDeviceLog(logs: Array<String>, context: Context, fileName: String, attachments: List<Uri>) {
    val file = File(context.cacheDir, "logs/$fileName")
    // The !! holds because the file always sits under cacheDir/logs.
    file.parentFile!!.mkdirs()
    file.writeText(logs.joinToString("\n"))
    // The authority must match a provider declared as the package name plus ".logs", or
    // getUriForFile throws IllegalArgumentException.
    val uris = ArrayList(attachments + FileProvider.getUriForFile(context, "${context.packageName}.logs", file))
    val send = Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, fileName))
}

/**
 * Gives the prefix, an underscore, the local time as yyyyMMdd_HHmmss, and ".log". Locale.US keeps
 * the digits ASCII.
 */
fun generateDeviceLogDefaultFileName(prefix: String) =
    "${prefix}_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.log"
