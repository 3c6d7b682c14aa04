/*
 * Sign-in screen that picks a phone or TV layout, then either fills in stored credentials and
 * submits them at once or waits for the login button. Input goes from the text fields through
 * validation into AuthViewModel.login, along with the Android ID, MAC address and device type
 * name. The activity observes the view model's uiState and toggles the spinner and form for each
 * state, showing a toast on failures. A Success state opens NewMegaGuideActivity with a fade
 * transition and finishes this screen.
 */
package com.velvenor.app.ui.auth.userPass

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.DeviceUtils
import com.github.ybq.android.spinkit.SpinKitView
import com.velvenor.app.R
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.home.NewMegaGuideActivity
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.UiStates
import com.velvenor.app.utils.getDeviceType
import com.velvenor.app.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import maes.tech.intentanim.CustomIntent

@AndroidEntryPoint(AppCompatActivity::class)
class AuthActivity : Hilt_AuthActivity() {
    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    private val viewModel: AuthViewModel by viewModels()
    /**
     * Device type name chosen in onCreate alongside the layout and sent with every login request;
     * it stays empty until onCreate sets it.
     */
    var deviceType = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getDeviceType() == Constants.DeviceType.Phone.value) {
            setContentView(R.layout.activity_auth_phone)
            deviceType = Constants.DeviceTypeName.Phone.value
        } else {
            setContentView(R.layout.activity_auth)
            deviceType = Constants.DeviceTypeName.Tv.value
        }
        // Registered before doLogin so that the states posted by an automatic login are rendered
        // by onLoginResponse.
        viewModel.uiState.observe(this) {
            onLoginResponse(it)
        }
        doLogin()
        setUpViews()
    }

    private fun setUpViews() {
        findViewById<EditText>(R.id.userNameEt).requestFocus()
        findViewById<TextView>(R.id.loginTV).setOnClickListener {
            validation()
        }
    }

    // Signs in automatically when credentials are already stored
    private fun doLogin() {
        // Both the stored user name and password must be non-empty; otherwise the form stays blank
        // for manual entry.
        if (!preferencesHelper.userName.isNullOrEmpty() && !preferencesHelper.password.isNullOrEmpty()) {
            findViewById<EditText>(R.id.userNameEt).setText(preferencesHelper.userName)
            findViewById<EditText>(R.id.passwordEt).setText(preferencesHelper.password)
            validation()
        }
    }

    /**
     * The empty checks look at the raw field text, while the values sent are trimmed; the first
     * empty field stops the call with a toast.
     */
    private fun validation() {
        if (findViewById<EditText>(R.id.userNameEt).text.isEmpty()) {
            toast(this, resources.getString(R.string.invalid_username))
            return
        }
        if (findViewById<EditText>(R.id.passwordEt).text.isEmpty()) {
            toast(this, resources.getString(R.string.invalid_password))
            return
        }
        val userName = findViewById<EditText>(R.id.userNameEt).text.toString().trim()
        val password = findViewById<EditText>(R.id.passwordEt).text.toString().trim()
        val uid = DeviceUtils.getAndroidID()
        val mac = DeviceUtils.getMacAddress()

        viewModel.login(userName, password, mac, uid, deviceType)
    }


    private fun onLoginResponse(states: UiStates) {
        // Every call first hides the spinner and shows the form, so each branch only sets what
        // differs: Loading swaps them, Success hides the form, and Error, NoConnection or anything
        // else keep the form shown for another try.
        findViewById<SpinKitView>(R.id.progress).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.loginEtLayout).visibility = View.VISIBLE
        if (states == UiStates.Loading) {
            findViewById<SpinKitView>(R.id.progress).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.loginEtLayout).visibility = View.GONE
        } else if (states is UiStates.Success<*>) {
            findViewById<LinearLayout>(R.id.loginEtLayout).visibility = View.GONE
            startApp()
        } else if (states is UiStates.Error) {
            // An Error with a null message shows no toast.
            states.message?.let { toast(this, it) }
        } else if (states == UiStates.NoConnection) {
            toast(this, resources.getString(R.string.connection_error))
        } else {
            toast(this, resources.getString(R.string.general_error))
        }

    }

    private fun startApp() {
        startActivity(Intent(this, NewMegaGuideActivity::class.java))
        CustomIntent.customType(this, "fadein-to-fadeout")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        CustomIntent.customType(this, "fadein-to-fadeout")

    }
}
