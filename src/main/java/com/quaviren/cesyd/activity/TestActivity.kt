/*
 * A test screen with two server flows. Tapping the login view shows a progress dialog, calls the
 * login endpoint and stores the returned access and refresh tokens. The private activation method
 * runs a two-step handshake. The first call returns values encrypted with an IV derived from the
 * server timestamp. The code decodes two response keys from them, checks that the server echoed
 * the hash of the app's random string, and saves four keys. Only then does it send the server's
 * random string and activation cookie in the second call. The single dialog field is shared by all
 * clicks and is dismissed when the activity is destroyed.
 */
package com.quaviren.cesyd.activity

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quaviren.cesyd.R
import com.quaviren.cesyd.http.HttpLoader
import com.quaviren.cesyd.http.callback.HttpListener
import com.quaviren.cesyd.model.AppConstants
import com.quaviren.cesyd.model.response.BaseResponse
import com.quaviren.cesyd.model.response.ClientActiveFirstResponse
import com.quaviren.cesyd.model.response.LoginResponse
import com.quaviren.cesyd.util.AndroidDes3Util
import com.quaviren.cesyd.util.DialogUtils
import com.quaviren.cesyd.util.HttpResponseUtils
import com.quaviren.cesyd.util.SettingManager
import com.quaviren.cesyd.util.ShaUtils
import com.quaviren.cesyd.util.toast.ToastUtils
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TestActivity:AppCompatActivity() {
    var dialog:Dialog?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<TextView>(R.id.login).setOnClickListener{
            // The dialog is created on the first click only and reused on later clicks.
            if(dialog==null){
                dialog = DialogUtils.getInstance().getProgressDialog(this)
            }
            dialog?.show()
            HttpLoader.getInstance().appLogin("/Account/UserLogin","User1","password-placeholder",
                object :HttpListener<LoginResponse>(){
                    override fun onError(errorMsg: String?) {
                        ToastUtils.showWithDrawable("onError")
                        dialog?.dismiss()

                    }

                    override fun onSuccess(response: LoginResponse?) {
                        // The dialog is dismissed before the result check, so it closes whether or
                        // not the login succeeded.
                        dialog?.dismiss()
                        if(!HttpResponseUtils.isSuccess(response)){
                            return
                        }
                        ToastUtils.showWithDrawable("登录完成")
                        // If the response or its userToken is null, null is stored for both
                        // tokens.
                        SettingManager.getInstance().accessToken = response?.userToken?.accessToken
                        SettingManager.getInstance().refreshToken = response?.userToken?.refreshToken
                    }

                })
        }
    }

    private fun startActivate() {
        HttpLoader.getInstance().clientActivateFirstCall("/Client/ClientActivateFirst")
            .enqueue(object : Callback<ClientActiveFirstResponse> {
                override fun onResponse(
                    call: Call<ClientActiveFirstResponse>,
                    response: Response<ClientActiveFirstResponse>
                ) {
                    val body = response.body()
                    // A missing body makes body?.code null, which is not equal to 0, so a null
                    // body takes the failure path and shows a null message.
                    if (body?.code != 0) {
                        ToastUtils.showWithDrawable(body?.message)
                        return
                    }
                    // One IV derived from the server timestamp is reused for all four decodes
                    // below.
                    val iv = AndroidDes3Util.getTimeStampIv(body?.TimeStamp)
                    // The decoded text is parsed by Gson as a JSON string value, so the decrypted
                    // payload is read as a quoted JSON string.
                    AppConstants.ResponseDigestKey = Gson().fromJson(
                        AndroidDes3Util.decode(
                            body?.responsedigestkey,
                            AppConstants.appSecret,
                            iv
                        ), String::class.java
                    )
                    // ResponseEncryptKey must be assigned here before the next two decodes,
                    // because both use it as their key.
                    AppConstants.ResponseEncryptKey = Gson().fromJson(
                        AndroidDes3Util.decode(
                            body?.responseencryptkey,
                            AppConstants.appSecret,
                            iv
                        ), String::class.java
                    )
                    val svrRandomString = Gson().fromJson(
                        AndroidDes3Util.decode(
                            body?.svrrandomstring,
                            AppConstants.ResponseEncryptKey,
                            iv
                        ), String::class.java
                    )
                    val appRandomStringHash = Gson().fromJson(
                        AndroidDes3Util.decode(
                            body?.apprandomstringhash,
                            AppConstants.ResponseEncryptKey,
                            iv
                        ), String::class.java
                    )
                    // the server must echo back the hash of our own random string
                    val localAppRandomStringHash =
                        ShaUtils.getSHA256Str(AppConstants.AppRandomString)
                    // On a mismatch the flow stops before anything is written to SettingManager.
                    // The two response keys in AppConstants have already been overwritten at this
                    // point.
                    if (appRandomStringHash != localAppRandomStringHash) {
                        ToastUtils.showWithDrawable("appRandomStringHash$appRandomStringHash \n localAppRandomStringHash${localAppRandomStringHash}")

                        return
                    }
                    ToastUtils.showWithDrawable("第一步骤激活成功")
                    // All four request and response keys are copied from AppConstants into
                    // SettingManager, but only after the hash check passes.
                    SettingManager.getInstance().requestDigestKey =
                        (AppConstants.RequestDigestKey)
                    SettingManager.getInstance().requestEncryptKey =
                        (AppConstants.RequestEncryptKey)
                    SettingManager.getInstance().responseDigestKey =
                        (AppConstants.ResponseDigestKey)
                    SettingManager.getInstance().responseEncryptKey =
                        (AppConstants.ResponseEncryptKey)
                    // The second step starts only after the keys are saved. It sends the decrypted
                    // server random string with the activation cookie from the first response.
                    HttpLoader.getInstance()
                        .clientActivateSecond(
                            "/Client/ClientActivateSecond",
                            svrRandomString,
                            body?.activationCookie,
                            object : HttpListener<BaseResponse>() {
                                override fun onError(errorMsg: String?) {
                                    ToastUtils.showWithDrawable(errorMsg)
                                }

                                override fun onSuccess(t: BaseResponse?) {
                                    if(!HttpResponseUtils.isSuccess(t)){
                                        return
                                    }
                                    ToastUtils.showWithDrawable("激活第二步完成")
                                }

                            })
                }

                // This runs when the call itself fails, for example on a transport error, rather
                // than when the server returns an error code.
                override fun onFailure(call: Call<ClientActiveFirstResponse>, t: Throwable?) {
                    ToastUtils.showWithDrawable(t?.message)
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a showing dialog from outliving its activity window.
        dialog?.dismiss()
    }
}
