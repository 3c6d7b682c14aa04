/*
 * Settings screen for the home activity: it picks a phone or TV layout once, then offers dialogs
 * that check or change the category password, choose a player, show account and device details,
 * and list recorded videos. onCreateView sets deviceType, and every later step reads it to choose
 * layouts, dialog widths and D-pad focus, so it must run before onViewCreated. onViewCreated then
 * seeds the stored password, caches the credentials and MAC address, and wires each row's click
 * handler. Settings are read from and written to the injected PreferencesHelper. The recordings
 * list is handed to AdapterRecords, which calls back into this fragment to start playback.
 */
package com.velvenor.app.ui.home.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import com.blankj.utilcode.util.DeviceUtils

import com.velvenor.app.R
import com.velvenor.app.data.model.RecordedVideos
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.home.HomeActivity
import com.velvenor.app.ui.lockCategories.LockCategoriesActivity
import com.velvenor.app.ui.player.PlayerExo
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.getDeviceType

import dagger.hilt.android.AndroidEntryPoint

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

/**
 * Hilt injects helper when the fragment attaches, so no method here may touch helper before then;
 * the class also serves as the recordings adapter's callback.
 */
@AndroidEntryPoint(Fragment::class)
class SettingsFragment : Hilt_SettingsFragment(), AdapterRecords.RecordsCallback {
    /**
     * Replaced with a new adapter each time the recordings dialog opens.
     */
    private var adapterRecords: AdapterRecords? = null
    /**
     * Null until onCreateView runs, then MOBILE or TV; dialogs only test for one value, so
     * anything other than MOBILE gets the TV variant.
     */
    private var deviceType: String? = null

    @Inject
    lateinit var helper: PreferencesHelper
    /**
     * Snapshot taken in setDefaultPass; the help dialog shows these cached values, so preference
     * changes appear only after the view is created again.
     */
    private var userName: String? = null
    private var password: String? = null
    private var mac: String? = null
    /**
     * Any device type other than the phone value is treated as TV, so both the layout and
     * deviceType come from this single check.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View

        if (getDeviceType(requireActivity()) == Constants.DeviceType.Phone.value) {
            deviceType = MOBILE
            view = inflater.inflate(R.layout.settings_fragment_phone,container,false)
        } else {
            deviceType = TV
            view = inflater.inflate(R.layout.settings_fragment,container,false)
        }

        // Binds annotated views to this fragment; the handlers below still look their views up
        // with findViewById.
        ButterKnife.bind(this,view)


        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    /**
     * setDefaultPass must run before any dialog can open so the lock check has a password to
     * compare, and requestFocus relies on deviceType already set in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaultPass()
        requestFocus()
        onViewClicks()
    }

    /**
     * Tries the store app's market: URI first; only when no activity handles it does the
     * ActivityNotFoundException branch open the store's web page for the same package.
     */
    private fun updateApp() {
        val appPackageName = requireActivity().packageName // getPackageName() from Context or Activity object
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }


    /**
     * Every row is looked up from the inflated layout, so both phone and TV layouts must contain
     * all seven ids or findViewById fails.
     */
    private fun onViewClicks() {
        requireView().findViewById<TextView>(R.id.tv_change_pass).setOnClickListener { openChangePasswordDialog() }
        requireView().findViewById<TextView>(R.id.tv_update).setOnClickListener { updateApp() }
        requireView().findViewById<TextView>(R.id.tv_lock_category).setOnClickListener { openPasswordDialog() }
        requireView().findViewById<TextView>(R.id.tv_recordedVideos).setOnClickListener { openRecordedDialog() }
        // When the fragment is detached, activity is null and the safe call skips signOut.
        requireView().findViewById<TextView>(R.id.tv_logOut).setOnClickListener {
            (activity as HomeActivity?)?.signOut()
        }
        requireView().findViewById<TextView>(R.id.tv_change_player).setOnClickListener { openChangePlayerDialog() }
        requireView().findViewById<TextView>(R.id.tv_help).setOnClickListener { showUserInfo() }
    }

    /**
     * Writes the "0000" default only when no category password is stored, so a changed password is
     * never overwritten.
     */
    private fun setDefaultPass() {
        if (helper.categoryPassword == null) {
            helper.categoryPassword = "0000"
        }
        userName = helper.userName
        password = helper.password
        mac = DeviceUtils.getMacAddress()
    }

