/*
 * Reads the two-factor state and changes the password through request, which calls the server on a
 * new thread, counts only status 200 as success and posts the reply text and that flag back.
 */
package app.ui.security

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import ir.kpay.link.data.TwoFactorStatus
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

// Asks the account server at the "server" setting off the main thread; answers on it.
class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Read once at construction, so a later change to the setting takes effect only in a new view
     * model.
     */
    private val server = app.getSharedPreferences("settings", 0).getString("server", "http://localhost:8080")

    fun get_two_factor_status(callback: (String, TwoFactorStatus?) -> Unit) =
        request("/two-factor", null) { reply, ok -> callback(reply, if (ok) TwoFactorStatus(JSONObject(reply).getBoolean("enabled")) else null) }

    fun change_password(current: String, new: String, code: String, callback: (String, Boolean) -> Unit) =
        request("/password", JSONObject().put("current", current).put("new", new).put("code", code), callback)

    private fun request(path: String, body: JSONObject?, done: (String, Boolean) -> Unit) = thread {
        val (reply, ok) = try {
            val connection = URL(server + path).openConnection() as HttpURLConnection
            body?.let { connection.doOutput = true; connection.outputStream.write(it.toString().toByteArray()) }
            // Reading responseCode sends the request; a 400 reply's message is read from
            // errorStream, so callers see it with ok false.
            val ok = connection.responseCode == 200
            (if (ok) connection.inputStream else connection.errorStream).reader().readText() to ok
        } catch (e: Exception) {
            e.toString() to false
        }
        android.os.Handler(android.os.Looper.getMainLooper()).post { done(reply, ok) }
    }
}
