package cz.dorvezo.softphone.notification.channel

import android.content.Context
import cz.dorvezo.startup.ApplicationServices

class ChannelManager(private val context: Context) : ApplicationServices.Service
