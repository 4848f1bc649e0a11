/*
 * Extension on OSSUploadHelper that passes one file to doUpload, using the token's fileName as the
 * object name and the fixed "client/pic" path.
 */
package com.valtemex.melody.utils

import com.valtemex.melody.api.restapi.model.OSSToken

fun OSSUploadHelper.zipAndUploadInternal4(
    callback: (Boolean, String) -> Unit,
    result: OSSToken,
    uploadFile: String,
    progressCallback: ((Long, Long) -> Unit),
    needFullUrl: Boolean
) {
    val objectName = result.fileName
    doUpload(
        callback,
        objectName,
        uploadFile,
        progressCallback,
        needFullUrl,
        "client/pic"
    )
}
