/*
 * Like uploadWithBucketPath, but hands token.fileName to doUpload with no prefix and forwards the
 * callbacks and needFullUrl unchanged.
 */
package com.valtemex.melody.utils

import com.valtemex.melody.api.restapi.model.OSSToken

fun uploadWithToken(helper: OSSUploadHelper,
                    callback: (Boolean, String) -> Unit,
                    token: OSSToken,
                    filePath: String,
                    progressCallback: (Long, Long) -> Unit, needFullUrl: Boolean) {
  helper.doUpload(callback, token.fileName, filePath, progressCallback, needFullUrl)
}
