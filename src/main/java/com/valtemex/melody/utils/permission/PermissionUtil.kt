/*
 * Checks and requests Android runtime permissions for the microphone, the camera with storage, the
 * calendar and storage, and reports each outcome through a Boolean callback rather than a return
 * value. The check helpers compare checkCallingOrSelfPermission results with PERMISSION_GRANTED.
 * Each request method checks first, calls back true at once if access is already granted, and
 * otherwise hands the system prompt to RxPermissions and forwards its combined result. Some
 * microphone requests first show a ConfirmDialog, and only a confirm leads on to the system
 * prompt. Most request paths wrap their work in runCatching, so a thrown exception becomes
 * callback(false).
 */
package com.valtemex.melody.utils.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions3.RxPermissions
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingType
import app.ui.base.BaseActivity2
import app.ui.dialog2.ConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Suppresses lint's CheckResult warning for the whole object, because every subscribe call here
 * drops the Disposable it returns instead of storing it.
 */
@SuppressLint("CheckResult")
object PermissionUtil {

    /**
     * Returns true only when the calling process or this app holds the single permission.
     */
    fun hasPermissions(context: Context, permission: String): Boolean {
        return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Stops at the first permission that is not granted. An empty list returns true.
     */
    fun hasPermissions(context: Context, permission: ArrayList<String>): Boolean {
        for (item in permission) {
            if (context.checkCallingOrSelfPermission(item) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Uses all, which is true for an empty argument list, so calling this with no permissions
     * returns true.
     */
    fun hasPermissions(context: Context, vararg permission: String): Boolean {
        return permission.all { context.checkCallingOrSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }


    /**
     * Shows an explanation dialog first. The dialog answer is tracked as the custom-permission
     * event and the system answer as the system-permission event, each with action 1 for yes and 0
     * for no. runCatching only covers the synchronous setup, so the dialog and subscribe lambdas
     * run outside it when they fire later.
     */
    fun requestMicPermission(activity: AppCompatActivity, source: String, callback: (Boolean) -> Unit) {
        runCatching {
            if (!hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
                with(ConfirmDialog()) {
                    setOnResult {
                        if (it) {
                            trackingLoginMicPermission(TrackingEvent.CLICK_MIC_CUSTOM_PERMISSION, source, 1)
                            // RxPermissions emits a single Boolean that is true only if every
                            // requested permission ends up granted.
                            RxPermissions(activity)
                                    .request(Manifest.permission.RECORD_AUDIO)
                                    .subscribe {
                                        if (it) {
                                            trackingLoginMicPermission(TrackingEvent.CLICK_MIC_SYSTEM_PERMISSION, source, 1)
                                            callback(true)
                                            TrendLog.i("Permission", "Granted  MIC")
                                        } else {
                                            trackingLoginMicPermission(TrackingEvent.CLICK_MIC_SYSTEM_PERMISSION, source, 0)
                                            callback(false)
                                            TrendLog.i("Permission", "Denied  MIC")
                                        }
                                    }
                        } else {
                            trackingLoginMicPermission(TrackingEvent.CLICK_MIC_CUSTOM_PERMISSION, source, 0)
                            callback(false)
                        }
                    }

                    // The title and the topic name come from the same string resource.
                    setTitle(activity.getString(R.string.mic_permission_wave_det))
                    setTopicName(activity.getString(R.string.mic_permission_wave_det))
                    confirmText = activity.getString(R.string.mic_permission_okk)
                    cancelText = activity.getString(R.string.mic_permission_cancel)
                    // showNow commits the dialog synchronously, so a fragment-manager exception
                    // surfaces here and is caught by the surrounding runCatching.
                    showNow(activity.supportFragmentManager, "")
                }
            } else {
                // Already granted: no dialog is shown and no tracking event is sent.
                callback(true)
            }
        }.onFailure {
            callback(false)
        }
    }

    /**
     * Skips the dialog. It still records the custom-permission event with action 1 before the
     * system prompt, so the same two events follow each other as in the confirmed dialog path.
     */
    fun requestMicPermissionWithOutConfirm(activity: FragmentActivity, source: String, callback: (Boolean) -> Unit) {
        runCatching {
            if (!hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
                trackingLoginMicPermission(TrackingEvent.CLICK_MIC_CUSTOM_PERMISSION, source, 1)
                RxPermissions(activity)
                    .request(Manifest.permission.RECORD_AUDIO)
                    .subscribe {
                        if (it) {
                            trackingLoginMicPermission(TrackingEvent.CLICK_MIC_SYSTEM_PERMISSION, source, 1)
                            callback(true)
                            TrendLog.i("Permission", "Granted  MIC")
                        } else {
                            trackingLoginMicPermission(TrackingEvent.CLICK_MIC_SYSTEM_PERMISSION, source, 0)
                            callback(false)
                            TrendLog.i("Permission", "Denied  MIC")
                        }
                    }
            } else {
                callback(true)
            }
        }.onFailure {
            callback(false)
        }
    }

    /**
     * Sends one event of the given name with the source and resCode attached under the SOURCE and
     * ACTION keys. Callers pass 1 for accepted and 0 for declined.
     */
    fun trackingLoginMicPermission(
        micPermissionEventName: String,
        source: String,
        resCode: Int,
    ) {
        with(TrackingHelper) {
            TrackingHelper.event(micPermissionEventName)
                .with(TrackingType.UM)
                .addParams(TrackingKey.SOURCE, source)
                .addParams(TrackingKey.ACTION, resCode)
                .track()
        }
    }


    /**
     * requireContext throws if the fragment is not attached to a context.
     */
    fun hasMicPermission(fragment: Fragment): Boolean {
        return hasPermissions(fragment.requireContext(), Manifest.permission.RECORD_AUDIO)
    }

    fun hasMicPermission(activity: Activity): Boolean {
        return hasPermissions(activity, Manifest.permission.RECORD_AUDIO)
    }

    fun hasCameraPermission(activity: Activity): Boolean {
        return hasPermissions(activity, Manifest.permission.CAMERA)
    }


    /**
     * If any of the three permissions is missing, all three are requested again. The callback gets
     * true only when storage read, storage write and camera are all granted.
     */
    fun requestCameraPermission(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        runCatching {
            if (!hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                RxPermissions(activity)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .subscribe {
                            if (it) {
                                callback(true)
                                TrendLog.i("Permission", "Granted CALENDAR")
                            } else {
                                callback(false)
                                TrendLog.i("Permission", "Denied CALENDAR")
                            }
                        }
            } else {
                TrendLog.i("Permission", "callback true")
                callback(true)
            }
        }.onFailure {
            TrendLog.i("Permission", "call back false")
            callback(false)
        }

    }



    /**
     * Checks only write access to external storage.
     */
    fun hasFilePermission(activity: BaseActivity2) : Boolean {
        return hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Returns without ever calling callback when the fragment is not added or is detached.
     * Otherwise it waits delayTime milliseconds and then shows the dialog. For example, with
     * delayTime 500 the wait runs on the default dispatcher and the dialog appears about half a
     * second later on the main thread. These coroutines use GlobalScope and are not cancelled with
     * the fragment.
     */
    fun requestMicPermission(fragment: Fragment, delayTime: Long = 0L, callback: (Boolean) -> Unit) {
        if (!fragment.isAdded || fragment.isDetached) {
            return
        }
        // The permission check happens before the delay, so a grant made during the wait still
        // leads to the dialog.
        if (!hasPermissions(fragment.requireContext(), Manifest.permission.RECORD_AUDIO)) {
            // A delayTime of zero or less skips the wait but still dispatches through the
            // coroutines.
            GlobalScope.launch(block = {
                if (delayTime > 0) {
                    delay(delayTime)
                }
                // The explanation dialog must be shown on the main thread
                GlobalScope.launch(Dispatchers.Main) {
                    // Catches failures in building or showing the dialog, for example showNow on a
                    // child fragment manager whose fragment went away during the delay, and turns
                    // them into callback(false).
                    runCatching {
                    with(ConfirmDialog()) {
                        setOnResult {
                            if (it) {
                                // The system request is wrapped here, so a failure to make it
                                // is turned into callback(false).
                                runCatching {
                                    RxPermissions(fragment)
                                            .request(Manifest.permission.RECORD_AUDIO)
                                            .subscribe {
                                                if (it) {
                                                    callback(true)
                                                    TrendLog.i("Permission", "Granted  MIC")
                                                } else {
                                                    callback(false)
                                                    TrendLog.i("Permission", "Denied  MIC")
                                                }
                                            }
                                }.onFailure {
                                    callback(false)
                                }
                            } else {
                                // Cancelling the dialog reports false without a system prompt.
                                // This variant sends no tracking events.
                                callback(false)
                            }
                        }
                        // The strings are read from the application instance, not from the
                        // fragment's context.
                        setTitle(MainApplication.getInstance().getString(R.string.mic_permission))
                        setTopicName(
                            MainApplication.getInstance().getString(R.string.mic_permission_desc)
                        )
                        showNow(fragment.childFragmentManager, "")
                    }
                    }.onFailure {
                        callback(false)
                    }
                }
            })

        } else {
            // Already granted: the callback runs synchronously on the caller's thread.
            callback(true)
        }
    }


    @SuppressLint("CheckResult")
    fun requestCalendarPermission(activity: FragmentActivity, callback: (Boolean) -> Unit) {
            runCatching {
                // Both calendar permissions are requested together whenever either is missing. The
                // result is true only if both are granted.
                if (!hasPermissions(activity, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) {
                    RxPermissions(activity)
                            .request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                            .subscribe {
                                if (it) {
                                    callback(true)
                                    TrendLog.i("Permission", "Granted CALENDAR")
                                } else {
                                    callback(false)
                                    TrendLog.i("Permission", "Denied CALENDAR")
                                }
                            }
                } else {
                    TrendLog.i("Permission", "callback true CALENDAR")
                    callback(true)
                }
            }.onFailure {
                TrendLog.i("Permission", "call back false CALENDAR")
                callback(false)
            }
    }


    @SuppressLint("CheckResult")
    fun requestFilePermission(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        runCatching {
            if (!hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                RxPermissions(activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe {
                        if (it) {
                            callback(true)
                            TrendLog.i("Permission", "Granted CALENDAR")
                        } else {
                            callback(false)
                            TrendLog.i("Permission", "Denied CALENDAR")
                        }
                    }
            } else {
                // Already granted, judged by write access alone: the callback runs immediately
                // without a prompt.
                TrendLog.i("Permission", "callback true")
                callback(true)
            }
        }.onFailure {
            TrendLog.i("Permission", "call back false")
            callback(false)
        }
    }
}
