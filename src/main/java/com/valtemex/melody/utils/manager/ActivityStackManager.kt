/*
 * Keeps a process-wide stack of activities, with listeners told of each push and, when asked, of
 * each removal. The stack and the listener list are created lazily, so readers treat a null stack
 * as empty, except activityNums, which reports -1. Lookups scan from the top down, so the newest
 * match wins. Nothing here is synchronized.
 */
package com.valtemex.melody.utils.manager

import android.app.Activity
import android.util.Log

import com.valtemex.melody.ui.home.MainActivity

import androidx.lifecycle.ViewModelProvider

import app.ui.base.BaseActivity2
import app.base.viewmodel.MelodyBaseViewModel

import java.util.Stack

object ActivityStackManager {

    //activity堆栈
    private var mActivityStack: Stack<Activity>? = null

    //应用处于前台还是后台
    var isBackground = true

    //当前活动的activity数量
    var activeActivity = 0

    //回调集合
    private var mOnChangeListeners: MutableList<OnChangeListener>? = null

    //对外只读的activity堆栈
    val activityStack: Stack<Activity>?
        @JvmName("activityStackValue") get() = mActivityStack
    fun getActivityStack() = activityStack

    /**
     * 添加activity到堆栈中
     */
    fun addActivity(activity: Activity) {
        if (mActivityStack == null) {
            mActivityStack = Stack()
        }
        mActivityStack!!.add(activity)
        // Listeners run after the push, so currentActivity() inside onAdd already returns the new
        // activity.
        notifyActivityAdded(activity)
    }


    private fun notifyActivityAdded(activity: Activity?) {
        if (mOnChangeListeners == null) return
        // This iterates the live ArrayList, so a listener that adds or removes listeners inside
        // its callback causes a ConcurrentModificationException.
        for (mOnChangeListener in mOnChangeListeners!!) {
            mOnChangeListener.onAdd(activity)
        }
    }

    private fun notifyActivityRemoved(activity: Activity?) {
        if (mOnChangeListeners == null) return
        for (mOnChangeListener in mOnChangeListeners!!) {
            mOnChangeListener.onRemove(activity)
        }
    }


    fun addOnChangeListener(onChangeListener: OnChangeListener) {
        if (mOnChangeListeners == null) {
            mOnChangeListeners = ArrayList()
        }
        mOnChangeListeners!!.add(onChangeListener)
    }


    /**
     * 清空监听
     */
    fun clearOnChangeListener() {
        mOnChangeListeners?.clear()
    }


    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? =
        if (mActivityStack != null && mActivityStack!!.isNotEmpty()) mActivityStack!!.lastElement() else null


    /**
     * 查找堆栈中是否存在指定的activity
     *
     * @param name activity完整类名
     */
    fun findActivity(name: String): Activity? {
        if (mActivityStack != null) {
            // Matches on javaClass.name, where a nested class uses '$'; the other lookup and
            // removeActivity(String) compare canonicalName instead.
            for (i in mActivityStack!!.indices.reversed()) {
                val activity = mActivityStack!![i]
                if (activity.javaClass.name == name) {
                    return activity
                }
            }

        }
        return null
    }


    /**
     * 从栈顶开始在堆栈中查找activity
     *
     * @param filters  activity的完整类路径列表
     * @param contains activity的完整类路径在filters中时是否返回该activity；不在filters中的activity总是返回
     */
    fun findActivity(filters: List<String>, contains: Boolean): Activity? {
        if (mActivityStack != null) {
            for (i in mActivityStack!!.indices.reversed()) {
                val activity = mActivityStack!![i]
                val clazzName: String? = activity.javaClass.canonicalName
                val containsClass = filters.any {
                    it == clazzName
                }
                // A filtered activity is returned only if contains is true; any other is always
                // returned. For example, with stack [A, B], B on top, and filters [B],
                // contains=false returns A and contains=true returns B.
                val found =
                    if (containsClass) {
                        contains
                    } else {
                        true
                    }
                if (found) {
                    return activity
                }
            }
        }
        return null
    }


