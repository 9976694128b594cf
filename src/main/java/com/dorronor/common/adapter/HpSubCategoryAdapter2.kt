package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView

import com.dida.user.R
import com.dorronor.common.model.HpCateInfoBean.HpSubCateInfoBean

/**
 * The life component's grid of chosen categories, ending in a "more" cell whose item is null. A tap
 * on a category marks it selected; every tap is reported with its position and item.
 */
class HpSubCategoryAdapter2(context: Context) : BaseRvAdapter<HpSubCateInfoBean>(context) {
    var selectSubCategory: HpSubCateInfoBean? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** The chosen categories, without the "more" cell. */
    val cateList: List<HpSubCateInfoBean>
        get() = ArrayList(data)

    /** The position of the selected category in the grid, or -1 when it is not there. */
    val selectedSubCategoryIndex: Int
        get() = selectSubCategory?.let { sel -> data.indexOfFirst { it.cate_id == sel.cate_id } } ?: -1

    override fun getItemCount(): Int = data.size + 1

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data.getOrNull(position)
        holder.getView<TextView>(R.id.tv_name).text = item?.title ?: context.getString(R.string.life_cate_more)
        holder.itemView.isSelected = item != null && item.cate_id == selectSubCategory?.cate_id
        holder.itemView.setOnClickListener {
            if (item != null) selectSubCategory = item
            listener?.onItemClick(position, item)
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.item_hp_cate_name_layout
}
