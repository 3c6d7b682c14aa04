/*
 * Hosts SettingsFragment in a bare FrameLayout. On dismiss it reports whether the stored player
 * type differs from the value read when its view was created. The callback is set only through
 * newInstance and is not saved, so a dialog recreated by the system has none and reports nothing.
 */
package com.velvenor.app.ui.newSettings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.velvenor.app.R
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.home.settings.SettingsFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Shows SettingsFragment in a dialog. On dismiss the callback learns whether the player type changed.
 */
@AndroidEntryPoint(DialogFragment::class)
class SettingsDialog : Hilt_SettingsDialog() {

    fun interface SettingsCallback {
        fun onDismissed(changeUi: Boolean)
    }

    @Inject
    lateinit var helper: PreferencesHelper
    private var callback: SettingsCallback? = null
    /**
     * Read in onViewCreated. A view recreated while the dialog is open reads the type again, so
     * only changes made after that point count.
     */
    private var playerType: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.settingsContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerType = helper.playerType
        if (savedInstanceState == null) {
            // Added only on first creation. After recreation the fragment manager restores the
            // existing child, and adding again would stack a second SettingsFragment.
            childFragmentManager.beginTransaction().replace(R.id.settingsContainer, SettingsFragment()).commit()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Not reported while the host closes, e.g. after signing out.
        if (activity?.isFinishing == false) callback?.onDismissed(helper.playerType != playerType)
    }

    companion object {
        @JvmStatic
        fun newInstance(callback: SettingsCallback) = SettingsDialog().apply { this.callback = callback }
    }
}
