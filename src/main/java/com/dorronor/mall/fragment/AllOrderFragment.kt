/*
 * Shows a paged order list for one kind, read from the fragment's "from" argument, and drives it
 * through QianggouListViewModel. Each load asks the view model for one page, and the results come
 * back through LiveData. pageData replaces or appends rows and records the page number. state ends
 * the refresh and load-more spinners and sets the empty text, and tip shows a toast. Load-more
 * asks for the recorded page plus one.
 */
package com.dorronor.mall.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dida.user.R
import com.dorronor.common.utils.ToastUtil
import com.dorronor.mall.adapter.OrderListAdapter
import com.dorronor.mall.viewmodel.QianggouListViewModel
import com.dorronor.mall.viewmodel.ViewState
import kotlinx.android.synthetic.main.fragment_order_list.*

/** The user's orders of one kind ("from"), paged: pull to refresh, pull up for the next page. */
open class AllOrderFragment : Fragment() {
    // Open so a subclass can fix the kind instead of reading arguments; a missing argument gives
    // an empty string.
    protected open val from: String get() = arguments?.getString("from").orEmpty()
    lateinit var viewModel: QianggouListViewModel
    val adapter = OrderListAdapter()
    // Set only from pageData, so a failed load-more asks for the same page again on the next pull.
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_order_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvOrders.layoutManager = LinearLayoutManager(context)
        rvOrders.adapter = adapter
        viewModel = ViewModelProvider(this).get(QianggouListViewModel::class.java)
        viewModel.tip.observe(viewLifecycleOwner) { ToastUtil.show(it) }
        viewModel.state.observe(viewLifecycleOwner) {
            if (it == ViewState.STATE_LOADING) return@observe
            srlOrders.finishRefresh()
            srlOrders.finishLoadMore()
            // On error the latest tip replaces the default empty message; showEmpty makes it
            // visible only when the list has no rows.
            showEmpty(if (it == ViewState.STATE_ERROR) viewModel.tip.value else getString(R.string.order_list_empty))
        }
        viewModel.pageData.observe(viewLifecycleOwner) {
            page = it.page
            adapter.setData(it.data, it.page > 1)
            // an empty later page ends the paging
            if (it.page > 1 && it.data.isEmpty()) srlOrders.setEnableLoadMore(false)
            showEmpty(getString(R.string.order_list_empty))
        }
        srlOrders.setOnRefreshListener { load(1) }
        srlOrders.setOnLoadMoreListener { load(page + 1) }
        load(1)
    }

    private fun load(page: Int) {
        if (page == 1) srlOrders.setEnableLoadMore(true)
        viewModel.requestOrderList(requireContext(), 0, page, from)
    }

    private fun showEmpty(text: String?) {
        tvOrderState.text = text
        tvOrderState.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    companion object {
        fun newInstance(isMall: Boolean): AllOrderFragment = ofKind(if (isMall) "mall" else "")

        fun ofKind(from: String) = AllOrderFragment().apply { arguments = Bundle().apply { putString("from", from) } }
    }
}
