package cz.dorvezo.softphone.call

import cz.dorvezo.startup.ApplicationServices

class GuiCallHandler : ApplicationServices.ServiceImpl()
