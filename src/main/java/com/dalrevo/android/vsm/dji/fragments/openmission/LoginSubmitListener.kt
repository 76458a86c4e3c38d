package com.dalrevo.android.vsm.dji.fragments.openmission

import com.dalrevo.android.vsm.dji.dialogs.LoginDialog
import com.dalrevo.android.vsm.djishared.R

/**
 * Keeps the credential entered in the login dialog and loads the server's missions with it; the
 * dialog stays open until they come.
 */
class LoginSubmitListener(
    private val loginDialog: LoginDialog,
    private val fragment: MissionsFragment
) : LoginDialog.OnSubmitListener {

    override fun onSubmit(login: String, password: String, save: Boolean) {
        // A blank login or an empty password is refused in the dialog. The password is not
        // trimmed, so spaces count.
        if (login.isBlank() || password.isEmpty()) {
            loginDialog.showError(fragment.getString(R.string.login_dialog_empty_error))
            return
        }
        // Without a connected service the submit is dropped and the dialog stays open.
        val service = fragment.appMainService ?: return
        service.authCredential.saveCredential(fragment, MissionsFragment.RC_SAVE, login, password, save)
        fragment.loadActualMissions()
    }
}
