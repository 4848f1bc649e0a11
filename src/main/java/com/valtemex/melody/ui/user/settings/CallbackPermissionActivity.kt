/*
 * Shows the camera, file and record permission rows and lets the user grant or manage each one.
 * Every row uses the same child layout, so each view is found by first looking up the row
 * (v_camera, v_file, v_record) and then tv_title, tv_desc, cb_check or view_line inside it.
 * initPermissionItems fills in the texts, sets each checkbox from PermissionUtil's current answer
 * and wires the click handlers. Those handlers read the three granted flags to choose between
 * opening system settings and requesting the permission. onResume queries all three again, so the
 * flags and checkboxes follow changes made while the user was away, for example in settings.
 */
package com.valtemex.melody.ui.user.settings

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.permission.PermissionUtil

class CallbackPermissionActivity : BaseActivity2() {

    /**
     * These flags decide what a checkbox tap does: true opens app settings, false starts a
     * permission request. onResume rewrites them from PermissionUtil.
     */
    private var micGranted = false
    private var fileGranted = false
    private var cameraGranted = false

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        initPermissionItems()
    }

    private fun initPermissionItems() {

        // These ids are the same in every row; only the row lookup before them chooses which row's
        // view is found.
        val tv_title = ViewIds.tv_title
        val tv_desc = ViewIds.tv_desc
        val cb_check = ViewIds.cb_check

        // 设置文案
        this.findViewById<View>(ViewIds.v_camera).findViewById<TextView>(tv_title).setText(StringManifest.toXmlString(R.string.camera_permission))
        this.findViewById<View>(ViewIds.v_file).findViewById<TextView>(tv_title).setText(StringManifest.toXmlString(R.string.file_permission))
        this.findViewById<View>(ViewIds.v_record).findViewById<TextView>(tv_title).setText(StringManifest.toXmlString(R.string.record_permission))

        this.findViewById<View>(ViewIds.v_camera).findViewById<TextView>(tv_desc).setText(StringManifest.toXmlString(R.string.camera_permission_desc))
        // Only the camera row hides its divider line.
        this.findViewById<View>(ViewIds.v_camera).findViewById<View>(ViewIds.view_line).visibility = View.GONE
        this.findViewById<View>(ViewIds.v_file).findViewById<TextView>(tv_desc).setText(StringManifest.toXmlString(R.string.file_permission_desc))
        this.findViewById<View>(ViewIds.v_record).findViewById<TextView>(tv_desc).setText(StringManifest.toXmlString(R.string.record_permission_desc))

        // mic
        if (PermissionUtil.hasMicPermission(this)){
            this.micGranted = true
            // Both branches set the box explicitly, so its first look follows the permission check
            // and not the layout.
            this.findViewById<View>(ViewIds.v_record).findViewById<SmoothClickCheckBox>(cb_check).applyChecked(true, false)
        }else {
            this.micGranted = false
            this.findViewById<View>(ViewIds.v_record).findViewById<SmoothClickCheckBox>(cb_check).applyChecked(false, false)
        }

        // camera
        if (PermissionUtil.hasCameraPermission(this)) {
            this.fileGranted = true
            this.findViewById<View>(ViewIds.v_camera).findViewById<SmoothClickCheckBox>(cb_check).applyChecked(true, false)
        }else {
            this.fileGranted = false
            this.findViewById<View>(ViewIds.v_camera).findViewById<SmoothClickCheckBox>(cb_check).applyChecked(false, false)
        }

        // file
        if (PermissionUtil.hasFilePermission(this)) {
            this.cameraGranted = true
            this.findViewById<View>(ViewIds.v_file).findViewById<SmoothClickCheckBox>(cb_check).applyChecked(true, false)
        }else {
            this.cameraGranted = false
            this.findViewById<View>(ViewIds.v_file).findViewById<SmoothClickCheckBox>(cb_check).applyChecked(false, false)
        }

        // The back icon only closes this screen.
        findViewById<ImageView>(ViewIds.iv_page_back).setOnSingleClickListener {
            finish()
        }

        // 获取存储权限
        this.findViewById<View>(ViewIds.v_file).findViewById<SmoothClickCheckBox>(cb_check).setOnClickListener {
            // This screen never revokes a permission, so a tap on a held permission sends the user
            // to this app's system settings page to change it there.
            if (fileGranted){ // 已经获取了权限 这个时候需要跳转到应用设置页面进行设置
                this.openAppSettings()
            }else {// 申请权限
                // The callback gets true when the permission is granted. Only the checkbox is
                // updated here; the flag changes when onResume next queries PermissionUtil.
                PermissionUtil.requestFilePermission(this) {
                    if (it) {
                        this.findViewById<View>(ViewIds.v_file).findViewById<SmoothClickCheckBox>(cb_check).setStateChecked(true)
                    }else {
                        // On denial a toast points to settings, the box is reset and the settings
                        // page opens straight away.
                        this.showToast("设置文件读取权限失败，请前往设置页面进行设置")
                        this.findViewById<View>(ViewIds.v_file).findViewById<SmoothClickCheckBox>(cb_check).setStateChecked(false)
                        // 打开应用设置界面
                        this.openAppSettings()
                    }
                }
            }
        }

        // 获取相机权限
        this.findViewById<View>(ViewIds.v_camera).findViewById<SmoothClickCheckBox>(cb_check).setOnClickListener {
            if (cameraGranted) { // 打开应用设置页面
                this.openAppSettings()
            }else {
                // Same flow as the file row: the box is checked on grant; on denial a toast shows,
                // the box is unchecked and app settings open.
                PermissionUtil.requestCameraPermission(this) {
                    if (it) { this.findViewById<View>(ViewIds.v_camera).findViewById<SmoothClickCheckBox>(cb_check).setStateChecked(true)
                    }else {
                        this.showToast("设置相机权限失败，请前往设置页面进行设置")
                        this.findViewById<View>(ViewIds.v_camera).findViewById<SmoothClickCheckBox>(cb_check).setStateChecked(false)
                        // 打开应用默认设置页面
                        this.openAppSettings()
                    }
                }
            }
        }

        this.findViewById<View>(ViewIds.v_record).findViewById<SmoothClickCheckBox>(cb_check).setOnClickListener {
            if (micGranted) { // 打开应用默认设置页面
                this.openAppSettings()
            }else {
                // Mic requests also pass the "other" argument to PermissionUtil; the result is
                // handled the same way as in the other rows.
                PermissionUtil.requestMicPermission(this, "other") {
                    if (it) {
                        this.findViewById<View>(ViewIds.v_record).findViewById<SmoothClickCheckBox>(cb_check).setStateChecked(true)
                    }else {
                        this.showToast("设置录音权限失败，请前往设置页面进行设置")
                        this.findViewById<View>(ViewIds.v_record).findViewById<SmoothClickCheckBox>(cb_check).setStateChecked(false)
                        // 打开应用默认设置页面
                        this.openAppSettings()
                    }
                }

            }
        }

    }

    /**
     * Opens the system details page for this app, named by a package URI built from packageName,
     * where the user can change its permissions.
     */
    fun openAppSettings() {
        // 打开应用设置界面
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    /**
     * Runs each time the screen comes back to the foreground, including after the settings page
     * that openAppSettings opens, so each flag and checkbox is set again from a fresh
     * PermissionUtil query.
     */
    override fun onResume() {
        super.onResume()
        // 权限变化后 需要重新更新权限状态
        // mic
        if (PermissionUtil.hasMicPermission(this)){
            this.micGranted = true
            this.findViewById<View>(ViewIds.v_record).findViewById<SmoothClickCheckBox>(ViewIds.cb_check).applyChecked(true, false)
        }else {
            this.micGranted = false
            this.findViewById<View>(ViewIds.v_record).findViewById<SmoothClickCheckBox>(ViewIds.cb_check).applyChecked(false, false)
        }

        // camera
        if (PermissionUtil.hasCameraPermission(this)) {
            this.cameraGranted = true
            this.findViewById<View>(ViewIds.v_camera).findViewById<SmoothClickCheckBox>(ViewIds.cb_check).applyChecked(true, false)
        }else {
            this.cameraGranted = false
            this.findViewById<View>(ViewIds.v_camera).findViewById<SmoothClickCheckBox>(ViewIds.cb_check).applyChecked(false, false)
        }

        // file
        if (PermissionUtil.hasFilePermission(this)) {
            this.fileGranted = true
            this.findViewById<View>(ViewIds.v_file).findViewById<SmoothClickCheckBox>(ViewIds.cb_check).applyChecked(true, false)
        }else {
            this.fileGranted = false
            this.findViewById<View>(ViewIds.v_file).findViewById<SmoothClickCheckBox>(ViewIds.cb_check).applyChecked(false, false)
        }
    }

    override fun fullScreen(): Boolean = true

    override fun setLayoutId(): Int {
        return R.layout.activity_call_back_permission
    }
}
