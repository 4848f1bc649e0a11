/*
 * Optional hook that lets a dialog view fill itself when shown.
 */
package app.preview.dialog

// 数据初始化接口（可选）
interface DataLoadable {
    fun loadData()
}
