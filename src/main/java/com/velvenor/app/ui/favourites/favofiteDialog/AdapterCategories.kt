/*
 * Shows favorite categories as a list of TextViews and reports clicks and focus gains through
 * optional callbacks. The whole list is replaced with setCategories, which redraws every row. Row
 * 0 asks for focus each time it is bound.
 */
package com.velvenor.app.ui.favourites.favofiteDialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenor.app.R
import com.velvenor.app.data.model.favorite.FavoriteCategory

class AdapterCategories(private val mContext: Context) :
    RecyclerView.Adapter<AdapterCategories.CategoryViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until setCategories is called.
     */
    private var categories: MutableList<FavoriteCategory>? = ArrayList()

    var categoriesClickCallback: ((category: FavoriteCategory,position: Int) -> Unit)? =
        null
    var categoriesFocusCallback: ((hasFocus: Boolean, category: FavoriteCategory,position: Int) -> Unit)? =
        null


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.favorite_category_item, viewGroup, false))
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val cat = categories!![position]
        holder.category_name.text = cat.categoryName
        // The first category gets initial focus
        if (position == 0) {
            // Every rebind of row 0, such as after setCategories, pulls focus back to it.
            holder.category_name.requestFocus()
        }

        holder.category_name.setOnClickListener {
            // The position is fixed at bind time, and the lookup reads the list current at click
            // time.
            categoriesClickCallback?.invoke(categories!![position],position)
        }

        holder.category_name.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasfocus ->
                if (hasfocus) {
                    // Only focus gains reach the callback, so its hasFocus argument is always
                    // true.
                    categoriesFocusCallback?.invoke(hasfocus,categories!![position],position)
                }
            }
    }

    override fun getItemCount(): Int {
        return categories?.size!!
    }

    fun setCategories(categories: MutableList<FavoriteCategory>) {
        // Keeps the caller's list reference, so later edits to that list show up on the next bind.
        this.categories = categories
        notifyDataSetChanged()
    }

    inner class CategoryViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val category_name: TextView = itemView.findViewById(R.id.category_name)


    }
}
