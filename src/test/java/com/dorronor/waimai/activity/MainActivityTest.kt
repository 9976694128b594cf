/*
 * Launches the main screen through Harness.launchMain after Harness.startInBeijing has set up the
 * run, then checks the four tab labels, that the first tab is selected and the fragment tagged
 * tab0 is a visible NewHomeFragment. It waits for the start-up progress bar to go and the module
 * container to fill, then taps the fourth tab and checks that tab3 shows while the home fragment
 * is only hidden.
 */
package com.dorronor.waimai.activity

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorronor.waimai.R
import com.dorronor.waimai.home.fragment.NewHomeFragment
import com.dorronor.waimai.mine.fragment.NewMineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.Harness

/** The launcher opens MainActivity with its four tabs and the home tab filled from the server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Harness.startInBeijing()
    }

    @Test
    fun launcherShowsTabsAndHomeModules() {
        val activity = Harness.launchMain()

        // The list order matches the fragment tags: tabs[0] pairs with tag tab0 and tabs[3] with
        // tab3 below.
        val tabs = listOf(R.id.tvTabHome, R.id.tvTabLive, R.id.tvTabFollow, R.id.tvTabMine)
            .map { activity.findViewById<TextView>(it) }
        assertEquals(listOf("首页", "直播", "关注", "我的"), tabs.map { it.text.toString() })
        assertTrue(tabs[0].isSelected)
        val home = activity.supportFragmentManager.findFragmentByTag("tab0")
        assertTrue(home is NewHomeFragment && home.isVisible)

        // The home tab loads client/index/index for the device's fix and ends the start-up progress.
        Harness.waitUntil { activity.findViewById<View>(R.id.pbStartup).visibility == View.GONE }
        assertTrue(activity.findViewById<ViewGroup>(R.id.llModule).childCount > 0)

        tabs[3].performClick()
        // The mine fragment shows up after the click rather than during it, so the test waits for
        // the tag before checking visibility; the home fragment must end up hidden, not removed.
        Harness.waitUntil { activity.supportFragmentManager.findFragmentByTag("tab3") is NewMineFragment }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tab3")!!.isVisible)
        assertTrue(home!!.isHidden)
        assertTrue(tabs[3].isSelected)
    }
}
