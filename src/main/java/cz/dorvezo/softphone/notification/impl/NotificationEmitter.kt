package cz.dorvezo.softphone.notification.impl

interface NotificationEmitter {
    /** A kind of notification; a new one replaces the shown one of its kind. */
    interface Type {
        /**
         * Used as the NotificationManager id, so it must differ between types.
         */
        val id: Int
    }
}
