package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.LiveAttentionListFragment
import com.dorronor.waimai.fragment.LivePageFragment
import com.dorronor.waimai.home.fragment.NewHomeFragment
import com.dorronor.waimai.mine.fragment.NewMineFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: four tabs (home, live, follows, mine) whose fragments are added on first use and then
 * shown and hidden. A progress shows until the home tab reports that it has loaded.
 */
class MainActivity : AppCompatActivity() {
    private val tabs by lazy { listOf(tvTabHome, tvTabLive, tvTabFollow, tvTabMine) }
    private val fragments = arrayOfNulls<Fragment>(4)
    private var current = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        for (i in fragments.indices) fragments[i] = supportFragmentManager.findFragmentByTag(tag(i))
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { selectTab(i) } }
        selectTab(0)
    }

    /** Shows the home tab and reloads its modules. */
    fun selectHomePage() {
        selectTab(0)
        (fragments[0] as? NewHomeFragment)?.refreshData()
    }

    /** The home tab has loaded its modules (or given up): the start-up progress ends. */
    fun initialSuccessful() {
        pbStartup.visibility = View.GONE
    }

    private fun selectTab(index: Int) {
        if (index == current) return
        current = index
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f -> if (f != null && i != index) transaction.hide(f) }
        val fragment = fragments[index]
        if (fragment == null) {
            fragments[index] = newTab(index).also { transaction.add(R.id.flContent, it, tag(index)) }
        } else {
            transaction.show(fragment)
        }
        transaction.commit()
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }

    private fun tag(index: Int) = "tab$index"

    private fun newTab(index: Int): Fragment = when (index) {
        0 -> NewHomeFragment()
        1 -> LivePageFragment().apply { arguments = Bundle().apply { putString("from", "main") } }
        2 -> LiveAttentionListFragment()
        else -> NewMineFragment()
    }
}
