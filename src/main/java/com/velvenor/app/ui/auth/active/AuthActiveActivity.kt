/*
 * Shows the activation-code login screen and moves into the app when login succeeds. onCreate
 * picks the phone layout or the TV layout from getDeviceType and records the matching device-type
 * name, which is sent with every login. It subscribes to the view model's uiState before doLogin,
 * so a code saved in preferences is submitted automatically and its result is rendered like a
 * manual one. validation collects the trimmed code, the MAC address and the Android ID and passes
 * them with deviceType to AuthActiveViewModel.login. onLoginResponse switches between the spinner
 * and the input layout, and on Success it opens NewMegaGuideActivity and finishes this screen.
 */
package com.velvenor.app.ui.auth.active

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.DeviceUtils
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.velvenor.app.R
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.home.NewMegaGuideActivity
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.getDeviceType
import com.velvenor.app.utils.toast
import com.velvenor.app.utils.UiStates

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import maes.tech.intentanim.CustomIntent

@AndroidEntryPoint(AppCompatActivity::class)
class AuthActiveActivity : Hilt_AuthActiveActivity(), Player.EventListener, VideoListener {

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    private val viewModel by viewModels<AuthActiveViewModel>()
    /**
     * deviceType is set in onCreate before any login call, so it holds a name from
     * Constants.DeviceTypeName when it is sent.
     */
    var deviceType: String = ""

    /**
     * The immersive flags are applied again each time the activity becomes visible.
     */
    override fun onStart() {
        super.onStart()
        hideSystemUI()
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        // With IMMERSIVE_STICKY the status and navigation bars stay hidden, and a swipe shows them
        // only for a short time.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any device type other than Phone gets the TV layout and the TV name.
        if (getDeviceType(this) == Constants.DeviceType.Phone.value){
            deviceType = Constants.DeviceTypeName.Phone.value
            setContentView(R.layout.activity_auth_active_phone)
        }
        else {
            deviceType = Constants.DeviceTypeName.Tv.value
            setContentView(R.layout.activity_auth_active)

        }

        // LiveData delivers values to this observer only once the activity is at least STARTED, so
        // a state set by the automatic login during onCreate arrives after onStart.
        viewModel.uiState.observe(this) {
            onLoginResponse(it)
        }

        doLogin()
        setUpViews()
    }

    private fun setUpViews() {
        // Focus goes to the code field so the user can type into it at once.
        findViewById<EditText>(R.id.activeEt).requestFocus()

        findViewById<TextView>(R.id.loginTV).setOnClickListener {
            validation()
        }

        this.getCurrentFocus()
        val view = this.currentFocus

        // If some view has focus, the soft keyboard is dismissed for its window; when nothing is
        // focused yet, this step is skipped.
        if (view != null) {
            val inputManager: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }

    }

    private fun doLogin() {
        // Only a non-null, non-empty saved code triggers an automatic submit; otherwise the field
        // stays empty for manual entry.
        if (!preferencesHelper.activeCode.isNullOrEmpty()) {
            findViewById<EditText>(R.id.activeEt).setText(preferencesHelper.activeCode)
            validation()
        }
    }

    private fun validation() {
        // Only a zero-length field is rejected here; a code made only of spaces passes this check
        // and reaches login as an empty string after trim.
        if (findViewById<EditText>(R.id.activeEt).text.isEmpty()) {
            toast(this, resources.getString(R.string.invalid_active_code))
            return
        }
        val activeCode = findViewById<EditText>(R.id.activeEt).text.toString().trim()
        val mac = DeviceUtils.getMacAddress()
        val deviceId = DeviceUtils.getAndroidID()
        viewModel.login(activeCode, mac, deviceId, deviceType)
    }

    private fun onLoginResponse(state: UiStates) {
        // Each state starts from a baseline with the spinner hidden and the input shown; Loading
        // and Success then change it, while Error and NoConnection leave the input visible so the
        // user can retry.
        findViewById<SpinKitView>(R.id.progress).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.loginEtLayout).visibility = View.VISIBLE
        when (state) {
            UiStates.Loading -> {
                findViewById<SpinKitView>(R.id.progress).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.loginEtLayout).visibility = View.GONE
            }
            is UiStates.Success<*> -> {
                findViewById<LinearLayout>(R.id.loginEtLayout).visibility = View.GONE
                startApp()
            }
            is UiStates.Error -> {
                // An Error with a null message shows no toast.
                if (state.message != null) {
                    toast(this, state.message)
                }
            }
            UiStates.NoConnection -> {
                toast(this, resources.getString(R.string.connection_error))

            }
            else -> {
            }
        }
    }

    /**
     * The fade transition is applied after startActivity, and finish removes this screen so Back
     * does not return to it.
     */
    private fun startApp() {
        startActivity(Intent(this, NewMegaGuideActivity::class.java))
        CustomIntent.customType(this, "fadein-to-fadeout")
        finish()

    }


    override fun onDestroy() {
        // The same fade transition is also requested when the activity is destroyed.
        CustomIntent.customType(this, "fadein-to-fadeout")
        super.onDestroy()
    }
}
