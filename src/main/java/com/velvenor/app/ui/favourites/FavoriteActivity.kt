/*
 * Shows a user's favourites grouped into categories, using a phone or TV layout. onCreate first
 * registers observers on the view model's category and item lists and builds both adapters.
 * initValues then shows the spinner and passes the launch "type" to the view model through
 * catTrigger. When categories arrive, the first one is selected through catIdTrigger, and clicking
 * or focusing any category does the same; each favouriteList emission fills the item grid. Tapping
 * an item opens a series or movie info screen or plays a live stream, and long-pressing removes a
 * movie or series from favourites.
 */
package com.velvenor.app.ui.favourites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.exoplayer2.util.Log
import com.velvenor.app.R
import com.velvenor.app.data.model.favorite.FavoriteCategory
import com.velvenor.app.data.model.favorite.FavoriteItem
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.ui.favourites.favofiteDialog.AdapterCategories
import com.velvenor.app.ui.movies.info.MoviesInfoActivity
import com.velvenor.app.ui.player.PlayerExo
import com.velvenor.app.ui.series.info.SeriesInfoActivity
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.getDeviceType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
@Suppress("DEPRECATION")
class FavoriteActivity : Hilt_FavoriteActivity() {
    /**
     * Supplies the server address and credentials used to build live stream URLs.
     */
    @Inject
    lateinit var helper: PreferencesHelper

    private val viewModel: FavoriteViewModel by viewModels()
    var adapter: FavoriteAdapter? = null
    var adapterCategories: AdapterCategories? = null


    /**
     * Copies of the stored credentials, taken in initValues; the live branch below reads helper
     * directly instead.
     */
    var userName: String? = null
    var password: String? = null
    private var type: String? = null


    private val adapterCallback: FavoriteAdapter.IItemsCallback =
        object : FavoriteAdapter.IItemsCallback {
            // Only the exact strings "series", "live" and "movie" do anything; any other type, or
            // a null model, falls through silently.
            override fun Itemclicked(model: FavoriteItem?) {
                when (model?.type) {
                    "series" -> {
                        val intent =
                            Intent(this@FavoriteActivity, SeriesInfoActivity::class.java)
                        intent.putExtra("SeriesId", model?.id.toString())
                        startActivity(intent)
                    }

                    "live" -> {
                        // With url U, user A, password B and id 42, this gives "U/live/A/B/42.ts".
                        val url = "${helper.url}/live/${helper.userName}/${helper.password}/${model?.id}.ts"
                        PlayerExo.start(
                            this@FavoriteActivity,
                            url,
                            "live",
                        )
                    }


                    "movie" -> {
                        val intent =
                            Intent(this@FavoriteActivity, MoviesInfoActivity::class.java)
                        intent.putExtra("VodId", model?.id.toString())
                        startActivity(intent)
                    }
                }
            }

            // The index argument is ignored, and live items have no branch, so long-pressing one
            // does nothing.
            override fun onItemLongClicked(model: FavoriteItem?, index: Int) {
                if (model?.type == "movie") {
                    viewModel.removeMovieFromFavorites(
                        MoviesModel(
                            model?.id?.toInt()
                        )
                    )

                } else if (model?.type == "series") {
                    viewModel.removeSeriesFromFavorites(
                        SeriesModel(
                            model?.id?.toInt()
                        )
                    )
                }
            }
        }

    private fun hideSystemUI() {
        // Enables sticky immersive mode.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Keep the layout stable when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LOW_PROFILE)
    }

    /**
     * Runs on every start, so the immersive flags are set again each time the activity becomes
     * visible.
     */
    override fun onStart() {
        super.onStart()
        hideSystemUI()
    }

    private fun initValues() {
        userName = helper.userName
        password = helper.password

        findViewById<SpinKitView>(R.id.loginLoadingView).visibility = View.VISIBLE
        if (intent != null) {
            type = intent?.getStringExtra("type")
            // Hands the launch type to the view model; the spinner shown above stays up until
            // onCategoriesResponse hides it.
            viewModel.catTrigger.value = type
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Whichever layout is chosen must provide loginLoadingView, items_rv, no_content_txt and
        // categories_rv, because the methods below look these up by id.
        if (getDeviceType(this) == Constants.DeviceType.Phone.value) {
            setContentView(R.layout.activity_favorite_phone)
        } else {
            setContentView(R.layout.activity_favorite_tv)

        }


        // LiveData delivers values only once the activity is started, which is after onCreate
        // returns, so both adapters below exist before these callbacks run and the !! uses in them
        // hold.
        viewModel.favoriteCategories.observe(this) {
            onCategoriesResponse(it)
        }
        viewModel.favoriteList.observe(this) {
            onFavoritesResponse(it)
        }
        adapter = FavoriteAdapter(this, adapterCallback)

        adapterCategories = AdapterCategories(this)
        // Both click and focus select a category, so moving focus with a TV remote switches the
        // item list without a press; the position argument is ignored.
        adapterCategories?.categoriesClickCallback = { model, pos ->
            viewModel.catIdTrigger.value = model. categoryId
        }

        adapterCategories?.categoriesFocusCallback = { isFocused, model, pos ->
            viewModel.catIdTrigger.value = model.categoryId
        }

        initValues()

    }

    /**
     * An empty list shows the no-content text and hides the grid, leaving the adapter's previous
     * items in place but out of sight.
     */
    private fun onFavoritesResponse(favoriteItems: List<FavoriteItem>) {
        Log.e("onfavo", "$type: ${favoriteItems.size}")
        if (favoriteItems.isNotEmpty()) {
            adapter!!.setItems(favoriteItems)
            findViewById<RecyclerView>(R.id.items_rv).adapter = adapter
            findViewById<TextView>(R.id.no_content_txt).visibility = View.GONE
            findViewById<RecyclerView>(R.id.items_rv).visibility = View.VISIBLE

        } else {
            findViewById<TextView>(R.id.no_content_txt).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.items_rv).visibility = View.GONE
        }
    }

    /**
     * Runs on each categories emission: it hides the spinner, then either selects the first
     * category through catIdTrigger or, when there are none, shows the no-content text.
     */
    private fun onCategoriesResponse(favoriteCategories: List<FavoriteCategory>) {
        findViewById<SpinKitView>(R.id.loginLoadingView).visibility = View.GONE
        findViewById<TextView>(R.id.no_content_txt).visibility = View.GONE
        if (favoriteCategories.isNotEmpty()) {
            viewModel.catIdTrigger.value = favoriteCategories[0].categoryId
        } else {
            findViewById<TextView>(R.id.no_content_txt).visibility = View.VISIBLE
        }
        // The adapter gets a mutable copy of the list and is reattached and refreshed on every
        // emission.
        adapterCategories!!.setCategories(favoriteCategories.toMutableList())
        findViewById<RecyclerView>(R.id.categories_rv).adapter = adapterCategories
        adapterCategories!!.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
            // Rebinds every row when the screen comes back to the foreground.
            adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Used by other screens to open this one; type, which may be null, becomes the "type"
         * extra that initValues forwards to the view model.
         */
        fun start(context: Context, type: String?) {
            val intent = Intent(context, FavoriteActivity::class.java).apply {
                putExtra("type", type)
            }
            context.startActivity(intent)
        }
    }
}
