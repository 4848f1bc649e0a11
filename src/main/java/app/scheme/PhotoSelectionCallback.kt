/*
 * Passes a picked photo, as a one-item media list, to the fragment referenced by the floating
 * image bean.
 */
package app.scheme

import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.model.detail.FloatingImageBean

internal class PhotoSelectionCallback(val bean: FloatingImageBean) : Function1<Photo, Unit> {
    override fun invoke(photo: Photo) {
        addPhotoToFragment(photo)
    }

    private fun addPhotoToFragment(photo: Photo) {
        // If no fragment is referenced, the photo is dropped.
        bean.fragment?.get()?.updateMediaList(listOf(photo), false)
    }
}
