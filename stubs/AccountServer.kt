// Stand-in for the account server, which can't be had: one account, served over HTTP on this machine.
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress

class AccountServer(var password: String, var twoFactor: Boolean, code: String) {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    val url = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") {
            val request = if (it.requestMethod == "POST") JSONObject(it.requestBody.reader().readText()) else null
            val wrong = when {
                request == null -> null
                request.getString("current") != password -> "wrong current password"
                twoFactor && request.getString("code") != code -> "wrong code"
                request.getString("new").length < 8 -> "new password too short"
                else -> { password = request.getString("new"); null }
            }
            val reply = (if (request == null) JSONObject().put("enabled", twoFactor) else wrong ?: "").toString().toByteArray()
            it.sendResponseHeaders(if (wrong == null) 200 else 400, reply.size.toLong())
            it.responseBody.write(reply)
            it.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
