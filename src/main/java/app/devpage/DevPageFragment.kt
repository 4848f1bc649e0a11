/*
 * Debug settings screen. Three checkboxes load their state from DevConfig flags and write it back
 * when clicked. A label shows whether the test or production service is selected, and a text field
 * opens the typed URL. Each click handler flips its box itself, then stores the new isChecked
 * value, so DevConfig always ends up matching what the box shows.
 */
package app.devpage

import android.os.Bundle
import app.api.DevConfig
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.fragment_dev_page.*

/**
 * 调试页
 */
class DevPageFragment:BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_dev_page
    }

    override fun getPageName(): String = "DevPage"

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Initial states are applied from DevConfig before any click listener is attached.
        cb_log.applyChecked(DevConfig.isDebugLogging,false)
        cb_service.applyChecked(DevConfig.isDebugService,false)
        cb_timing.applyChecked(DevConfig.isTimingMsgTest,false)
        updateServiceDesc()
        cb_service.setOnClickListener {
            // The box is flipped here, and the value written to DevConfig is read only after this
            // flip.
            cb_service.toggle()
            // The service switch goes through setDevService, and the label reads
            // DevConfig.isDebugService afterwards, so it shows whatever setDevService stored.
            DevConfig.setDevService(cb_service.isChecked)
            updateServiceDesc()
        }
        cb_log.setOnClickListener {
            cb_log.toggle()
            DevConfig.isDebugLogging = cb_log.isChecked
        }
        cb_timing.setOnClickListener {
            cb_timing.toggle()
            DevConfig.isTimingMsgTest = cb_timing.isChecked
        }
        // 测试页
        tv_web_test.setOnSingleClickListener {
            // Empty input does nothing, and a fragment without an activity also skips the call.
            if (et_web.text.isNotEmpty()) {
                activity?.let {
                    CommonUtil.openUrl(it,et_web.text.toString(),"")
                }

            }
        }
    }

    private fun updateServiceDesc(){
        // True shows the test label and false shows the production label.
        tv_service_desc.text = if (DevConfig.isDebugService){
            "（测试）"
        }else{
            "（生产）"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
