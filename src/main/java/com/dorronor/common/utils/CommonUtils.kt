package com.dorronor.common.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.amap.api.location.AMapLocationClient
import com.bumptech.glide.Glide
import com.dorronor.waimai.R
import com.umeng.socialize.UMShareAPI
import java.io.File
import java.io.FileOutputStream

fun dp2px(dp: Int, context: Context): Float = dp * context.resources.displayMetrics.density

fun sp2px(sp: Int, context: Context): Float = sp * context.resources.displayMetrics.scaledDensity

fun toIntValue(value: String?): Int = Utils.parseInt(value)

/** A colour written with its leading '#'. */
fun parseColor(color: String): Int = Utils.parseColor(color)

fun getStatusBarHeight(activity: Activity): Int {
    val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
}

/** Starts the libraries that may run only after the user accepted the privacy policy. */
fun initThirdLibrary(context: Context) {
    AMapLocationClient.updatePrivacyShow(context, true, true)
    AMapLocationClient.updatePrivacyAgree(context, true)
    UMShareAPI.get(context)
}

fun loadImage(iv: ImageView, url: String?) {
    Glide.with(iv).load(url).into(iv)
}

/** Asks before dialling the number. */
fun getCallPhoneDialog(context: Context, phone: String): AlertDialog =
    AlertDialog.Builder(context)
        .setMessage(context.getString(R.string.call_phone_format, phone))
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.call_phone) { _, _ ->
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
        .create()

private var pickQuality = 100

/** Opens the system picker for up to maxCount images; parseResult saves them at the given JPEG quality. */
fun selectPhoto(fragment: Fragment, requestCode: Int, maxCount: Int, quality: Int) {
    pickQuality = quality
    val intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType("image/*")
        .addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
    fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode)
}

/** The picked images as JPEG files in the cache folder, or null when nothing was picked. */
fun parseResult(data: Intent?, resultCode: Int): List<String>? {
    if (resultCode != Activity.RESULT_OK || data == null) return null
    val clip = data.clipData
    val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
    val app = com.blankj.utilcode.util.Utils.getApp()
    val dir = File(app.cacheDir, "picked").apply { mkdirs() }
    return uris.mapIndexedNotNull { i, uri ->
        val bitmap = app.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return@mapIndexedNotNull null
        val file = File(dir, "pick_${System.currentTimeMillis()}_$i.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, pickQuality, it) }
        file.absolutePath
    }
}

fun <T : ViewModel> obtainViewModel(owner: ViewModelStoreOwner, cls: Class<T>): T = ViewModelProvider(owner).get(cls)
