/*
 * Reuses RetrieveOrForgetPasswordFragment in modifyPassword mode to change the password. It
 * prefills the phone number in ValidateCodeViewModel from the user stored in Hawk under the user
 * key. It shows an image-code dialog whenever the view model asks for one.
 */
package com.dorronor.common.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dida.user.R
import com.dorronor.common.dialog.ImageCodeDialog
import com.dorronor.common.fragment.RetrieveOrForgetPasswordFragment
import com.dorronor.common.model.Data
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.orhanobut.hawk.Hawk

class ModifyPasswordActivity : AppCompatActivity() {

    private lateinit var codeViewModel: ValidateCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        codeViewModel = obtainViewModel(this, ValidateCodeViewModel::class.java)
        codeViewModel.showImageCodeFlag.observe(this) {
            if (it) {
                showImageCodeDialog()
            }
        }
        val outSideUser = Hawk.get<Data>("user")
        // If no user is stored, outSideUser is null and phoneNum becomes null, so confirming the
        // image-code dialog later sends no request.
        codeViewModel.phoneNum.value = outSideUser?.mobile
        val arg = RetrieveOrForgetPasswordFragment.buildArgs("modifyPassword")
        val fragment = RetrieveOrForgetPasswordFragment()
        fragment.arguments = arg
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fm_container, fragment)
        // commitNow attaches the fragment synchronously, after phoneNum has already been set.
        transaction.commitNow()
    }

    private fun showImageCodeDialog() {
        val dialog = ImageCodeDialog(this)
        dialog.onConfirmClickListener = {
            val phoneNum = codeViewModel.phoneNum.value
            if (phoneNum != null) {
                codeViewModel.getValidateCode(phoneNum, it)
            }
        }
        dialog.show()
    }
}
