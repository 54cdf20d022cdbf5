/*
 * The softphone's PushService; it declares no members of its own.
 */
package cz.dorvezo.softphone.app

import cz.dorvezo.push.PushService

class SoftphonePushService : PushService
