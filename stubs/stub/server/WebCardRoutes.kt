/* Stand-in backend (see ApiServer): the web pages a post's link card points at. The composer's card fetches the linked
 * page (Jsoup) and reads its title and icon; each page is made from its request: its title is the query's title, its
 * icon a square in a colour taken from that title. */
package stub.server

import com.sun.net.httpserver.HttpExchange
import org.jsoup.nodes.Entities
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import javax.imageio.ImageIO

internal fun ApiServer.webCardRoutes() {
    // GET /web/page?title=T: a small HTML page titled T, with its icon; GET /web/icon.png?title=T: that icon.
    rawRoute("/web/") { exchange ->
        val title = exchange.requestURI.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("title=") }
            ?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when (exchange.requestURI.path) {
            "/web/page" -> if (title == null) exchange.sendResponseHeaders(404, -1) else {
                val icon = "http://${exchange.requestHeaders.getFirst("Host")}/web/icon.png?title=" + URLEncoder.encode(title, "UTF-8")
                sendPage(exchange, "text/html; charset=utf-8",
                    "<html><head><title>${Entities.escape(title)}</title><link rel=\"icon\" href=\"$icon\"></head><body></body></html>".toByteArray())
            }
            "/web/icon.png" -> {
                val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
                image.createGraphics().apply { color = Color(title.hashCode() or 0x404040); fillRect(0, 0, 32, 32); dispose() }
                sendPage(exchange, "image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
            }
            else -> exchange.sendResponseHeaders(404, -1)
        }
        exchange.close()
    }
}

/** Answers a raw request with the bytes, of that content type. */
internal fun sendPage(exchange: HttpExchange, type: String, bytes: ByteArray) {
    exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(200, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}
