/*
 * Wraps a context so its resources use a chosen language and that language's text direction.
 */
package com.velvenor.app.utils

import android.content.Context
import android.content.ContextWrapper
import java.util.Locale

class MyContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        /** A context whose configuration uses the given language (unchanged when null or empty). */
        @JvmStatic
        fun wrap(context: Context, language: String?): ContextWrapper {
            if (language.isNullOrEmpty()) return MyContextWrapper(context)
            val locale = Locale(language)
            // This also changes the default locale for the whole process, not just for the
            // returned context.
            Locale.setDefault(locale)
            val config = context.resources.configuration
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            return MyContextWrapper(context.createConfigurationContext(config))
        }
    }
}
