/*
 * Fetches statistics for a screen from the REST API service: calendar summaries keyed by a
 * timestamp, and paged image, video, audio and tag lists keyed by a type id, a last key and a
 * type. Each load method builds a TimeBody or StatisticsListBody, calls the matching apiService
 * endpoint through RequestManager, converts the reply with dataConvert, and hands that block to
 * request along with one private MutableRequestLiveData. The getters return those same objects for
 * observers. Only the image list also keeps a running list, imageItems, which loadImageList
 * updates inside its request block.
 */
package app.viewmodel.statistics

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.api.restapi.model.CardMediaListBean
import com.valtemex.melody.api.restapi.model.staistics.CalendarListBean
import com.valtemex.melody.api.restapi.model.staistics.ImageListBean
import com.valtemex.melody.api.restapi.model.staistics.StateListBean
import com.valtemex.melody.api.restapi.model.staistics.TagListBean
import com.valtemex.melody.api.restapi.model.staistics.TagStatisticsListBean
import com.valtemex.melody.api.restapi.requestbody.StatisticsListBody
import com.valtemex.melody.api.restapi.requestbody.TimeBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

/**
 * 统计
 */
class StatisticsViewModel : MelodyBaseViewModel() {

    /** 日历数据  */
    private val calendarData = MutableRequestLiveData<CalendarListBean>()

    /** 图文摘要  */
    private val calendarImage = MutableRequestLiveData<CardMediaListBean>()
    /**
     * Audio and video summaries use the same CardMediaListBean type as the image summary, but each
     * has its own holder so the three requests never share results.
     */
    private val calendarAudio = MutableRequestLiveData<CardMediaListBean>()
    private val calendarVideo = MutableRequestLiveData<CardMediaListBean>()

    /** 获取标签  */
    private val calendarTag = MutableRequestLiveData<TagListBean>()

    /** 心情列表  */
    private val calendarState = MutableRequestLiveData<StateListBean>()

    /** 图片列表  */
    private val imageList = MutableRequestLiveData<ImageListBean>()
    /**
     * Video and audio lists use the same ImageListBean type as imageList, but no merged item list
     * is kept for them.
     */
    private val videoList = MutableRequestLiveData<ImageListBean>()
    private val audioList = MutableRequestLiveData<ImageListBean>()

    /** 标签统计  */
    private val tagStatistics = MutableRequestLiveData<TagStatisticsListBean>()

    /**
     * Only loadImageList changes this list, and getImageItems returns this same instance, so
     * callers see each in-place clear and insert.
     */
    private val imageItems = arrayListOf<CardMediaBean>()

    /**
     * Takes the same three paging arguments as loadImageList, but the reply only goes to
     * audioList, so any merging across pages is left to the caller.
     */
    fun loadAudioList(typeId: Long?, lastKey: String?, type: Int) {
        request(this, audioList) {
            RequestManager.getInstance().apiService.postStatisticsAudioList(
                StatisticsListBody(
                    typeId,
                    lastKey,
                    type,
                )
            ).dataConvert()
        }
    }

    fun getAudioList(): MutableRequestLiveData<ImageListBean> = audioList

    fun getCalendarAudio(): MutableRequestLiveData<CardMediaListBean> = calendarAudio

    /**
     * Wraps startTime in a TimeBody, the same request shape that every calendar summary call uses.
     */
    fun loadCalendarAudio(startTime: Long) {
        request(this, calendarAudio) {
            RequestManager.getInstance().apiService.postStatsAbstractAudio(TimeBody(startTime))
                .dataConvert()
        }
    }

    fun loadCalendarData(timeStamp: Long) {
        request(this, calendarData) {
            RequestManager.getInstance().apiService.postStatsPostCalendar(TimeBody(timeStamp))
                .dataConvert()
        }
    }

    fun loadCalendarImage(timeStamp: Long) {
        request(this, calendarImage) {
            RequestManager.getInstance().apiService.postStatsAbstractImage(TimeBody(timeStamp))
                .dataConvert()
        }
    }

    fun getCalendarData(): MutableRequestLiveData<CalendarListBean> = calendarData


    fun loadCalendarState(startTime: Long) {
        request(this, calendarState) {
            RequestManager.getInstance().apiService.postStatsAbstractState(TimeBody(startTime))
                .dataConvert()
        }
    }

    fun loadCalendarTag(startTime: Long) {
        request(this, calendarTag) {
            RequestManager.getInstance().apiService.postStatsAbstractTag(TimeBody(startTime))
                .dataConvert()
        }
    }

    fun loadCalendarVideo(startTime: Long) {
        request(this, calendarVideo) {
            RequestManager.getInstance().apiService.postStatsAbstractVideo(TimeBody(startTime))
                .dataConvert()
        }
    }

    fun getImageItems(): ArrayList<CardMediaBean> = imageItems

    /** A null lastKey resets the items; type 1 appends the page, any other type prepends it. */
    fun loadImageList(typeId: Long?, lastKey: String?, type: Int) {
        request(this, imageList) {
            RequestManager.getInstance().apiService.postStatisticsImageList(
                StatisticsListBody(
                    typeId,
                    lastKey,
                    type,
                )
            ).dataConvert().also {
                // This runs only after the reply arrives, so old items stay visible until the
                // first page returns. If the call or dataConvert throws, this block is skipped and
                // imageItems stays unchanged.
                if (lastKey == null) {
                    imageItems.clear()
                }
                // Entries whose content is null are dropped, and a null result or list adds
                // nothing. For example, with items [A, B] and a page [C, null, D], type 1 gives
                // [A, B, C, D] and type 2 gives [C, D, A, B].
                val items = it.result?.list?.mapNotNull { item -> item.content } ?: emptyList()
                if (type == 1) {
                    imageItems.addAll(items)
                } else {
                    // Inserting at index 0 keeps the order within the page while placing the whole
                    // page before the existing items.
                    imageItems.addAll(0, items)
                }
            }
        }
    }

    fun getImageList(): MutableRequestLiveData<ImageListBean> = imageList

    fun getCalendarImage(): MutableRequestLiveData<CardMediaListBean> = calendarImage

    fun getCalendarState(): MutableRequestLiveData<StateListBean> = calendarState

    /**
     * Uses the same body as the media lists, but calls the tag endpoint and only fills
     * tagStatistics.
     */
    fun loadTagStatistics(typeId: Long?, lastKey: String?, type: Int) {
        request(this, tagStatistics) {
            RequestManager.getInstance().apiService.postStatisticsTagList(
                StatisticsListBody(
                    typeId,
                    lastKey,
                    type,
                )
            ).dataConvert()
        }
    }

    fun getTagStatistics(): MutableRequestLiveData<TagStatisticsListBean> = tagStatistics

    fun getCalendarTag(): MutableRequestLiveData<TagListBean> = calendarTag

    /**
     * Same flow as loadAudioList, with the reply going only to videoList.
     */
    fun loadVideoList(typeId: Long?, lastKey: String?, type: Int) {
        request(this, videoList) {
            RequestManager.getInstance().apiService.postStatisticsVideoList(
                StatisticsListBody(
                    typeId,
                    lastKey,
                    type,
                )
            ).dataConvert()
        }
    }

    fun getVideoList(): MutableRequestLiveData<ImageListBean> = videoList

    fun getCalendarVideo(): MutableRequestLiveData<CardMediaListBean> = calendarVideo
}
