/*
 * Keeps a repeating heartbeat running in the background. On Android O and later it first becomes a
 * foreground service with a minimal-importance notification. onCreate must create the main-looper
 * Handler before any start command arrives. Each start command then restarts a single Runnable
 * chain in which every run sends the stored access and refresh tokens to the heartbeat endpoint,
 * saves rotated tokens on success and schedules the next run after a random delay. onDestroy
 * removes the pending run, which ends the chain.
 */
package com.quaviren.cesyd.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.quaviren.cesyd.http.HttpLoader
import com.quaviren.cesyd.http.callback.HttpListener
import com.quaviren.cesyd.model.response.HeartbeatResponse
import com.quaviren.cesyd.util.HttpResponseUtils
import com.quaviren.cesyd.util.SettingManager
import com.quaviren.cesyd.util.toast.ToastUtils

import kotlin.random.Random

class KeepAliveService : Service() {
    /**
     * Binding is not supported, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null;
    }

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground uses the notification built for channel
        // "60". Below O the service runs without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.createNotificationChannel(
                NotificationChannel(
                    "60",
                    "App Service",
                    NotificationManager.IMPORTANCE_MIN
                )
            )
            startForeground(1, NotificationCompat.Builder(this, "60").build());
        }
        mHandler = Handler(Looper.getMainLooper())
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Removing before posting ensures repeated start commands leave one chain, not several
        // parallel ones.
        mHandler?.removeCallbacks(mHeartbeatRunnable)
        mHandler?.post(mHeartbeatRunnable)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The value is in seconds. The initial 300 is never used for scheduling, because
     * clientHeartBeat reassigns it before every postDelayed.
     */
    private var timeInterval: Long = 300 //每隔5分钟
    private var mHandler: Handler? = null
    /**
     * A single Runnable instance is kept so that removeCallbacks can find and cancel pending posts
     * of it.
     */
    private val mHeartbeatRunnable = Runnable { clientHeartBeat() }

    private fun clientHeartBeat() {
        HttpLoader.getInstance()
            .clientHeartbeat(
                "/Client/Heartbeat",
                SettingManager.getInstance().getAccessToken(),
                SettingManager.getInstance().getRefreshToken(),
                object : HttpListener<HeartbeatResponse>() {
                    override fun onSuccess(response: HeartbeatResponse?) {
                        val refreshTokenResponse = response?.refreshTokenResponse
                        // `and` evaluates both checks without short-circuiting. The null check
                        // before it still guards both calls.
                        if (refreshTokenResponse != null && HttpResponseUtils.isSuccess(refreshTokenResponse) and HttpResponseUtils.isRefreshSuccess(
                                refreshTokenResponse.code
                            )
                        ) {
                            // Tokens are saved only when the code is also exactly 0. If userToken
                            // is missing, null is written to both settings.
                            if (response?.refreshTokenResponse?.code ==
                                0
                            ) {
                                SettingManager.getInstance()
                                    .setRefreshToken(response?.refreshTokenResponse?.userToken?.refreshToken)
                                SettingManager.getInstance()
                                    .setAccessToken(response?.refreshTokenResponse?.userToken?.accessToken)
                            }
                        }
                    }

                    override fun onError(errorMsg: String?) {
                        // A failure only shows a toast. The next heartbeat is still scheduled
                        // below, whatever the result.
                        ToastUtils.showWithDrawable(errorMsg)
                    }

                })

        // nextFloat lies in [0, 1), so the delay is 240 up to (but not including) 360 seconds. For
        // example, 0.5 gives 300 s, which is posted as 300000 ms.
        timeInterval = (Random.nextFloat() * 120 + 240).toLong()
        mHandler?.removeCallbacks(mHeartbeatRunnable)
        mHandler?.postDelayed(
            mHeartbeatRunnable,
            timeInterval * 1000
        ) //心跳一次性，每隔xx秒操作一次
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending heartbeat so no further runs are scheduled after destruction.
        mHandler?.removeCallbacks(mHeartbeatRunnable)
    }
}
