package com.dorronor.waimai.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.Data_WaiMai_ShopDetail.DetailEntity.SpecificationEntity
import com.dorronor.waimai.R
import com.liaoinstan.springview.utils.DensityUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * The spec picker's attributes: one row per attribute with its values as tags, three to a row of
 * tagWidth each. One value of each attribute is always chosen, the first at the start.
 */
class GoodsCardGuiGeAdapter(private val context: Context, private val tagWidth: Int) :
    RecyclerView.Adapter<GoodsCardGuiGeAdapter.Holder>() {

    /** The chosen value of each attribute, by attribute index. */
    val valMap = SparseArray<String>()

    /** The key of each attribute, by attribute index. */
    val keyMap = SparseArray<String>()
    private var data: List<SpecificationEntity> = emptyList()
    private var onSelectListener: ((SparseArray<Int>) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val key: TextView = view.findViewById(R.id.tv_attr_key)
        val tags: TagFlowLayout = view.findViewById(R.id.tfl_attr)
    }

    fun setData(list: List<SpecificationEntity>) {
        data = list
        valMap.clear()
        keyMap.clear()
        list.forEachIndexed { i, entity ->
            keyMap.put(i, entity.key)
            valMap.put(i, entity.`val`[0])
        }
        notifyDataSetChanged()
    }

    /** Called with, for each attribute index, how many values are chosen (0: none). */
    fun setOnSelectListener(listener: (SparseArray<Int>) -> Unit) {
        onSelectListener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.adapter_goodscard_guige_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val values = data[position].`val`
        holder.key.text = data[position].key
        val adapter = object : TagAdapter<String>(values.toTypedArray()) {
            override fun getView(parent: FlowLayout, index: Int, s: String): View {
                val tv = LayoutInflater.from(context).inflate(R.layout.adapter_goodslist_guigedialog_item, parent, false) as TextView
                tv.text = s
                val params = tv.layoutParams as ViewGroup.MarginLayoutParams
                params.width = tagWidth
                if (index % 3 != 0) params.leftMargin = DensityUtil.dip2px(context, 8f)
                if (index > 2) params.topMargin = DensityUtil.dip2px(context, 8f)
                return tv
            }
        }
        holder.tags.adapter = adapter
        adapter.setSelectedList(values.indexOf(valMap[position]))
        holder.tags.setOnTagClickListener { _, index, _ ->
            valMap.put(position, values[index])
            // A tap on the chosen value leaves it chosen.
            adapter.setSelectedList(index)
            val result = SparseArray<Int>()
            for (i in 0 until itemCount) result.put(i, if (valMap[i] != null) 1 else 0)
            onSelectListener?.invoke(result)
            true
        }
    }
}
