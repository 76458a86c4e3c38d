/*
 * Text view subclass that offers the usual three view constructors and adds no behaviour of its
 * own.
 */
package com.dalrevo.android.shared.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TransparentButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr)
