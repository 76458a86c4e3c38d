/*
 * Image view acting as a two-state toggle: each click flips isButtonOn, and every change to
 * isButtonOn swaps between the on and off drawables read from styled attributes. When a
 * state-changing listener is set, the click disables the view and hands the new state to the
 * listener. If the listener returns a future, the view is re-enabled on the UI thread once that
 * future completes, and the flip is reverted if the future fails or yields false.
 */
package com.dalrevo.android.shared.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.dalrevo.android.shared.R
import java8.util.concurrent.CompletableFuture

class ImageToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AppCompatImageView(context, attrs, defStyleAttr) {
    var isButtonOn: Boolean = false
        set(value) {
            field = value
            // Redraws on every assignment, including the revert made after the listener's future
            // completes.
            apply()
        }

    var imageStateOn: Drawable? = null
    var imageStateOff: Drawable? = null
    private var onStateChangingListener: ((View, Boolean) -> CompletableFuture<Boolean>?)? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageToggleButton, 0, 0)
        this.imageStateOn = typedArray.getDrawable(R.styleable.ImageToggleButton_drawable_on)
        this.imageStateOff = typedArray.getDrawable(R.styleable.ImageToggleButton_drawable_off)

        apply()

        // Recycled only after both drawables are read, because a recycled TypedArray must not be
        // read again.
        typedArray.recycle()

        setOnClickListener { view ->
            onViewClicked(view)
        }
    }

    fun setOnStateChangingListener(listener: ((View, Boolean) -> CompletableFuture<Boolean>?)?) {
        onStateChangingListener = listener
    }

    // Clicks always toggle the state; the supplied listener is ignored.
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener { view ->
            onViewClicked(view)
        }
    }

    private fun onViewClicked(view: View) {
        isButtonOn = !isButtonOn
        isEnabled = false
        onStateChangingListener?.let {
            val finishFuture = it.invoke(view, isButtonOn)
            finishFuture?.whenComplete { isSuccess, throwable ->
                post {
                    // A thrown error or a false result undoes the optimistic toggle, and the
                    // setter redraws the previous image.
                    if (null != throwable || !isSuccess)
                        isButtonOn = !isButtonOn
                    isEnabled = true
                }
            }
        }
    }

    private fun apply() {
        if (isButtonOn) {
            setImageDrawable(this.imageStateOn)
        } else {
            setImageDrawable(this.imageStateOff)
        }
    }
}
