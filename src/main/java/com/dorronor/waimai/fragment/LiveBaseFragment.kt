/*
 * Empty abstract Fragment base, extended here by the live attention list.
 */
package com.dorronor.waimai.fragment

import androidx.fragment.app.Fragment

abstract class LiveBaseFragment: Fragment() {
    companion object {
    }
}
