package cz.dorvezo.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose colours its owner sets in code, not through the app theme. */
class NoThemeAppCompatTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
