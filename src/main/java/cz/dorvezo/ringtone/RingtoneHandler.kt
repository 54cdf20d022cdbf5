package cz.dorvezo.ringtone

import android.media.RingtoneManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.Settings
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.data.RingtoneItem
import java.io.File
import java.io.FileNotFoundException

/**
 * Finds ringtones through Android: content URIs by their title in the content resolver, file
 * paths by their name, opened as file descriptors to be played.
 */
class RingtoneHandler private constructor() {
    /** The device's default ringtone; null when Android knows none. */
    fun getDefaultTone(): RingtoneItem? =
        queryRingtone(RingtoneManager.TYPE_RINGTONE, Settings.System.DEFAULT_RINGTONE_URI.toString())

    /**
     * The ringtone that [value] names: [SILENT], a file path, or a content URI that Android knows
     * (a default URI stands for the device's default tone of [type]); null when none is found.
     */
    fun queryRingtone(type: Int, value: String): RingtoneItem? {
        // The stored value itself becomes the title; the null resource makes the item silent.
        if (value == SILENT) return RingtoneItem(value, null)
        // Example: /sdcard/tones/bell.mp3 gives the title bell.mp3. The file is not checked here.
        if (value.startsWith("/")) return RingtoneItem(File(value).name, value)
        var uri = Uri.parse(value)
        // A default URI resolves to the tone set for type; when none is set the result is null.
        if (RingtoneManager.isDefault(uri)) {
            uri = RingtoneManager.getActualDefaultRingtoneUri(AndroidUtil.getContext(), type) ?: return null
        }
        // The title comes from the first row. No row, or a null cursor, gives null.
        return AndroidUtil.getContext().contentResolver
            .query(uri, arrayOf(MediaStore.MediaColumns.TITLE), null, null, null)
            ?.use { if (it.moveToFirst()) RingtoneItem(it.getString(0), uri) else null }
    }

    /** The file at [path] opened for reading; null when it can't be opened. */
    fun getRingtoneFd(path: String): ParcelFileDescriptor? = try {
        // Read-only. The caller owns the descriptor and must close it; a missing or unreadable
        // file gives null instead of an exception.
        ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    } catch (e: FileNotFoundException) {
        null
    }

    companion object {
        /** The stored value of a silent ringtone. */
        const val SILENT = "silent"

        /**
         * One shared instance; it holds no state.
         */
        private val instance = RingtoneHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
