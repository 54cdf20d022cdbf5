package cz.dorvezo.commons

/**
 * A handle that releases a registration or resource once; disposing again does nothing.
 */
fun interface Disposable {
    fun dispose()

    companion object {
        // A handle with nothing to release.
        @JvmStatic
        fun disposed(): Disposable = Disposable { }

        @JvmStatic
        fun fromRunnable(runnable: Runnable): Disposable {
            // The flag makes the runnable run at most once, however often dispose is called.
            var disposed = false
            return Disposable {
                if (!disposed) {
                    disposed = true
                    runnable.run()
                }
            }
        }
    }
}
