package cz.dorvezo.network

import cz.dorvezo.startup.ApplicationServices

class NetworkService : ApplicationServices.ServiceImpl()
