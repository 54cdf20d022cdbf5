package cz.dorvezo.softphone.app

import android.os.Parcel
import android.os.Parcelable

/** The main screen's tabs: each with the tag the tab-order settings name it by and its place in the default order. */
enum class Tab(@JvmField val tag: String, order: Int) : Parcelable {
    /**
     * order is 1-based. Settings name tabs by tag, not by constant name.
     */
    KEYPAD("keypad", 1),
    HISTORY("history", 2),
    CONTACTS("contacts", 3),
    MESSAGES("messages", 4),
    BROWSER("browser", 5),
    LINKUP_MESSAGING("linkup", 6),
    CONFERENCING("conferencing", 7);

    class DefaultOrderPolicy(@JvmField val order: Int)

    @JvmField
    val defaultOrderPolicy = DefaultOrderPolicy(order)

    override fun describeContents() = 0

    /**
     * Written by constant name, not tag, so renaming a constant breaks reading parcels written
     * before.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        /** The tab with this tag, or null for an unknown tag. */
        @JvmStatic
        fun from(tag: String?) = entries.firstOrNull { it.tag == tag }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Tab> {
            // valueOf throws for a name that no constant has.
            override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<Tab>(size)
        }
    }
}
