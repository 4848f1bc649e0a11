/*
 * Variant of the column list that loads columns through requestMySubColumnList and tags tap
 * tracking with the subscribe position instead of column. Paging, list handling and view model
 * setup all come from ColumnListFragment.
 */
package column.list.ui

import app.api.IntentKeys.PageSource
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingType

class SubscribedColumnListFragment : ColumnListFragment() {
    /**
     * Uses the same event choice as the parent, CLICK_BTN_TAB unless userId is non-zero and
     * differs from the signed-in user, but with PageSource.subscribe as the position.
     */
    override fun trackClick(topic: String, clickType: String) {
        runCatching {
            if (userId != 0L) {
                if (AccountManager.currentUserInfo.userId == userId) {
                    TrackingHelper
                        .event(TrackingEvent.CLICK_BTN_TAB)
                        .with(TrackingType.UM)
                        .addParams(TrackingKey.POSITION, PageSource.subscribe)
                        .addParams(TrackingKey.TOPIC, topic)
                        .addParams(TrackingKey.CLICK_TYPE, clickType)
                        .track()
                } else {
                    TrackingHelper
                        .event(TrackingEvent.CLICK_BTN_TAB_OTHER)
                        .with(TrackingType.UM)
                        .addParams(TrackingKey.POSITION, PageSource.subscribe)
                        .addParams(TrackingKey.TOPIC, topic)
                        .addParams(TrackingKey.CLICK_TYPE, clickType)
                        .track()
                }
            } else {
                TrackingHelper
                    .event(TrackingEvent.CLICK_BTN_TAB)
                    .with(TrackingType.UM)
                    .addParams(TrackingKey.POSITION, PageSource.subscribe)
                    .addParams(TrackingKey.TOPIC, topic)
                    .addParams(TrackingKey.CLICK_TYPE, clickType)
                    .track()
            }
        }
    }

    override fun fetchColumns() {
        // userId is not passed here, so it only affects which tracking event a tap sends, not
        // which list is loaded.
        columnListViewModel.requestMySubColumnList(pageIndex)
    }
}
