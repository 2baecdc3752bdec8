/*
 * Offers Facebook, Google and phone sign-in and hands each successful third-party identity to
 * AccountManager.loginByThirdParty. Facebook results reach the registered callback through the
 * CallbackManager fed from onActivityResult. The profile needed for name and picture may arrive at
 * once or later via ProfileTracker, and the shared accessToken field makes sure only one of those
 * paths logs in. Google results return on REQUEST_CODE_GOOGLE_LOGIN and are passed on directly.
 * The activity then waits for a LoginEvent on EventBus and closes with RESULT_OK once the account
 * reports logged in.
 */
package com.prirenix.app000005.personalcenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.prirenix.app000005.R
import com.prirenix.app000005.account.AccountManager
import com.prirenix.app000005.account.bean.LoginEvent
import com.prirenix.app000005.common.uibase.BaseActivity
import com.prirenix.app000005.common.utils.ActivityNavigator
import com.prirenix.app000005.common.utils.ToastUtils
import com.prirenix.app000005.ParamBuilder
import com.prirenix.app000005.personalcenter.event.LoginCloseEvent
import de.greenrobot.event.EventBus

class LoginActivity : BaseActivity() {
    var callbackManager: CallbackManager? = null

    var googleSignInClient: GoogleSignInClient? = null

    var profileTracker: ProfileTracker? = null

    /**
     * Holds the Facebook token from a successful login until the first non-null profile;
     * onObtainProfile clears it so a later profile change cannot start a second login.
     */
    var accessToken: AccessToken? = null

    val REQUEST_CODE_GOOGLE_LOGIN = 100

    override fun isSingle(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_login)
        findViewById<View>(R.id.common_title_bar_left_button).setOnClickListener {
            // The close event is posted immediately, while finish runs 200 ms later.
            Handler().postDelayed({ finish() }, 200)
            EventBus.getDefault().post(LoginCloseEvent())
        }
        findViewById<TextView>(R.id.common_title_bar_title_text_view).text = "登录"

        // The Huawei entry is made visible here only when the channel equals "17".
        if (ParamBuilder.getChannel() == "17") {
            findViewById<View>(R.id.tv_third_login_huawei).visibility = View.VISIBLE
        }
        findViewById<View>(R.id.btn_third_login_wechat).setOnClickListener {
            loginFacebook()
        }
        findViewById<View>(R.id.btn_third_login_qq).setOnClickListener {
            loginGoogle()
        }
        findViewById<View>(R.id.tv_third_login_to_phone).setOnClickListener {
            gotoPhoneLogin()
        }

        findViewById<View>(R.id.tv_third_login_huawei).setOnClickListener {
            loginHuaWei()
        }
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                if (result == null) {
                    return
                }
                accessToken = result.accessToken
                // The current profile may still be null right after login; onObtainProfile then
                // returns early and keeps accessToken, and the ProfileTracker below delivers the
                // profile once it is loaded.
                onObtainProfile(Profile.getCurrentProfile())
            }

            override fun onCancel() {

            }

            override fun onError(error: FacebookException?) {
                ToastUtils.show(String.format("登录失败"))
            }

        })

        profileTracker = object : ProfileTracker() {
            override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
                onObtainProfile(currentProfile)
            }
        }

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        // Lets onEventMainThread receive LoginEvent; paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    private fun onObtainProfile(profile: Profile?) {
        if (accessToken == null || profile == null) {
            return
        }
        val userId = accessToken?.userId
        // The picture size is 100 dp in pixels; for example, a density of 2.0 gives a 200×200
        // picture URL.
        val imagePx = (100 * resources.displayMetrics.density).toInt()
        val imageUrl = profile.getProfilePictureUri(imagePx, imagePx).toString()
        val parameters = Bundle()
        // The callback ignores the Graph response and only uses its completion to call
        // loginByThirdParty with the captured picture URL, profile name and Facebook user id.
        GraphRequest(
                accessToken,
                userId,
                parameters,
                HttpMethod.GET
        ) {
            val accountManager = AccountManager.getInstance()
            accountManager.loginByThirdParty(this, "", imageUrl, "facebook", profile?.name, userId, "", "")
        }.executeAsync()
        // Cleared right after queueing, so any further profile callback hits the null check and
        // returns.
        accessToken = null
    }

    // Starts the Facebook login
    fun loginFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile"))
    }

    // Starts the Google sign-in
    fun loginGoogle() {
        val signInIntent = googleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_LOGIN)
    }

    fun gotoPhoneLogin() {
        ActivityNavigator.startActivity(this, LoginPhonePwdActivity::class.java)
    }

    /**
     * EventBus delivers LoginEvent here on the main thread; the activity closes with RESULT_OK
     * only if AccountManager already reports logged in, and otherwise it stays open.
     */
    fun onEventMainThread(event: LoginEvent) {
        val accountManager = AccountManager.getInstance()
        if (!accountManager.isLoggedIn()) {
            return
        }
        AccountManager.getInstance().onLoginSuccess()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        profileTracker?.stopTracking()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook CallbackManager first; this relies on onCreate having
        // created it.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_GOOGLE_LOGIN -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // A null account returns without logging in or showing any message.
                    val account = task.getResult(ApiException::class.java) ?: return
                    AccountManager.getInstance().loginByThirdParty(this, "", account.photoUrl.toString(), "google", account.displayName, account.id, "", "")
                } catch (e: ApiException) {
                    // Status 12500 shows a message asking the user to install the Google services
                    // framework; every other ApiException shows the generic login-failed message.
                    if (e.statusCode == 12500) {
                        ToastUtils.show(String.format("请先安装Google服务框架"))
                    } else {
                        ToastUtils.show(String.format("登录失败"))
                    }
                }
            }
            else -> {

            }
        }
    }

    fun loginHuaWei() {
    }
}