    /**
     * Only TV gets an initial focus target; post defers requestFocus until the view has been laid
     * out and can take focus.
     */
    private fun requestFocus() {
        if (deviceType == TV) {
            requireView().findViewById<View>(R.id.tv_help).post { requireView().findViewById<View>(R.id.tv_help).requestFocus() }
        }
    }

    /**
     * Reuses the change-password layout but shows only its old-password field, because this dialog
     * does not make the new and confirm fields visible.
     */
    private fun openPasswordDialog() {
        val view: View
        val layoutInflater = LayoutInflater.from(requireActivity())
        if (deviceType == MOBILE) {
            view = layoutInflater.inflate(R.layout.dialog_change_pass_phone, null)
        } else {
            view = layoutInflater.inflate(R.layout.dialog_change_pass_tv, null)
        }
        val dialog = AlertDialog.Builder(requireActivity()).setView(view).create()
        // Setup runs in the show listener because the dialog window exists only once it is shown,
        // and setLayout needs that window.
        dialog.setOnShowListener {
            val et_passOld: EditText = view.findViewById(R.id.et_pass)
            val tv_cancel: TextView = view.findViewById(R.id.tv_close)
            val tv_ok: TextView = view.findViewById(R.id.tv_ok)
            et_passOld.requestFocus()
            if (deviceType == MOBILE) {
            } else {
                // TV dialogs get a fixed 450 dp width, and the buttons are made focusable so a
                // remote's D-pad can reach them.
                dialog.window!!.setLayout(
                    dpToPx(450),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                tv_cancel.setFocusable(true)
                tv_cancel.setFocusableInTouchMode(true)
                tv_ok.setFocusable(true)
                tv_ok.setFocusableInTouchMode(true)
            }
            tv_ok.setOnClickListener {
                var isConfirm = false
                // Checks run in order and only the first failure is reported: an empty field, then
                // 1 or 2 characters, then a mismatch; with "0000" stored, "12" fails on length and
                // "1234" fails the comparison.
                if (et_passOld.text.length == 0) {
                    et_passOld.setError("please write password")
                    Toast.makeText(requireActivity(), "please write password", Toast.LENGTH_SHORT)
                        .show()
                } else if (et_passOld.text.length < 3) {
                    et_passOld.setError("please write password")
                    Toast.makeText(requireActivity(), "please write password", Toast.LENGTH_SHORT)
                        .show()
                } else if (!helper.categoryPassword.equals(et_passOld.text.toString())) {
                    et_passOld.setError("wrong password")
                    Toast.makeText(requireActivity(), "wrong password", Toast.LENGTH_SHORT).show()
                } else {
                    isConfirm = true
                }
                // The lock-categories screen opens only after every check passes, and the dialog
                // stays open after any failure.
                if (isConfirm) {
                    goToLockCategories()
                    dialog.dismiss()
                }
            }
            tv_cancel.setOnClickListener { dialog.cancel() }
        }

        dialog.show()
    }

    /**
     * Same layout as the lock check, with its header, hint and hidden fields changed to turn it
     * into a three-field change form.
     */
    private fun openChangePasswordDialog() {
        val view: View
        val layoutInflater = LayoutInflater.from(requireActivity())
        if (deviceType == MOBILE) {
            view = layoutInflater.inflate(R.layout.dialog_change_pass_phone, null)
        } else {
            view = layoutInflater.inflate(R.layout.dialog_change_pass_tv, null)
        }
        val dialog = AlertDialog.Builder(requireActivity()).setView(view).create()
        dialog.setOnShowListener {
            val header: TextView = view.findViewById(R.id.text_header)
            val et_passOld: EditText = view.findViewById(R.id.et_pass)
            val et_passNew: EditText = view.findViewById(R.id.et_new_pass)
            val et_confirmPass: EditText = view.findViewById(R.id.et_confirm_pass)
            val tv_cancel: TextView = view.findViewById(R.id.tv_close)
            val tv_ok: TextView = view.findViewById(R.id.tv_ok)
            header.setText("Change password")
            et_passOld.hint ="Old Password"
            et_passNew.visibility = View.VISIBLE
            et_confirmPass.visibility = View.VISIBLE
            et_passOld.requestFocus()
            if (deviceType == MOBILE) {
            } else {
                dialog.window!!.setLayout(
                    dpToPx(450),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // Validation order: old password empty, shorter than 3, or not equal to the stored
            // value; then new password shorter than 3; then new and confirm differing. Only the
            // first failing step shows an error.
            tv_ok.setOnClickListener {
                var isConfirm = false
                if (et_passOld.text.length == 0) {
                    et_passOld.setError("please write password")
                    Toast.makeText(requireActivity(), "please write password", Toast.LENGTH_SHORT)
                        .show()
                } else if (et_passOld.text.length < 3) {
                    et_passOld.setError("please write password")
                    Toast.makeText(requireActivity(), "please write password", Toast.LENGTH_SHORT)
                        .show()
                } else if (!helper.categoryPassword.equals(et_passOld.text.toString())) {
                    et_passOld.setError("wrong password")
                    Toast.makeText(requireActivity(), "wrong password", Toast.LENGTH_SHORT).show()
                } else if (et_passNew.text.length < 3) {
                    et_passNew.setError("The new password must be at least four letters")
                    Toast.makeText(
                        requireActivity(),
                        "The new password must be at least four letters",
                        Toast.LENGTH_LONG
                    ).show()
                } else if (et_passNew.text.toString() != et_confirmPass.text.toString()) {
                    et_confirmPass.setError("The password is not match")
                    Toast.makeText(
                        requireActivity(),
                        "The password is not match",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    isConfirm = true
                }
                if (isConfirm) {
                    // The new value replaces categoryPassword, which both password dialogs compare
                    // against from then on.
                    helper.categoryPassword = et_passNew.text.toString()
                    Toast.makeText(
                        requireActivity(),
                        "Password successfully changed",
                        Toast.LENGTH_LONG
                    ).show()
                    dialog.dismiss()
                }
            }
            tv_cancel.setOnClickListener { dialog.cancel() }
        }

        dialog.show()
    }

    private fun goToLockCategories() {
        startActivity(Intent(requireActivity(), LockCategoriesActivity::class.java))
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 450 dp at density 2.625 gives
     * 1181.25 + 0.5 = 1181.75, which becomes 1181.
     */
    private fun dpToPx(dp: Int): Int {
        return ((dp * resources.displayMetrics.density) + 0.5f).toInt()
    }

    /**
     * Takes seconds, not milliseconds: 86400 becomes 86,400,000 ms. It formats only the date part,
     * with a fixed English locale and the calendar's default time zone.
     */
    private fun getDateCurrentTimeZone(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp * 1000
        return SimpleDateFormat("yyyy-MM-dd", Locale("en")).format(calendar.time)
    }

    /**
     * Unlike the other dialogs, this one fills its views before show, because it needs no window
     * sizing.
     */
    private fun showUserInfo() {
        val view: View
        val layoutInflater = LayoutInflater.from(requireActivity())
        if (deviceType == MOBILE) {
            view = layoutInflater.inflate(R.layout.help_layout_phone, null)
        } else {
            view = layoutInflater.inflate(R.layout.help_layout_tv, null)
        }
        val dialog = AlertDialog.Builder(requireActivity()).setView(view).create()
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        view.findViewById<View>(R.id.help_View).visibility = View.VISIBLE


        val app_version: TextView = view.findViewById(R.id.tv_App_Version)
        val user_name: TextView = view.findViewById(R.id.tv_userName)
        val pass: TextView = view.findViewById(R.id.tv_password)
        val mac: TextView = view.findViewById(R.id.tv_macAddress)
        val expiration: TextView = view.findViewById(R.id.tv_Date)
        val os_vertion: TextView = view.findViewById(R.id.tv_OS_Version)
        val device: TextView = view.findViewById(R.id.tv_device)
        val activationCode: TextView = view.findViewById(R.id.tv_activationCode)
        app_version.text = "1.2"
        user_name.text = userName
        pass.text = password
        // this.mac is the cached string field; the local val named mac is the TextView.
        mac.text = this.mac
        // The activation code is helper.userName read fresh, while the user-name row shows the
        // value cached in setDefaultPass.
        activationCode.text = helper.userName
        // expireDate must print as a whole number of seconds; if its text is not numeric, for
        // example "null", toLong throws NumberFormatException and the dialog is never shown.
        expiration.text = getDateCurrentTimeZone(helper.expireDate.toString().toLong())
        os_vertion.text = Build.MODEL + " - " + Build.VERSION.RELEASE
        device.text = Build.MANUFACTURER
        dialog.show()
    }

    /**
     * Lists a fixed Movies subfolder of external storage and treats every entry as a video. If the
     * folder is missing or unreadable, listFiles returns null and the result is an empty list.
     */
    private fun getRecordedFiles(): List<Any> {
        val filesList: MutableList<Any> = ArrayList<Any>()
        val filePath =
            Environment.getExternalStorageDirectory().toString() + "/Movies/Spider Tv"
        val f = File(filePath)
        var files = f.listFiles()
        if (files != null) {
            if (files.size != 0) {
                for (file in files) {
                    val lastModified = file.lastModified()
                    val date = Date(lastModified)

                    // createVideoThumbnail returns null for files it cannot decode, so the adapter
                    // may receive a null thumbnail.
                    val vidImg = ThumbnailUtils.createVideoThumbnail(
                        file.absolutePath,
                        MediaStore.Images.Thumbnails.MICRO_KIND
                    )
                    filesList.add(RecordedVideos(file.name,file.path,date.toString(), vidImg))

                }
            }
        }
        // listFiles guarantees no order, so reversing only flips whatever order the file system
        // returned.
        filesList.reverse()
        return filesList
    }

    /**
     * Shows a toast instead of a dialog when the folder yields no entries; the adapter gets this
     * fragment as its RecordsCallback.
     */
    private fun openRecordedDialog() {
        if (getRecordedFiles().isNotEmpty()){
            val view: View
            val layoutInflater = LayoutInflater.from(requireActivity())
            if (deviceType == MOBILE) {
                view = layoutInflater.inflate(R.layout.recordes_layout_phone, null)
            } else {
                view = layoutInflater.inflate(R.layout.recordes_layout_tv, null)
            }
            val dialog = AlertDialog.Builder(requireActivity()).setView(view).create()
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val recyclerView_records: RecyclerView = view.findViewById(R.id.rv_Records)
            adapterRecords = AdapterRecords(getRecordedFiles(), requireActivity(), this)
            recyclerView_records.adapter = adapterRecords
            adapterRecords!!.notifyDataSetChanged()
            dialog.show()
        }
        else Toast.makeText(requireActivity(), "Empty Recorded Videos", Toast.LENGTH_SHORT).show()

    }


    /**
     * Writes playerType 1 for the Exo option and 2 for the VLC option, then closes the dialog;
     * there is no cancel button, so leaving without a choice keeps the stored type.
     */
    private fun openChangePlayerDialog() {
        val layoutInflater = LayoutInflater.from(requireActivity())
        val view =layoutInflater.inflate(R.layout.dialog_change_player, null)
        val dialog = AlertDialog.Builder(requireActivity()).setView(view).create()
        dialog.setOnShowListener {
            val layout_vlc_player: LinearLayout = view.findViewById(R.id.tv_vlc)
            val imgVlc: ImageView = view.findViewById(R.id.img_vlc)
            val layout_exo_player: LinearLayout = view.findViewById(R.id.tv_exo)
            val imgExo: ImageView = view.findViewById(R.id.img_exo)
            // Phones get a 350 dp width and TV 450 dp; only on TV are the two option rows made
            // focusable for D-pad selection.
            if (deviceType == MOBILE) {
                dialog.window!!.setLayout(
                    dpToPx(350),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                dialog.window!!.setLayout(
                    dpToPx(450),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layout_vlc_player.setFocusable(true)
                layout_vlc_player.setFocusableInTouchMode(true)
                layout_exo_player.setFocusable(true)
                layout_exo_player.setFocusableInTouchMode(true)
            }
            layout_exo_player.setOnClickListener { helper.playerType = 1; dialog.dismiss() }
            layout_vlc_player.setOnClickListener { helper.playerType = 2; dialog.dismiss() }
        }
        dialog.show()
    }



    override fun recordFocused(
        recorded: RecordedVideos?,
        hasFocus: Boolean?,
        pos: Int
    ) {
    }

    /**
     * Always starts PlayerExo, whatever playerType holds, and passes the recording's uri, or null
     * when the model is null.
     */
    override fun recordClicked(model: RecordedVideos?) {
        PlayerExo.start(activity, "Recorder", 0, model?.uri)
    }

    /**
     * The two values stored in deviceType and compared by every dialog.
     */
    companion object {
        const val MOBILE = "mobile"
        const val TV = "tv"
    }
}
