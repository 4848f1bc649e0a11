/* Stand-in backend (see ApiServer): uploads. The app's OSS client (Aliyun's SDK) reaches this server through the
 * oss.endpoint setting and puts files path-style (/<bucket>/<object>); they are kept and served back at that URL. */
package stub.server

import com.google.gson.JsonObject
import java.util.UUID

internal fun ApiServer.ossRoutes() {
    // getOSSAccessToken(OssBody): short-lived credentials and the object name for a file of that type.
    route("/assistant/oss/auth") { call ->
        val me = call.me()
        val type = call.string("fileType").orEmpty().trimStart('.').ifEmpty { "bin" }
        JsonObject().apply {
            addProperty("accessKeyId", "STS.${me.id}")
            addProperty("accessKeySecret", UUID.randomUUID().toString())
            addProperty("securityToken", UUID.randomUUID().toString())
            addProperty("fileName", "upload/${me.id}/${UUID.randomUUID()}.$type")
        }
    }

    OSS_BUCKETS.forEach { bucket ->
        rawRoute("/$bucket/") { exchange ->
            val key = exchange.requestURI.path.trimStart('/')
            when (exchange.requestMethod) {
                "PUT" -> {
                    uploads[key] = exchange.requestBody.readBytes()
                    exchange.responseHeaders.add("ETag", "\"${UUID.randomUUID()}\"")
                    exchange.responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
                    exchange.sendResponseHeaders(200, -1)
                }
                "GET" -> {
                    val bytes = uploads[key]
                    if (bytes == null) {
                        exchange.sendResponseHeaders(404, -1)
                    } else {
                        exchange.sendResponseHeaders(200, bytes.size.toLong())
                        exchange.responseBody.use { it.write(bytes) }
                    }
                }
                else -> exchange.sendResponseHeaders(405, -1)
            }
            exchange.close()
        }
    }
}

/** The buckets OSSUploadHelper puts into (release and debug service). */
private val OSS_BUCKETS = listOf("example-bucket", "example-bucket-debug")
