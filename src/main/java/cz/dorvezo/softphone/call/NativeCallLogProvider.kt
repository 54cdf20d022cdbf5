package cz.dorvezo.softphone.call

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import cz.dorvezo.startup.ApplicationServices

/**
 * The device's native call log; registered only when the app may read it.
 */
class NativeCallLogProvider : ApplicationServices.Service {
    companion object {
        /**
         * Checked on every call, because the user can revoke READ_CALL_LOG at any time.
         */
        @JvmStatic
        fun isAvailable(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
    }
}
