/*
 * Stand-in for the account server, which can't be had here: one account in memory, over HTTP on
 * this machine. A GET answers whether two-factor authentication is on; a POST checks a change, then
 * keeps the new password, or answers 400 with a message that says what was wrong.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress

class AccountServer(var password: String, var twoFactor: Boolean, code: String) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") {
            val request = if (it.requestMethod == "POST") JSONObject(it.requestBody.reader().readText()) else null
            val wrong = when {
                request == null -> null
                request.getString("current") != password -> "رمز عبور فعلی نادرست است"
                twoFactor && request.getString("code") != code -> "کد تأیید نادرست است"
                request.getString("new").length < 8 -> "رمز عبور جدید کوتاه است"
                else -> { password = request.getString("new"); null }
            }
            val reply = JSONObject().put("enabled", twoFactor).put("message", wrong).toString().toByteArray()
            it.sendResponseHeaders(if (wrong == null) 200 else 400, reply.size.toLong())
            it.responseBody.use { out -> out.write(reply) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
