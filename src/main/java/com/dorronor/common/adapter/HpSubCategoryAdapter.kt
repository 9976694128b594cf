/*
 * Shows one parent's sub-categories while keeping its own selected list, which survives replacing
 * the data, so picks made under other parents stay. Membership is tested by cate_id rather than by
 * object, so an item from a fresh list still shows as picked. Taps and removeSubCategory both
 * redraw and report through the change listener, while setSelectedSubCategory replaces the picks
 * without reporting.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView

import com.dida.user.R
import com.dorronor.common.model.HpCateInfoBean.HpSubCateInfoBean

/**
 * The category chooser's sub-categories of one parent; a tap picks or drops one. The picks are kept
 * across parents, and every change is reported with the sub-category and whether it was added.
 */
class HpSubCategoryAdapter(context: Context) : BaseRvAdapter<HpSubCateInfoBean>(context) {
    private val selected = ArrayList<HpSubCateInfoBean>()
    private var selectedChangeListener: ((HpSubCateInfoBean, Boolean) -> Unit)? = null

    fun setSelectedChangeListener(listener: (HpSubCateInfoBean, Boolean) -> Unit) {
        selectedChangeListener = listener
    }

    fun setSelectedSubCategory(list: List<HpSubCateInfoBean>?) {
        selected.clear()
        list?.let { selected.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the picks behind the adapter.
     */
    fun getSelectedSubCategoryList(): List<HpSubCateInfoBean> = ArrayList(selected)

    fun removeSubCategory(cateId: String) {
        // An id that is not picked does nothing: there is no redraw and no report. Only the first
        // entry with that id is removed, which matters only if setSelectedSubCategory was given
        // duplicates.
        val sub = selected.firstOrNull { it.cate_id == cateId } ?: return
        selected.remove(sub)
        notifyDataSetChanged()
        selectedChangeListener?.invoke(sub, false)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        holder.getView<TextView>(R.id.tv_name).text = item.title
        holder.itemView.isSelected = selected.any { it.cate_id == item.cate_id }
        holder.itemView.setOnClickListener {
            if (selected.any { it.cate_id == item.cate_id }) {
                removeSubCategory(item.cate_id)
            } else {
                selected.add(item)
                notifyDataSetChanged()
                selectedChangeListener?.invoke(item, true)
            }
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.item_hp_cate_name_layout
}
