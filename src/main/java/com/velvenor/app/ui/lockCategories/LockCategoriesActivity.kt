/*
 * Shows the lock categories of one content type ("live", "movie" or "series") in a full-screen
 * list and lets the user toggle each category's lock. Focusing or clicking one of the three type
 * layouts asks the view model for that tag's categories and observes the result. Each response
 * hides the progress view and builds a fresh adapter over the returned list. Row clicks come back
 * through categoriesClicked, which flips the model's isLocked value in memory and passes the new
 * value to the view model. The views are resolved lazily, so they can only be touched after
 * setContentView in onCreate.
 */
package com.velvenor.app.ui.lockCategories

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.velvenor.app.R
import com.velvenor.app.data.model.LockCategoriesModel
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.getDeviceType

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class LockCategoriesActivity : Hilt_LockCategoriesActivity(), AdapterLockCategories.CategoriesCallBack {
    private val progress by lazy { findViewById<View>(R.id.progress) }
    private val linearLive by lazy { findViewById<LinearLayout>(R.id.linearLive) }
    private val linearMovies by lazy { findViewById<LinearLayout>(R.id.linearMovies) }
    private val linearSeries by lazy { findViewById<LinearLayout>(R.id.linearSeries) }
    private val lock_category_rv by lazy { findViewById<RecyclerView>(R.id.lock_category_rv) }

    private var adapter: AdapterLockCategories? = null
    private val viewModel by viewModels<LockCategoriesViewModel>()
    private val categories = ArrayList<LockCategoriesModel>()
    /**
     * Runs on every start rather than once in onCreate, so full screen is reapplied each time the
     * activity becomes visible again.
     */
    override fun onStart() {
        super.onStart()
        hideSystemUI()
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        val uiOptions = (
                // Sticky immersive full screen
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                )
        decorView.systemUiVisibility = uiOptions
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both layouts must supply progress, the three type layouts and lock_category_rv, which
        // are looked up by id below.
        if (getDeviceType(this) == Constants.DeviceType.Phone.value) {
            setContentView(R.layout.activity_lock_categories_phone)
        } else {
            setContentView(R.layout.activity_lock_categories)
        }
        setUpRv()
        setUpFocus()
    }

    /**
     * Tags must be set before any focus arrives, because the listeners read the focused view's tag
     * to choose the type.
     */
    private fun setUpFocus() {
        progress.visibility = View.VISIBLE
        linearLive.tag = "live"
        linearMovies.tag = "movie"
        linearSeries.tag = "series"
        setTypeFocus(linearLive)
        setTypeFocus(linearMovies)
        setTypeFocus(linearSeries)
        // Focusing the series layout fires its focus listener, so the series categories load
        // first. This is why progress is shown here.
        linearSeries.requestFocus()
    }

    private fun setTypeFocus(iconLayout: LinearLayout) {
        iconLayout.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                progress.visibility = View.VISIBLE
                // The lifecycle owner is this activity, so results are delivered only while it is
                // at least started.
                viewModel.getCategories(v.tag.toString()).observe(this) {
                    onLockCategoriesResponse(it)
                }
            }
        }
        // Clicking reloads the same type, which covers touch input where focus may not move
        // between layouts.
        iconLayout.setOnClickListener { v ->
            progress.visibility = View.VISIBLE
            viewModel.getCategories(v.tag.toString()).observe(this) {
                onLockCategoriesResponse(it)
            }
        }
    }

    /**
     * The adapter receives the response list itself, not the categories copy. Toggling a row
     * therefore changes the very model objects shown in the list.
     */
    private fun onLockCategoriesResponse(it: List<LockCategoriesModel>) {
        progress.visibility = View.GONE
        categories.clear()
        if (it.isNotEmpty()) {
            categories.addAll(it)
        }
        // The post runs the adapter swap on a later pass of the main thread's queue instead of
        // inside the observer callback.
        lock_category_rv.post {
            adapter = AdapterLockCategories(this, it, this)
            lock_category_rv.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }

    private fun setUpRv() {

    }

    /**
     * Null or any value other than 1 counts as unlocked and becomes 1, while 1 becomes 0. For
     * example, null becomes 1 on the first click and 0 on the second.
     */
    override fun categoriesClicked(model: LockCategoriesModel, position: Int) {
        if (model.isLocked == null || model.isLocked != 1) {
            adapter?.notifyItemChanged(position)
            model.isLocked = 1
            viewModel.updateLockCategory(model, 1)
        } else {
            model.isLocked = 0
            adapter?.notifyItemChanged(position)
            viewModel.updateLockCategory(model, 0)
        }
    }
}
