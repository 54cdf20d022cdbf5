package cz.dorvezo.util

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * For a fragment that reports to its host: the parent fragment or else the activity, if it
 * implements [parentType].
 */
interface WithParentInterfaceMixin<T : Any> {
    val parentType: KClass<T>

    /**
     * The parent fragment wins over the activity; a non-Fragment implementer fails with
     * ClassCastException.
     */
    fun getParentInterface(): T? = (this as Fragment).let { listOf(it.parentFragment, it.activity) }
        .firstOrNull { parentType.java.isInstance(it) }?.let { parentType.java.cast(it) }
}
