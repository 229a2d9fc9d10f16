package app.ui.security

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import ir.kpay.link.data.TwoFactorStatus
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

// Asks the account server at the "server" setting off the main thread and answers on it.
class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val server = app.getSharedPreferences("settings", 0).getString("server", "http://localhost:8080")

    fun get_two_factor_status(callback: (String, TwoFactorStatus?) -> Unit) =
        request("/two-factor", null) { message, reply -> callback(message, reply?.let { TwoFactorStatus(it.getBoolean("enabled")) }) }

    fun change_password(current: String, new: String, code: String, callback: (String, Boolean) -> Unit) =
        request("/password", JSONObject().put("current", current).put("new", new).put("code", code)) { message, reply -> callback(message, reply != null) }

    // reply is null when the server refused or could not be reached; message says why.
    private fun request(path: String, body: JSONObject?, done: (String, JSONObject?) -> Unit) = thread {
        val (message, reply) = try {
            val connection = URL(server + path).openConnection() as HttpURLConnection
            body?.let { connection.doOutput = true; connection.outputStream.write(it.toString().toByteArray()) }
            val ok = connection.responseCode == 200
            val json = JSONObject((if (ok) connection.inputStream else connection.errorStream).reader().readText())
            json.optString("message") to json.takeIf { ok }
        } catch (e: Exception) {
            e.toString() to null
        }
        Handler(Looper.getMainLooper()).post { done(message, reply) }
    }
}
