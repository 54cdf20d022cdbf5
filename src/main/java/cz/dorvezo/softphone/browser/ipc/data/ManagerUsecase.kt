package cz.dorvezo.softphone.browser.ipc.data

/** The web app that the IPC talks with. */
enum class ManagerUsecase { Custom, Linkup }
