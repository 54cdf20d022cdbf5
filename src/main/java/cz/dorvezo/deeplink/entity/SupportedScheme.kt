package cz.dorvezo.deeplink.entity

/** URL schemes whose links the app handles itself. */
enum class SupportedScheme(val scheme: String) {
    App("app");

    /** What a deeplink asks of the app. */
    enum class Type { Command }

    companion object {
        /**
         * Exact, case-sensitive match; a null or unknown scheme gives null.
         */
        fun from(scheme: String?) = values().firstOrNull { it.scheme == scheme }
    }
}
