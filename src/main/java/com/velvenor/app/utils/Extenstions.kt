/*
 * Small helpers for screens. They detect a television UI as a DeviceType number and show short or
 * long toasts. They also scale a view on focus, build fresh English date and time formatters, and
 * check whether Cast can start. The JvmName pairs let Java call both the plain and the extension
 * forms under distinct names.
 */
package com.velvenor.app.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.Toast
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.text.SimpleDateFormat
import java.util.Locale

/** Constants.DeviceType value: Tv on a television UI, otherwise Phone. */
fun getDeviceType(context: Context): Int {
    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
    return if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION)
        // A missing UiModeManager counts as Phone.
        Constants.DeviceType.Tv.value else Constants.DeviceType.Phone.value
}

@JvmName("getDeviceTypeOf")
fun Context.getDeviceType(): Int = getDeviceType(this)

fun toast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

fun showToast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_LONG).show()

/** Enlarges the view while it has focus and reports each focus change. */
fun setFocusBackground(context: Context, view: View, onFocus: (Boolean) -> Unit) {
    view.setOnFocusChangeListener { v, hasFocus ->
        val scale = if (hasFocus) 1.08f else 1f
        // The view grows to 108% over 150 ms when it gains focus and shrinks back to full size
        // when it loses it.
        v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        onFocus(hasFocus)
    }
}

@JvmName("setFocusBackgroundOf")
fun Context.setFocusBackground(view: View, onFocus: (Boolean) -> Unit) = setFocusBackground(this, view, onFocus)

/**
 * Each call builds a new formatter, so callers never share one. A time renders as "03:07 PM".
 */
fun getTimeFormat() = SimpleDateFormat("hh:mm a", Locale.ENGLISH)

fun getDateFormat() = SimpleDateFormat("EEEE, d MMMM yyyy", Locale.ENGLISH)

/** True only when Google Play services are usable and the Cast framework starts. */
fun isCastApiAvailable(context: Context): Boolean = try {
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS &&
            CastContext.getSharedInstance(context) != null
} catch (e: Throwable) {
    false
}
