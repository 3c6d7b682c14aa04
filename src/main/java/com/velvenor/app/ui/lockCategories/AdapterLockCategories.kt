/*
 * Binds a list of lock category models into rows, picking a phone or TV row layout by device type
 * and showing a lock icon only when a model's isLocked equals 1. Row clicks pass the bound model
 * and its position to the supplied callback, which changes the lock state. The rows reflect that
 * change when the host calls notifyItemChanged.
 */
package com.velvenor.app.ui.lockCategories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenor.app.R
import com.velvenor.app.data.model.LockCategoriesModel
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.getDeviceType

class AdapterLockCategories(
    private val mContext: Context, private val categories: List<LockCategoriesModel>,
    private val categoriesCallBack: CategoriesCallBack
) :
    RecyclerView.Adapter<AdapterLockCategories.CategoriessViewHolder>() {

    /**
     * Implemented by the host screen, which receives the model and the adapter position captured
     * when the row was bound.
     */
    interface CategoriesCallBack {
        fun categoriesClicked(model: LockCategoriesModel, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriessViewHolder {
        val viewHolder: CategoriessViewHolder

        // Any device type other than Phone gets the TV layout. Both layouts must provide
        // category_item, category_name and lockImg, because the holder looks them up by id.
        if (getDeviceType(mContext) == Constants.DeviceType.Phone.value) {
            val view: View = LayoutInflater.from(mContext)
                .inflate(R.layout.item_lock_category_phone, parent, false)
            viewHolder = CategoriessViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(mContext)
                .inflate(R.layout.item_lock_category_tv, parent, false)
            viewHolder = CategoriessViewHolder(view)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: CategoriessViewHolder, position: Int) {
        val category = categories[position]
        holder.categoryName.text = category.categoryName
        // Position is captured at bind time, so the callback gets the index the row had when it
        // was last bound.
        holder.category_item.setOnClickListener {
            categoriesCallBack.categoriesClicked(category, position)
        }
        // A null isLocked counts as unlocked. Only the value 1 shows the icon, so 0 or any other
        // number hides it.
        if (category.isLocked != null && category.isLocked == 1) {
            holder.lockImg.visibility = View.VISIBLE
        } else {
            // The visibility must be set in both branches because holders are recycled, and a
            // reused row that showed the icon has to clear it.
            holder.lockImg.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    inner class CategoriessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val category_item: LinearLayout = itemView.findViewById(R.id.category_item)
        val categoryName: TextView = itemView.findViewById(R.id.category_name)
        val lockImg: ImageView = itemView.findViewById(R.id.lockImg)
    }
}
