/*
 * Sets up the process in Application.onCreate. It records itself and the blastocyst in companion
 * fields for static access and initialises the SDK. It then hooks activity creation so each
 * activity's desired startup state is required before the activity is created. The blastocyst is
 * told of initialisation last, after the hook is in place.
 */
package cz.dorvezo.startup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cz.dorvezo.ali.Log
import cz.dorvezo.libsoftphone.support.SDKServices

/**
 * The Application: starts the SDK and the startup blastocyst, and raises the lifecycle to the
 * state each activity needs before it is created.
 */
class Embryo : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so getApplicationCtx already works in the calls below.
        instance = this
        SDKServices.init(this)
        val blastocyst = ApplicationBlastocyst(this)
        startupHandler = blastocyst
        registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            // Runs before the activity's onCreate. A null from the scanner means no upgrade is
            // required.
            override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
                ActivityScanner.getDesiredActivityStartupLifecycleState(activity.javaClass)?.let {
                    blastocyst.requireLifecycleUpgrade(it, activity.componentName)
                }
            }
        })
        blastocyst.onEmbryoInitialized(this)
    }

    companion object {
        private lateinit var instance: Embryo
        /**
         * lateinit, so reading either field before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var startupHandler: ApplicationBlastocyst

        @JvmStatic
        fun getApplicationCtx(): Application = instance

        @JvmStatic
        fun getStartupHandler(): ApplicationBlastocyst = startupHandler

        @JvmStatic
        fun <T> getService(type: Class<T>): T = startupHandler.applicationServices.getService(type)

        @JvmStatic
        fun createLog(type: Class<*>): Log = Log(type)
    }
}
