package cz.dorvezo.util

import android.Manifest

/**
 * Groups of permissions that a feature needs together.
 */
enum class Permissions(vararg val permissionStrings: String) {
    /**
     * The test adds exactly these to the requested permissions to make Location available.
     */
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
}
