package app.home.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import com.google.gson.Gson
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.NotiNumBean
import com.valtemex.melody.api.restapi.model.notification.NotificationGroup
import com.valtemex.melody.api.restapi.model.notification.NotificationResultBean
import com.valtemex.melody.api.restapi.model.notification.NotificationsBean
import com.valtemex.melody.api.restapi.requestbody.LastIdBody
import com.valtemex.melody.api.restapi.requestbody.NotificationGroupBody
import com.valtemex.melody.api.restapi.requestbody.NotificationGroupIdBody
import com.valtemex.melody.api.restapi.requestbody.NotificationIdBody
import com.valtemex.melody.api.restapi.requestbody.NotificationRequestBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.db.NotificationBean
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class NotificationViewModel : MelodyBaseViewModel() {

    private val pageSize: Int = 30
    private val batchSize: Int = 2000
    val syncResults = MutableLiveData<WrapResult<NotificationsBean>>()
    val asyncResults = MutableLiveData<WrapResult<NotificationsBean>>()
    //获取通知列表的分组信息
    val groupLiveData = MutableRequestLiveData<NotificationGroup>()
    val dbNotifications = MutableRequestLiveData<List<NotificationBean>>()
    val listLiveData = MutableRequestLiveData<NotificationsBean>()
    val unreadNumLiveData = MutableRequestLiveData<NotiNumBean>()

    fun readAllNotifications() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                RequestManager.getInstance().apiService.notificationReadAll()
                LiveEventBus.get().with("all_notification").post()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun setAllReadAsync(list: List<NotificationBean>) {
        CoroutineScope(Dispatchers.IO).launch {
            val dao = MainApplication.getInstance().getDatabase2().notificationDao()
            list.forEach {
                if (!it.isRead) {
                    dao.setRead(it.id, true)
                    TrendLog.d("mira", "离开通知中心，标记已读 ${it.title}")
                }
            }
        }
    }

    fun setHideAsync(id: Long) {
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            val dao = MainApplication.getInstance().getDatabase2().notificationDao()
            dao.setHide(id, true)
        }
    }

    fun setReadAsync(bean: NotificationBean) {
        CoroutineScope(Dispatchers.IO).launch  {
            val dao = MainApplication.getInstance().getDatabase2().notificationDao()
            dao.setRead(bean.id, true)
        }
    }

    suspend fun setRead(bean: NotificationBean) {
        val dao = MainApplication.getInstance().getDatabase2().notificationDao()
        dao.setRead(bean.id, true)
    }

    suspend fun deleteAllNotification(groupId: Long) : WrapResult<Any>  = suspendCancellableCoroutine {
        CoroutineScope(Dispatchers.IO).launch {
            val result: WrapResult<Any> = try {
                val lastId = getLastIdOfGroup(groupId)
                val body = NotificationGroupIdBody(groupId, lastId)
                RequestManager.getInstance().apiService.postNotificationDeleteAll(body).dataConvert()
            } catch (e: Throwable) {
                WrapResult(RequestException())
            }
             it.resume(result, null)
        }
    }

    suspend fun deleteNotification(id: Long) : WrapResult<Any> = RequestManager.getInstance().apiService.postNotificationDelete(NotificationIdBody(listOf(id))).dataConvert()

    fun requestGroupListAsync(groupId: Long, pageIndex: Int) {
        request(listLiveData) {
            val body = NotificationRequestBody(groupId, 0, cursor = pageIndex)
            RequestManager.getInstance().apiService.getNotificationListByGroups(body).dataConvert()
        }
    }

    fun getGroupListByDb(groupId: Long, pageIndex: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            val dbResult = getGroupListByDbInternal(groupId, pageIndex)
            dbNotifications.postValue(dbResult)
        }
    }

    private suspend fun getGroupListByDbInternal(groupId: Long, pageIndex: Int) : WrapResult<List<NotificationBean>> {
        val dao =  MainApplication.getInstance().getDatabase2().notificationDao()
        val list = dao.getListByGroup(groupId, (pageIndex - 1) * pageSize, pageSize)
        Log.i("TAG", "查询数据库size = ${list?.size} ,pageIndex = $pageIndex" )
        return if (list != null) WrapResult(list) else WrapResult(RequestException(MainApplication.getInstance().getString(R.string.no_notify)))
    }

    suspend fun getGroupListSync(groupId: Long, pageIndex: Int) : WrapResult<NotificationsBean> {
        val lastId = getLastIdOfGroup(groupId)
        val body = NotificationRequestBody(groupId, lastId, cursor = pageIndex)
        return RequestManager.getInstance().apiService.getNotificationListByGroups(body).dataConvert()
    }

    fun getGroups() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val requestBody = withContext(Dispatchers.IO) {
                    buildGroupBody()
                }
                Log.i("TAg", "getGroups = ${requestBody.groups?.size}")
                requestBody.groups.forEach {
                    val lastId = KVPrefs.getLong("KEY_NOTIFICATION_FAKE_GROUPS_BY_${it.groupId}", 0)
                    val lastType = KVPrefs.getInt("KEY_NOTIFICATION_FAKE_GROUP_TYPE_BY_${it.groupId}", 0)
                    if (lastId != 0L) {
                        it.lastId = lastId
                        it.lastType = lastType
                    }
                }
                val result = RequestManager.getInstance().apiService.getNotificationGroups(requestBody)
                KVPrefs.putString("KEY_NOTIFICATION_GROUPS", Gson().toJson(result.data))
                groupLiveData.postValue(result.dataConvert())
            }catch (e: Throwable) {

            }
        }
    }

    private fun buildGroupBody(): NotificationGroupBody {
        val groupInString = KVPrefs.getString("KEY_NOTIFICATION_GROUPS", "{}")
        val groups = Gson().fromJson(groupInString, NotificationGroup::class.java)
        val groupList = mutableListOf<NotificationGroupBody.Groups>()
        groups?.groups?.forEach {
            val dao = MainApplication.getInstance().getDatabase2().notificationDao()
            val dbResult = dao.getLastItemByGroup(it.groupId)
            val lastFirstItem = dbResult?.getOrNull(0)
            if (lastFirstItem != null) {
                groupList.add(NotificationGroupBody.Groups(it.groupId, lastFirstItem.id, lastFirstItem.type ?: 0))
            } else {
                groupList.add(NotificationGroupBody.Groups(it.groupId, 0,  it.type))
            }
        }
        return NotificationGroupBody(groupList)
    }

    suspend fun getHasNewNotification(): Boolean {
        var lastId: Long = 0

        withContext(Dispatchers.IO) {
            try {
                val dao = MainApplication.getInstance().getDatabase2().notificationDao()
                val dbResult = dao.getLastId()
                lastId = dbResult.getOrNull(0) ?: 0
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        Log.i("TAG", "Request Response getHasNewNotification lastId = $lastId")
        val result = try {
            RequestManager.getInstance().apiService.hasNewNotification(LastIdBody(lastId = lastId)).dataConvert()
        } catch (e: Throwable) {
            null
        }
        if (result != null && result.isSuccess && result.result != null) {
            val data = result.result
            KVPrefs.putLong("KEY_NOTIFICATION_RED_DOT_ID", data!!.newestId)
            KVPrefs.putLong("KEY_TEMP_LAST_NOTIFICATION_ID", data.newestId)
            return data.hasNew
        }
        return false
    }

    fun getLastIdOfGroup(groupId: Long): Long {
        val dao = MainApplication.getInstance().getDatabase2().notificationDao()
        val result = dao.getLastIdByGroup(groupId)
        return if (result.lastIndex >= 0) result[0] else 0L
    }

    fun getUnreadNumFromServer(from: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val body = withContext(Dispatchers.IO) {
                    buildGroupBody()
                }
                body.groups.forEach {
                    val lastId = KVPrefs.getLong("KEY_NOTIFICATION_FAKE_GROUPS_BY_${it.groupId}", 0)
                    val lastType = KVPrefs.getInt("KEY_NOTIFICATION_FAKE_GROUP_TYPE_BY_${it.groupId}", 0)
                    if (lastId != 0L) {
                        it.lastId = lastId
                        it.lastType = lastType
                    }
                }
                body.from = from
                val result = RequestManager.getInstance().apiService.getUnreadRedNum(body)
                unreadNumLiveData.postValue(result.dataConvert())
            }catch (e: Throwable) {

            }
        }
    }

    fun  insertAllData(updateTime: Long, list: List<NotificationResultBean>, insertDone: () -> Unit = {}) {
        GlobalScope.launch {
            try {
                val dao = MainApplication.getInstance().getDatabase2().notificationDao()
                val listBean = list.map {
                    it.toNotificationBean(updateTime)
                }
                dao.insertList(listBean)
                insertDone()
            }catch (e: Throwable) {

            }
        }
    }
}
