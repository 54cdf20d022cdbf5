/*
 * Unchecked error for startup failures, such as an unregistered or too-early service.
 */
package cz.dorvezo.startup

class StartupException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
