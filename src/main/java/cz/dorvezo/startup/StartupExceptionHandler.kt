/*
 * Logs a startup failure with the caller's description and the package name, without rethrowing
 * it.
 */
package cz.dorvezo.startup

import android.content.Context

object StartupExceptionHandler {
    private val LOG = Embryo.createLog(StartupExceptionHandler::class.java)

    @JvmStatic
    fun onStartupException(context: Context, e: StartupException, description: String) {
        LOG.error("$description in ${context.packageName}: %s", e)
    }
}
