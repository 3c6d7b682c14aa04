/*
 * Exposes each saved app setting as a typed property backed by one SharedPreferences file, so
 * callers read and assign settings like fields. Each getter supplies its own default for a missing
 * key, and each setter opens an editor, writes one key and applies it. The key names live in the
 * companion object, and clear() wipes a chosen subset of them in one edit.
 */
package com.velvenor.app.data.storage.local

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance per app. Every property reads and writes the private "VelveNor" preferences file
 * directly, so nothing is cached here. apply() updates the in-memory values at once and writes to
 * disk in the background.
 */
@Singleton
class PreferencesHelper @Inject constructor(@ApplicationContext val context: Context) {
    /**
     * Declared var, so assigning another SharedPreferences object redirects every property and
     * clear() to it. It is created from the application context, which outlives any activity.
     */
    var sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)

    /**
     * Assigning null removes the key, because SharedPreferences treats a null putString as remove,
     * so the next read returns "en" again.
     */
    var language: String?
        get() = sharedPreferences.getString(LANGUAGE, "en")
        set(value) = sharedPreferences.edit().putString(LANGUAGE, value).apply()


    /**
     * The nullable type lets callers assign null, which removes the key, so reads then return the
     * empty default.
     */
    var activeCode: String?
        get() = sharedPreferences.getString(ACTIVE_CODE, "")
        set(value) = sharedPreferences.edit().putString(ACTIVE_CODE, value).apply()

    var validationText: String?
        get() = sharedPreferences.getString(VALIDATION, "")
        set(value) = sharedPreferences.edit().putString(VALIDATION, value).apply()


    var userName: String?
        get() = sharedPreferences.getString(USER_NAME, "")
        set(value) = sharedPreferences.edit().putString(USER_NAME, value).apply()

    var password: String?
        get() = sharedPreferences.getString(PASSWORD, "")
        set(value) = sharedPreferences.edit().putString(PASSWORD, value).apply()

    /**
     * The !! cannot throw: a missing key yields the non-null default, and the non-null setter
     * never stores null.
     */
    var url: String
        get() = sharedPreferences.getString(URL, "https://www.google.com/")!!
        set(value) = sharedPreferences.edit().putString(URL, value).apply()

    var autoPlay: Boolean
        get() = sharedPreferences.getBoolean(AUTO_PLAY, true)
        set(value) = sharedPreferences.edit().putBoolean(AUTO_PLAY, value).apply()

    // The setter stores the base url; the getter appends the player API path to it
    var playerApi: String
        get() = "${sharedPreferences.getString(URL, "https://www.google.com/")}/player_api.php"
        set(value) = sharedPreferences.edit().putString(URL, value).apply()


    /**
     * Reads 28 until a size is stored, and any Int is accepted with no range check.
     */
    var subtitleFontSize: Int
        get() = sharedPreferences.getInt(SUBTITLE_SIZE, 28)
        set(value) = sharedPreferences.edit().putInt(SUBTITLE_SIZE, value).apply()

    var epgHours: Int
        get() = sharedPreferences.getInt(EPG_HOURS, 0)
        set(value) = sharedPreferences.edit().putInt(EPG_HOURS, value).apply()

    /**
     * Unlike the other string settings, this one has a non-empty default, "0000", which is
     * returned whenever the key is absent, including right after clear().
     */
    var categoryPassword: String?
        get() = sharedPreferences.getString(CATEGORYPASSWORD, "0000")
        set(value) = sharedPreferences.edit().putString(CATEGORYPASSWORD, value).apply()

    var  expireDate: String?
    get() = sharedPreferences.getString(ExpireDate, "")
    set(value) = sharedPreferences.edit().putString(ExpireDate, value).apply()

    /**
     * Nullable only in type: getInt returns a primitive, so reads give -1 when unset and never
     * null. Assigning null throws NullPointerException at value!! before anything is written, and
     * playerType and liveViewType behave the same way.
     */
    var channelId: Int?
        get() = sharedPreferences.getInt(ChannelID, -1)
        set(value) {
            sharedPreferences.edit().let { prefsEditor ->
                prefsEditor.putInt(ChannelID, value!!).apply()
            }

        }
    /**
     * The elvis fallback repeats the default so the property can be non-null, and an unset key
     * reads as "-2".
     */
    var categoryId: String
        get() = sharedPreferences.getString(CategoryId, "-2")?: "-2"
        set(value) = sharedPreferences.edit().putString(CategoryId, value).apply()

    /**
     * This is the only setting whose default is null, so callers must handle a missing zone.
     * Assigning null throws at value!! instead of removing the key.
     */
    var timeZone: String?
        get() = sharedPreferences.getString(TIME_ZONE, null)
        set(value) {
            sharedPreferences.edit().let {
                it.putString(TIME_ZONE, value!!).apply()
            }
        }

    var liveViewType: Int?
        get() = sharedPreferences.getInt(LIVE_VIEW_TYPE, 1)
        set(value) {
            sharedPreferences.edit().let {
                it.putInt(LIVE_VIEW_TYPE, value!!).apply()
            }
        }


    var EPG: Boolean
        get() = sharedPreferences.getBoolean(EPG_KEY_SHOW_EPG, true)
        set(value) {
            sharedPreferences.edit().putBoolean(EPG_KEY_SHOW_EPG, value).apply()
        }

    /**
     * The X and Y positions are two independent keys, each defaulting to 0f, so writing one leaves
     * the other unchanged.
     */
    var draggableViewRowX: Float?
        get() = sharedPreferences.getFloat(DRAGGABLE_VIEW_ROW_X, 0f)
        set(value) {
            sharedPreferences.edit().let {
                it.putFloat(DRAGGABLE_VIEW_ROW_X, value!!).apply()
            }
        }
    var draggableViewRowY: Float?
        get() = sharedPreferences.getFloat(DRAGGABLE_VIEW_ROW_Y, 0f)
        set(value) {
            sharedPreferences.edit().let {
                it.putFloat(DRAGGABLE_VIEW_ROW_Y, value!!).apply()
            }
        }
    var playerType: Int?
        get() = sharedPreferences.getInt(PlayerType, 1)
        set(value) {
            sharedPreferences.edit().let { prefsEditor ->
                prefsEditor.putInt(PlayerType, value!!).apply()
            }
        }

    var reboot: Int
        get() = sharedPreferences.getInt(REBOOT, 0)
        set(value) = sharedPreferences.edit().putInt(REBOOT, value).apply()

    /**
     * Backed by the key held in withAnimation, with a default of true.
     */
    var liteApp: Boolean
        get() = sharedPreferences.getBoolean(withAnimation, true)
        set(value) = sharedPreferences.edit().putBoolean(withAnimation, value).apply()
    /**
     * All removals share one editor, so the single apply() commits them together. Keys not listed
     * here, such as the time zone, channel and category ids, view positions, player type, EPG
     * settings and reboot, keep their values. The removed ones fall back to their getter defaults,
     * so language reads "en" and subtitleFontSize reads 28.
     */
    fun clear() {

        // The last entry removed is the one keyed by the stored active code value
        sharedPreferences.edit()
            .remove(ACTIVE_CODE)
            .remove(USER_NAME)
            .remove(PASSWORD)
            .remove(LANGUAGE)
            .remove(URL)
            .remove(AUTO_PLAY)
            .remove(SUBTITLE_SIZE)
            .remove(CATEGORYPASSWORD)
            .remove(ExpireDate)
            .remove(activeCode)
            .apply()

    }

    /**
     * Renaming any of these strings leaves data already saved under the old key unread. VALIDATION
     * is the only public key, so code outside this class can refer to it.
     */
    companion object {
        private const val SHARED_NAME = "VelveNor"
        private const val LANGUAGE = "LANGUAGE"
        private const val URL = "Url"
        private const val ACTIVE_CODE = "activeCode"
        public const val VALIDATION = "validationText"
        private const val USER_NAME = "userName"
        private const val PASSWORD = "password"
        private const val AUTO_PLAY = "auto_play"
        private const val ExpireDate = "ExpireDate"
        private const val SUBTITLE_SIZE = "SubtitleFontSize"
        private const val EPG_HOURS = "EPG_HOURS"
        private const val CATEGORYPASSWORD = "categoryPassword"
        private const val ChannelID = "ChannelID"
        private const val CategoryId = "CategoryId"
        private const val TIME_ZONE = "time_zone"
        private const val LIVE_VIEW_TYPE = "live view type2"
        private const val EPG_KEY_SHOW_EPG = "KEY_EPG2"
        private const val DRAGGABLE_VIEW_ROW_X = "rowX"
        private const val DRAGGABLE_VIEW_ROW_Y = "rowY"
        private const val PlayerType = "PlayerType"
        private const val REBOOT = "reboot"
        private const val withAnimation = "Animation"
    }
}
