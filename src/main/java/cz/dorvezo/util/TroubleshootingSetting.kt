package cz.dorvezo.util

/**
 * A troubleshooting option that provisioning can switch on.
 */
class TroubleshootingSetting(val name: String)
