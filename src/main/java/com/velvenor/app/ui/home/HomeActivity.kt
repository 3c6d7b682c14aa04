package com.velvenor.app.ui.home

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.auth.userPass.AuthActivity

/**
 * Base of the screens that show the settings, so SettingsFragment can log out through it.
 */
open class HomeActivity : AppCompatActivity() {

    // Clears the stored login and opens the login screen as the only task.
    fun signOut() {
        PreferencesHelper(applicationContext).clear()
        startActivity(
            Intent(this, AuthActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }
}
