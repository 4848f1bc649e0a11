package com.valtemex.melody.api.restapi.model

/**
 * A home widget entry; icon is the image url and stays null when not sent.
 */
class HomeWidgetBean {
    var icon: String? = null
}