    /**
     * 查找Main activity
     */
    fun findMainActivity(): MainActivity? {
        return findActivity(MainActivity::class.java.name) as? MainActivity
    }


    /**
     * 查找某类型的activity的viewmodel
     */
    fun <T : MelodyBaseViewModel?> findViewModelForActivity(
        activityName: String,
        viewModelClz: Class<T>
    ): T? {
        val findActivity = findActivity(activityName)
        // Only BaseActivity2 instances qualify; any other activity with that name gives null.
        val activity = if (findActivity is BaseActivity2) findActivity else null
        if (activity == null) {
            return null
        } else {
            Log.i("TAG", "findViewModelForActivity: " + activity.javaClass.name)
            // Returns the activity's existing instance of viewModelClz from its ViewModelStore, or
            // creates one there.
            return ViewModelProvider(activity).get(viewModelClz)
        }
    }


    /**
     * 将activity移出堆栈
     *
     * @param clazz activity的完整类路径
     */
    fun removeActivity(clazz: String) {
        if (mActivityStack == null) return
        // The explicit iterator allows removal mid-loop; every matching instance is removed,
        // notified, then finished.
        val iterator = mActivityStack!!.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (clazz == activity.javaClass.canonicalName) {
                iterator.remove()
                notifyActivityRemoved(activity)
                activity.finish()
            }
        }
    }


    /**
     * 将activity移出堆栈
     *
     * @param activity    指定的activity，如果为null或者堆栈为null则return
     * @param notify      是否通知回调
     * @param finish      是否调用finish（）
     */
    fun removeActivity(
        activity: Activity?,
        notify: Boolean,
        finish: Boolean
    ) {
        if (activity != null && mActivityStack != null) {
            // Stack.remove drops only the first equal entry, and its result is ignored, so notify
            // and finish run even if the activity was not on the stack.
            mActivityStack!!.remove(activity)
            if (notify)
                notifyActivityRemoved(activity)
            if (finish) {
                activity.finish()
            }
        }
    }


    /**
     * 将activity堆栈中所有的activity都调用finish，但是不移出堆栈
     * 该操作会触发所有activity的onDestory方法
     */
    fun finishAll() {
        if (mActivityStack == null) {
            return
        }
        // The entries stay in the stack and leave only through removeActivity.
        for (activity in mActivityStack!!) {
            activity.finish()
        }
    }


    /**
     * 获取当前堆栈中activity的个数
     */
    fun getActivityNums() = activityNums
    val activityNums: Int
        /**
         * -1 means no activity was ever added; 0 means the stack exists but is empty, as after one
         * add and one remove.
         */
        @JvmName("activityNumsValue") get() = if (mActivityStack == null) {-1} else {mActivityStack!!.size}


    /**
     * 移除回调函数
     */
    fun removeOnChangeListener(onChangeListener: OnChangeListener?) {
        if (mOnChangeListeners == null) return
        mOnChangeListeners!!.remove(onChangeListener)
    }


    /**
     * 将activity推出堆栈，不通知回调
     *
     * @param activity 指定的activity，若activity等于null，则直接return
     * @param finish   是否调用finish（）
     */
    fun removeActivity(activity: Activity?, finish: Boolean) {
        removeActivity(activity, false, finish)
    }


    fun getTopActivity() = topActivity
    val topActivity: Activity?
        @JvmName("topActivityValue") get() {
            if (mActivityStack == null || mActivityStack!!.size == 0) {
                return null
            }
            // This is the same element as currentActivity(): the last one pushed.
            return mActivityStack!!.peek()
        }

    /**
     * Both callbacks are only ever given non-null activities by the shown callers.
     */
    interface OnChangeListener {

        fun onAdd(activity:Activity?)

        fun onRemove(activity: Activity?)

    }
}
