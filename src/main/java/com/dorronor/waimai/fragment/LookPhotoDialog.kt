/*
 * Builds a full-screen, title-less dialog that shows one image from a URL. newInstance puts the
 * URL and a second string into the arguments bundle. onCreate reads them back and sets the
 * full-screen style. onCreateView then sizes the window to fill the screen, loads the image and
 * wires up the two close taps. Because the values travel in arguments, the dialog still has them
 * when the system recreates it.
 */
package com.dorronor.waimai.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R

/**
 * Full-screen dialog that shows the image loaded from imageUrl. Tapping the image or the back icon
 * closes it.
 */
class LookPhotoDialog : DialogFragment() {
    /**
     * Read from the arguments in onCreate. It stays null when the dialog was created without
     * arguments or without a URL.
     */
    private var imageUrl: String? = null
    private var param2: String? = null
    lateinit var onAddQuickTextListener: (text: String) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here in onCreate, before the dialog is built, or it does not
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen)
        arguments?.let {
            imageUrl = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    private fun logd(msg: String) {
        Log.d("jyw", msg)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window!!
        // The window is adjusted here because the dialog already exists by now. The decor padding
        // is cleared so that the full width and height reach the screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The enter and exit animations come from the BottomSheetDialog style.
        lp.windowAnimations = R.style.BottomSheetDialog

        // The attributes are assigned back so the window applies the new size and animation.
        window.attributes = lp
        val view = inflater.inflate(R.layout.look_photo_dialogview,container,false)
        val back_iv: ImageView = view.findViewById(com.dida.user.R.id.back_iv)

        val title_tv: TextView = view.findViewById(com.dida.user.R.id.title_tv)

        val iv_photo: ImageView = view.findViewById(R.id.iv_photo)
        Utils.LoadUrlImage(context,imageUrl,iv_photo)

        iv_photo.setOnClickListener {
            dismiss()
        }

        back_iv.setOnClickListener {
            dismiss()
        }
        return view

    }
    companion object {
        /**
         * Bundle keys that newInstance writes and onCreate reads, so both sides must use the same
         * keys.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param imageUrl The image to show.
         * @param param2 Parameter 2.
         * @return A new instance of fragment LookPhotoDialog.
         */
        @JvmStatic
        fun newInstance(imageUrl: String? = null, param2: String? = null): LookPhotoDialog {
            val fragment = LookPhotoDialog()
            val args = Bundle()
            args.putString(ARG_PARAM1, imageUrl)
            args.putString(ARG_PARAM2, param2)
            // The values go into arguments rather than fields, so a dialog recreated by the system
            // can still read them in onCreate.
            fragment.arguments = args
            return fragment
        }
    }
}
