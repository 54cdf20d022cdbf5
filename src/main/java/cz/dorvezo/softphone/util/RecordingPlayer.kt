/*
 * Registered as an application service; it declares no members.
 */
package cz.dorvezo.softphone.util

import cz.dorvezo.startup.ApplicationServices

class RecordingPlayer : ApplicationServices.Service
