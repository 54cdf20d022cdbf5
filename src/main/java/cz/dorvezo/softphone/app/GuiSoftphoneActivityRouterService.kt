/*
 * The softphone GUI's ActivityRouterService; it declares no members of its own.
 */
package cz.dorvezo.softphone.app

import cz.dorvezo.deeplink.ActivityRouterService

class GuiSoftphoneActivityRouterService : ActivityRouterService
