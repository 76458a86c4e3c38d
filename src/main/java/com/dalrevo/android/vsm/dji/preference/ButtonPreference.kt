/*
 * A Preference whose row, from a custom layout, shows a title, a summary and a button. The
 * button's text, click listener and visibility are kept in fields and copied to the views both
 * when they are bound and whenever a setter runs. A setter called before binding only stores its
 * value, and onBindViewHolder applies it once the views are found.
 */
package com.dalrevo.android.vsm.dji.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.dalrevo.android.vsm.djishared.R

class ButtonPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Preference(context, attrs, defStyleAttr) {

    private var titleTextView: TextView? = null
    private var summaryTextView: TextView? = null
    private var button: Button? = null
    private var buttonText: String? = null
    private var onClickListener: View.OnClickListener? = null
    private var buttonVisibility: Int = View.VISIBLE

    init {
        // This is set in init so that the framework inflates the layout holding the three view ids
        // that onBindViewHolder looks up.
        layoutResource = R.layout.preference_with_button
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        titleTextView = holder.findViewById(R.id.title_text_view) as TextView
        summaryTextView = holder.findViewById(R.id.summary_text_view) as TextView
        button = holder.findViewById(R.id.button) as Button
        setAttributes()
    }

    fun setButtonText(text: String) {
        buttonText = text
        setAttributes()
    }

    fun setOnButtonClickListener(clickListener: View.OnClickListener) {
        onClickListener = clickListener
        setAttributes()
    }

    fun setButtonVisibility(visibility: Int) {
        buttonVisibility = visibility
        setAttributes()
    }

    /**
     * The safe calls make this do nothing until the first bind. Title and summary are read again
     * from the Preference on every call, so the row picks up their latest values.
     */
    private fun setAttributes() {
        titleTextView?.text = title
        summaryTextView?.text = summary
        button?.text = buttonText
        button?.setOnClickListener(onClickListener)
        button?.visibility = buttonVisibility
    }
}
