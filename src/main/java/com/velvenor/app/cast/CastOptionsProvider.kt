/*
 * Builds the Cast framework configuration: the receiver application id comes from the app_id
 * string resource, and media sessions use ExpandedControlsActivity as their full-screen
 * controller.
 */
package com.velvenor.app.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.velvenor.app.R

/** Named in the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data; CastContext reads it on first use. */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions = CastOptions.Builder()
        .setReceiverApplicationId(context.getString(R.string.app_id))
        .setCastMediaOptions(
            CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name).build()
        ).build()

    /**
     * Null adds no session providers beyond the framework's own Cast sessions.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
