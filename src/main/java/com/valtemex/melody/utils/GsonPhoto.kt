/*
 * Mirrors Photo field by field but stores the uri as a String. The Photo constructor and toPhoto
 * convert between the two forms, and the no-argument constructor leaves every field at its
 * default.
 */
package com.valtemex.melody.utils

import android.net.Uri
import com.valtemex.melody.api.restapi.model.Photo

class GsonPhoto {
    var uri: String? = null

    var name: String? = null

    var path: String? = null

    var type: String? = null

    var orientation = 0

    var size: Long = 0

    var duration: Long = 0

    var time: Long = 0

    var selected = false

    var selectedOriginal = false

    var uploadUrl: String? = null

    var index = 0

    var width = 0

    var height = 0

    constructor()

    /**
     * Copies each of the fourteen fields from the given Photo, keeping the uri in its string form.
     */
    constructor(photo: Photo) {
        uri = photo.uri.toString()
        name = photo.name
        path = photo.path
        type = photo.type
        orientation = photo.orientation
        size = photo.size
        duration = photo.duration
        time = photo.time
        selected = photo.selected
        selectedOriginal = photo.selectedOriginal
        uploadUrl = photo.uploadUrl
        index = photo.index
        width = photo.width
        height = photo.height
    }

    /**
     * Builds a new Photo and copies the same fourteen fields back, turning the stored string into
     * a Uri with Uri.parse.
     */
    fun toPhoto(): Photo {
        val photo = Photo()
        photo.uri = Uri.parse(uri)
        photo.name = name
        photo.path = path
        photo.type = type
        photo.orientation = orientation
        photo.size = size
        photo.duration = duration
        photo.time = time
        photo.selected = selected
        photo.selectedOriginal = selectedOriginal
        photo.uploadUrl = uploadUrl
        photo.index = index
        photo.width = width
        photo.height = height
        return photo
    }

}
