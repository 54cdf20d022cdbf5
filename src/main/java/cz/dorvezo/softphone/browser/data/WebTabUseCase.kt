package cz.dorvezo.softphone.browser.data

/** What a web tab shows: the provisioned custom tab or the Linkup messaging UI. */
enum class WebTabUseCase { Custom, LinkupMessaging }
