/*
 * Full-screen picker in which a category list drives a sub-category list, and each picked
 * sub-category is mirrored as a removable chip view in llCategoryContainer. The sub-category
 * adapter reports picks through its change listener. onSubCategoryChange then adds or removes the
 * matching chip and recomputes the confirm label from the chip count. Each chip carries its
 * cate_id as its view tag. Confirm hands the adapter's selected list, not the chips, to
 * onConfirmClickListener and closes the dialog.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dida.user.R
import com.dorronor.common.adapter.HpCategoryAdapter
import com.dorronor.common.adapter.HpSubCategoryAdapter
import com.dorronor.common.model.HpCateInfoBean
import kotlinx.android.synthetic.main.dialog_hp_select_cate_layout.*

class HpSelectCateDialog(
    context: Context,
    private val cateList: List<HpCateInfoBean>,
    private val selectedSubCategoryList: List<HpCateInfoBean.HpSubCateInfoBean>?,
) :
    Dialog(context, R.style.Dialog) {

    // Assigned in onCreate. The chip click handlers and the confirm button both read it, so none
    // of them may run before onCreate.
    private lateinit var subCateAdapter: HpSubCategoryAdapter

    var onConfirmClickListener: ((List<HpCateInfoBean.HpSubCateInfoBean>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hp_select_cate_layout)
        window?.apply {
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        rvSubCategory.layoutManager = LinearLayoutManager(context)
        subCateAdapter = HpSubCategoryAdapter(context)
        // Shows the first category's children at start, so cateList must not be empty or this
        // index throws.
        subCateAdapter.addData(cateList[0].child)
        subCateAdapter.setSelectedChangeListener { subCategory, addFlag ->
            onSubCategoryChange(subCategory, addFlag)
        }
        subCateAdapter.setSelectedSubCategory(selectedSubCategoryList)
        rvSubCategory.adapter = subCateAdapter
        rvCategory.layoutManager = LinearLayoutManager(context)
        val cateAdapter = HpCategoryAdapter(context)
        cateAdapter.addData(cateList)
        // Tapping a category replaces the shown sub-categories with that category's children. The
        // list is cleared before adding so rows do not pile up.
        cateAdapter.setOnItemClickListener { _, item ->
            subCateAdapter.clearData()
            subCateAdapter.addData(item.child)
            subCateAdapter.notifyDataSetChanged()
        }
        rvCategory.adapter = cateAdapter
        // Chips for preselected items are added here directly, so with three preselected the
        // button first shows the confirm format filled with 3.
        selectedSubCategoryList?.forEach {
            llCategoryContainer.addView(getSubCategoryView(it))
        }
        changeBtnText()
        btConfirm.setOnClickListener {
            onConfirmClickListener?.invoke(subCateAdapter.getSelectedSubCategoryList())
            dismiss()
        }
        ivClose.setOnClickListener { dismiss() }
    }

    private fun onSubCategoryChange(
        subCategory: HpCateInfoBean.HpSubCateInfoBean,
        addFlag: Boolean,
    ) {
        if (addFlag) {
            llCategoryContainer.addView(getSubCategoryView(subCategory))
        } else {
            removeSubCategory(subCategory.cate_id)
        }
        changeBtnText()
    }

    private fun changeBtnText() {
        btConfirm.text = context.getString(R.string.confirm_format, llCategoryContainer.childCount)
    }

    private fun getSubCategoryView(subCategory: HpCateInfoBean.HpSubCateInfoBean): View {
        val view = layoutInflater.inflate(
            R.layout.item_hp_sub_cate_layout,
            llCategoryContainer, false
        )
        view.findViewById<TextView>(R.id.tv_name).text = subCategory.title
        // This tag is what removeSubCategory compares cateId against to find the chip.
        view.tag = subCategory.cate_id
        view.setOnClickListener {
            subCateAdapter.removeSubCategory(subCategory.cate_id)
            llCategoryContainer.removeView(it)
        }
        return view
    }

    // Removes only the first chip whose tag equals cateId. The break also stops the loop from
    // going on with a childCount read before the removal.
    private fun removeSubCategory(cateId: String) {
        val childCount = llCategoryContainer.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childView = llCategoryContainer.getChildAt(i)
                val childCateId = childView.tag
                if (cateId == childCateId) {
                    llCategoryContainer.removeView(childView)
                    break
                }
            }
        }
    }

}
