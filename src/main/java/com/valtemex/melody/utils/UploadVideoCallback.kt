package com.valtemex.melody.utils

import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.valtemex.melody.utils.extension.getSuffix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class UploadVideoCallback(private val callback: (Boolean, String) -> Unit, private val path: String,
                          private val helper: OSSUploadHelper,
                          private val progressCallback: (Long, Long) -> Unit,
                          private val needFullUrl: Boolean
) : (Boolean, String) -> Unit {
  override fun invoke(success: Boolean, compressPath: String) {
    if (success) {
      // Fetch an STS token for the compressed file, then upload it.
      GlobalScope.launch(Dispatchers.IO) {
        val suffix = File(compressPath).getSuffix()
        val accessToken = with(helper) { suffix.getAccessToken() }
        // A missing token reports failure with an empty path, not the original path.
        if (accessToken == null) {
          callback(false, "")
          return@launch
        }
        val credentialProvider = OSSStsTokenCredentialProvider(accessToken.accessKeyId,
            accessToken.accessKeySecret,
            accessToken.securityToken)
        // The client is rebuilt from this token's credentials before every upload; doUpload
        // reads it under the same lock, so another upload on this helper cannot swap it first.
        synchronized(helper) {
          helper.oss = helper.initOSS(credentialProvider)
          helper.doUpload(callback, accessToken.fileName, compressPath, progressCallback, needFullUrl, "client/pic")
        }
      }
    } else {
      // Failed compression reports false with the original path, not the compressed one.
      callback(false, path)
    }
  }

}
