/*
 * Uploads a file through the helper under a bucket path the caller gives.
 */
package com.valtemex.melody.utils

import com.valtemex.melody.api.restapi.model.OSSToken

fun uploadWithBucketPath(helper: OSSUploadHelper,
                         callback: (Boolean, String) -> Unit,
                         bucketPath: String,
                         token: OSSToken,
                         filePath: String,
                         progressCallback: (Long, Long) -> Unit, needFullUrl: Boolean) {
  // The name passed on joins bucketPath and token.fileName with a slash, so "img" and "a.png" give
  // "img/a.png".
  helper.doUpload(callback, bucketPath + "/" + token.fileName, filePath, progressCallback, needFullUrl)
}
