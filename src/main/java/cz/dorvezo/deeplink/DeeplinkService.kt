package cz.dorvezo.deeplink

import cz.dorvezo.startup.ApplicationServices

class DeeplinkService : ApplicationServices.Service
