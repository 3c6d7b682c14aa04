/*
 * Runs the device environment checks when the screen opens and decides whether the app may
 * continue. onCreate gets each check result from ApplicationLogic and stores it in the companion
 * fields, then calls environmentCheck. environmentCheck tests debugging, emulator, hook and tamper
 * in that order, and only the first one that is true is reported. If none is true it opens
 * AuthActivity; otherwise it replaces the spinner with a message that ends in an error code.
 */
package com.velvenor.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.util.Log
import com.velvenor.app.R
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.other.ApplicationLogic
import com.velvenor.app.ui.auth.userPass.AuthActivity

import javax.inject.Inject

class EnvironmentCheckActivity : AppCompatActivity() {

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    /**
     * These companion fields are process-wide state that other classes can read without an
     * instance; each onCreate overwrites them, and they keep their last values until the next run.
     */
    companion object {
        var isDebugging: Boolean = false
        var isEmulator: Boolean = false
        var isHook: Boolean = false
        var isRoot: Boolean = false
        var isTamper: Boolean = false
        var isDebugEnabled: Boolean = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_environment_check)
        val applicationLogic = ApplicationLogic(applicationContext)

        // Each check is a plain call that returns a Boolean, so all of them finish on the main
        // thread before environmentCheck reads the fields.
        isDebugEnabled = applicationLogic.checkIsDebugEnabled()
        isDebugging = applicationLogic.checkIsDebugging()
        isEmulator = applicationLogic.checkIsEmulator()
        isHook = applicationLogic.checkIsHook()
        isRoot = applicationLogic.checkIsRoot()
        isTamper = applicationLogic.checkIsTamper()

        environmentCheck()
    }

    private fun environmentCheck() {
        val tvMessage = findViewById<TextView>(R.id.tv_message)
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        // isAllow starts as true, so a device where no check is true falls through the empty else
        // branch and continues.
        var isAllow = true
        var message = "Unsupported device..\n Please contact administrator"
        // when runs only the first branch that is true, so exactly one code is appended; for
        // example, with both isEmulator and isHook set, the message ends with just "\nError 582".
        when {
            isDebugging -> {
                toast("Debugging")
                Log.e("environmentCheck", "Debugging")
                isAllow = false
                message += "\nError 579"
            }
            isEmulator -> {
                Toast.makeText(applicationContext, "setupEmulator", Toast.LENGTH_LONG).show()
                toast("Emulator")
                Log.e("environmentCheck", "isEmulator")
                isAllow = false
                message += "\nError 582"
            }
            isHook -> {
                toast("Hook")
                Log.e("environmentCheck", "isHook")
                isAllow = false
                message += "\nError 583"
            }

            isTamper -> {
                Toast.makeText(applicationContext, "isTamper", Toast.LENGTH_LONG).show()
                toast("Tamper")
                Log.e("environmentCheck", "isTamper")
                isAllow = false
                message += "\nError 584"
            }
            else -> {
            }
        }

        if (isAllow) {
            getRemoteConfig()
        } else {
            // On a blocked device the progress bar is hidden and the message is shown, and the
            // user stays on this screen.
            tvMessage.text = message
            progressBar.visibility = View.GONE
            tvMessage.visibility = View.VISIBLE

        }
    }

    private fun toast(txt: String) {
    }

    /**
     * Despite its name, this only starts AuthActivity with the application context; nothing is
     * fetched here.
     */
    private fun getRemoteConfig() {
        startActivity(Intent(applicationContext,  AuthActivity::class.java))
    }
}
