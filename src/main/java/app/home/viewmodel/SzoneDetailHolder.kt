/*
 * Single process-wide holder for one SzoneDetailBean, null until assigned.
 */
package app.home.viewmodel

import com.valtemex.melody.api.restapi.model.SzoneDetailBean

object SzoneDetailHolder {
    var szoneDetail:SzoneDetailBean? = null
}
