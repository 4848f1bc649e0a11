/*
 * Sends room booking and unbooking requests for a room id and delivers each converted result
 * either through a LiveData field or through a caller's callback. Every request runs in
 * viewModelScope, passes the API response through dataConvert into a WrapResult, and turns any
 * thrown error into a WrapResult wrapping a new RequestException. On success, the
 * "booking_broadcast" channel receives true after a booking and false after an unbooking, so other
 * listeners can react to the change.
 */
package app.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.requestbody.RoomBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RoomViewModel : MelodyBaseViewModel() {

    /**
     * Receives the outcome of each callback-free requestBooking call, success or failure alike;
     * unbookingResult does the same for requestUnBooking.
     */
    val bookingResult = MutableLiveData<WrapResult<Any>>()
    val unbookingResult = MutableLiveData<WrapResult<Any>>()

    fun requestBooking(id:Long) {
        viewModelScope.launch {
            try {
                val response = RequestManager.getInstance().apiService.bookingRoom(RoomBody(id))
                val wrapRet = dataConvert(response)
                // Assigning value directly works because viewModelScope runs on the main thread,
                // and observers see the result before the broadcast is posted.
                bookingResult.value = wrapRet
                if(wrapRet.isSuccess) {
                    LiveEventBus.get().with("booking_broadcast").postValue(true)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // A failure in the request or in the conversion is reported as a result holding a
                // fresh RequestException, so observers still get a value.
                bookingResult.value = WrapResult(RequestException())
            }
        }
    }

    fun requestBooking(id:Long, callback:(WrapResult<Any>)->Unit) {
        viewModelScope.launch {
            try {
                val response = RequestManager.getInstance().apiService.bookingRoom(RoomBody(id))
                val wrapRet = dataConvert(response)
                // the callback runs on the main thread, independent of this view model's scope
                GlobalScope.launch(Dispatchers.Main) { callback.invoke(wrapRet) }
                // The broadcast is posted without waiting for the queued callback to run.
                if(wrapRet.isSuccess) {
                    LiveEventBus.get().with("booking_broadcast").postValue(true)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) { callback.invoke(WrapResult(RequestException())) }
            }
        }
    }

    fun requestUnBooking(id:Long) {
        viewModelScope.launch {
            try {
                val response = RequestManager.getInstance().apiService.unbookingRoom(RoomBody(id))
                val wrapRet = dataConvert(response)
                unbookingResult.value = wrapRet
                if(wrapRet.isSuccess) {
                    // False distinguishes an unbooking from the true sent after a booking on the
                    // same channel.
                    LiveEventBus.get().with("booking_broadcast").postValue(false)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                unbookingResult.value = WrapResult(RequestException())
            }
        }
    }

    fun requestUnBooking(id:Long, callback:(WrapResult<Any>)->Unit) {
        viewModelScope.launch {
            try {
                val response = RequestManager.getInstance().apiService.unbookingRoom(RoomBody(id))
                val wrapRet = dataConvert(response)
                // the callback runs on the main thread, independent of this view model's scope
                GlobalScope.launch(Dispatchers.Main) { callback.invoke(wrapRet) }
                if(wrapRet.isSuccess) {
                    LiveEventBus.get().with("booking_broadcast").postValue(false)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) { callback.invoke(WrapResult(RequestException())) }
            }
        }
    }

}
