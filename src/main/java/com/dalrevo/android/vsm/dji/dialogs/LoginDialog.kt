/*
 * Shows a login form inflated from a layout. Submit hides the previous error and passes the typed
 * login, password and save choice to the registered listener, while cancel closes the dialog. The
 * owner sets the checkbox visibility and the listener before the view is created. It calls
 * showError to put the message of a refused login back into the form, which is still open.
 */
package com.dalrevo.android.vsm.dji.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dalrevo.android.vsm.djishared.R

/**
 * Asks for the login and password of the ground station's server. It stays open after a submit,
 * so a refused login can be shown in it; the owner dismisses it.
 */
class LoginDialog : DialogFragment() {

    interface OnSubmitListener {
        fun onSubmit(login: String, password: String, save: Boolean)
    }

    /**
     * This is read in onViewCreated, so it only takes effect if it is set before the dialog's view
     * is created.
     */
    private var showSaveCheckBox = true
    /**
     * This is not kept when the fragment is re-created. With no listener, submit only hides the
     * error.
     */
    private var onSubmitListener: OnSubmitListener? = null

    fun setShowSaveCheckBox(show: Boolean) {
        showSaveCheckBox = show
    }

    fun setOnSubmitListener(listener: OnSubmitListener) {
        onSubmitListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setTitle(R.string.login_dialog_title)
        return inflater.inflate(R.layout.dialog_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val saveCheckBox = view.findViewById<CheckBox>(R.id.login_save_credentials)
        // GONE, rather than INVISIBLE, also frees the checkbox's space in the layout.
        saveCheckBox.visibility = if (showSaveCheckBox) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.login_cancel).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.login_submit).setOnClickListener {
            view.findViewById<TextView>(R.id.login_error).visibility = View.GONE
            // The save flag is false whenever the checkbox is hidden, even if it is checked.
            onSubmitListener?.onSubmit(
                view.findViewById<EditText>(R.id.login_user).text.toString(),
                view.findViewById<EditText>(R.id.login_password).text.toString(),
                showSaveCheckBox && saveCheckBox.isChecked
            )
        }
    }

    fun showError(error: String) {
        // Returns silently when the view has not been created yet or is already destroyed.
        val errorView = view?.findViewById<TextView>(R.id.login_error) ?: return
        errorView.text = error
        errorView.visibility = View.VISIBLE
    }
}
