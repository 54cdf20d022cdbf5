package cz.dorvezo.softphone.notification.impl

import cz.dorvezo.notification.GuiNotificationService
import cz.dorvezo.softphone.chime.notification.ChimeNotificationService
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.startup.ApplicationServices

class CommonNotificationServiceImpl : ApplicationServices.ServiceImpl(), SoftphoneNotificationService,
    ChimeNotificationService, GuiNotificationService
