package cz.dorvezo.startup

/**
 * Android 13 may crash the main thread with CannotDeliverBroadcastException when a broadcast
 * cannot reach the app; that one is logged and dropped, every other exception goes on as before.
 */
internal class Api33CannotDeliverBroadcastExceptionHandler private constructor(
    private val previous: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Any class whose name ends this way matches, whatever its package.
        if (throwable.javaClass.name.endsWith("CannotDeliverBroadcastException")) {
            LOG.error("Ignoring %s", throwable)
            return
        }
        // Every other exception goes to the handler that was set before this one.
        previous?.uncaughtException(thread, throwable)
    }

    companion object {
        private val LOG = Embryo.createLog(Api33CannotDeliverBroadcastExceptionHandler::class.java)

        @JvmStatic
        fun attachToThread() {
            // Only the calling thread gets the handler.
            val thread = Thread.currentThread()
            val current = thread.uncaughtExceptionHandler
            // Skips the wrap when this handler is already set, so copies never chain.
            if (current !is Api33CannotDeliverBroadcastExceptionHandler) {
                thread.uncaughtExceptionHandler = Api33CannotDeliverBroadcastExceptionHandler(current)
            }
        }
    }
}
