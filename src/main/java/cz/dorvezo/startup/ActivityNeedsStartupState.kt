package cz.dorvezo.startup

/**
 * The startup state that must be reached before the marked activity is created.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ActivityNeedsStartupState(val value: StartupLifecycle.State)
