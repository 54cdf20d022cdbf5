package cz.dorvezo.softphone.notification

import cz.dorvezo.startup.ApplicationServices

interface SoftphoneNotificationService : ApplicationServices.Service
