/*
 * The softphone GUI's PushTokenChangeNotifier; it declares no members of its own.
 */
package cz.dorvezo.softphone.app

import cz.dorvezo.softphone.push.PushTokenChangeNotifier

class GuiSoftphonePushTokenChangeNotifier : PushTokenChangeNotifier
