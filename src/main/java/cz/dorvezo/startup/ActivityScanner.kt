/*
 * Checks in debug builds that every activity declared for the app's package has a startup
 * lifecycle State. Each declared component is loaded as an Activity class, and classes that cannot
 * be loaded are skipped. An activity passes if it carries ActivityNeedsStartupState, matches the
 * injected-library name table, or is MainActivity. The remaining ones are reported together in one
 * StartupException. The same annotation-then-table lookup also answers which State an activity
 * class needs.
 */
package cz.dorvezo.startup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import cz.dorvezo.startup.StartupLifecycle.State

internal object ActivityScanner {
    /**
     * Each pattern must match the whole class name. For example,
     * com.google.android.gms.ads.AdActivity maps to Morula, while a name that only contains that
     * prefix further inside does not match.
     */
    private val injectedActivitiesStartup: Map<Regex, State> = mapOf(
        Regex("com\\.google\\.android\\.gms\\..*") to State.Morula,
        Regex("com\\.android\\.billingclient\\..*") to State.Morula,
        Regex("com\\.jakewharton\\.processphoenix\\.ProcessPhoenix") to State.Morula,
    )

    /**
     * All activities declared by this app's own package, read from the package info.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun listAllActivities(context: Context): List<ComponentName> =
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_ACTIVITIES
        ).activities
            .asSequence()
            .filter { it.packageName == context.packageName } // Skip activities injected by libraries
            .map { ComponentName(it.packageName, it.name) }
            .toList()

    /**
     * Gives null when the class loader is null, when the class is missing, or when the class is
     * not an Activity. The caller then drops that entry instead of failing.
     */
    private fun getActivityClass(
        context: Context,
        componentName: ComponentName
    ): Class<out Activity>? =
        try {
            context.classLoader?.loadClass(componentName.className)?.asSubclass(Activity::class.java)
        } catch (e: ClassCastException) {
            null
        } catch (e: ClassNotFoundException) {
            null
        }

    @JvmStatic
    fun assertAllActivitiesAreMarked(context: Context) {
        if (!BuildConfig.DEBUG) {
            // This is just a dev-time check.
            return
        }

        val badActivities = listAllActivities(context)
            .mapNotNull { componentName ->
                getActivityClass(context, componentName)
                    // Classes that cannot be loaded are skipped.
                    ?.let { Pair(componentName, it) }
            }
            .filter { (componentName, activityClass) ->
                when {
                    // The order of the checks does not matter here: any one of the three
                    // exemptions removes the activity from the bad list.
                    activityClass.getAnnotation(ActivityNeedsStartupState::class.java) != null -> false
                    getInjectedActivityStartupLifecycleState(activityClass) != null -> false
                    activityClass == MainActivity::class.java -> false
                    else -> true
                }
            }
            .map { (componentName, _) ->
                componentName
            }

        if (badActivities.isNotEmpty()) {
            // Every offender is listed in the message, one class name per line after the header
            // line.
            throw StartupException(
                "Bad activities without explicit lifecycle state - mark them with ActivityNeedsStartupState annotation\n"
                        + badActivities.joinToString(separator = "\n") { it.className }
            )
        }
    }

    @JvmStatic
    fun getDesiredActivityStartupLifecycleState(
        activityClass: Class<out Activity>
    ): State? {
        // An annotation takes precedence over the name table; null means neither one supplies a
        // State.
        return activityClass.getAnnotation(ActivityNeedsStartupState::class.java)?.value
            ?: getInjectedActivityStartupLifecycleState(activityClass)
    }

    private fun getInjectedActivityStartupLifecycleState(activityClass: Class<out Activity>): State? {
        val activityClassName = activityClass.name
        // find walks the entries in declaration order, so the first matching pattern decides the
        // State.
        return injectedActivitiesStartup.entries.find { (regex, _) ->
            activityClassName.matches(regex)
        }?.value
    }
}
