package com.velvenor.app.ui.favourites.favofiteDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R
import com.velvenor.app.data.model.favorite.FavoriteCategory
import com.velvenor.app.ui.favourites.FavoriteViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Lists the favourites categories of one type ("movie", "series", "live"), the "general" one
 * included, adds a new one by name, and reports the chosen category id to the callback.
 */
@AndroidEntryPoint(DialogFragment::class)
class AddFavoriteDialog : Hilt_AddFavoriteDialog() {

    interface FavoriteDialogCallback {
        fun onCategorySelected(categoryID: Int)
    }

    private val viewModel: FavoriteViewModel by viewModels()
    private var callback: FavoriteDialogCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_add_favorite, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AdapterCategories(requireContext())
        adapter.categoriesClickCallback = { category, _ ->
            callback?.onCategorySelected(category.categoryId)
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.favCategoriesRv).adapter = adapter
        // Makes sure each type has its "general" category before listing.
        viewModel.insertGeneralCategory()
        viewModel.favoriteCategories.observe(viewLifecycleOwner) { adapter.setCategories(it.toMutableList()) }
        val type = requireArguments().getString("type")
        viewModel.catTrigger.value = type
        // A new category of this type joins the list above; a blank name adds nothing.
        val name = view.findViewById<EditText>(R.id.newCategoryEt)
        view.findViewById<View>(R.id.addCategoryBtn).setOnClickListener {
            val text = name.text.toString().trim()
            if (text.isNotEmpty()) viewModel.addNewCategory(FavoriteCategory(text, type))
            name.text.clear()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String, callback: FavoriteDialogCallback) = AddFavoriteDialog().apply {
            arguments = Bundle().apply { putString("type", type) }
            this.callback = callback
        }
    }
}
