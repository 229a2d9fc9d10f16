/*
 * Runs the password screen under Robolectric against a local AccountServer stub. Helpers type into
 * text fields by position and poll until a condition holds. The tests check that the code field
 * shows only when the server reports two-factor on, that the button needs both passwords, and that
 * server errors appear as toasts until a valid change finishes the activity.
 */
package app.ui.security

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.kpay.link.MainActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stubs.AccountServer

/**
 * The button is found by this text, and three nodes on the screen show it.
 */
private const val TITLE = "تغییر رمز عبور"

@RunWith(AndroidJUnit4::class)
class SecurityPasswordScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = AccountServer("old-password", true, "123456")
    private val fields = compose.onAllNodes(hasSetTextAction())
    private val button = compose.onNode(hasText(TITLE) and hasClickAction())

    @After fun stop() = server.stop()

    private fun open(): MainActivity {
        // Must come before the activity is built, since AppViewModel reads the URL only once, when
        // it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("server", server.url).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * waitForIdle lets recomposition and main-looper posts run before each check; on timeout,
     * waitUntil throws ComposeTimeoutException.
     */
    private fun await(millis: Long = 5000, condition: () -> Boolean) = compose.waitUntil(millis) { compose.waitForIdle(); condition() }

    private fun codeShows() = fields.fetchSemanticsNodes().size == 3

    /**
     * Passes only if no third field appears within 2 seconds.
     */
    private fun assertNoCodeField() = assertThrows(ComposeTimeoutException::class.java) { await(2000, ::codeShows) }

    private fun type(vararg texts: String) = texts.forEachIndexed { i, text -> fields[i].performTextReplacement(text) }

    private fun change(current: String, code: String) {
        type(current, "new-password", code)
        button.performClick()
    }

    @Test fun opensScreenWithoutCodeFieldWhenTwoFactorIsOff() {
        server.twoFactor = false
        open()
        compose.onAllNodesWithText(TITLE).assertCountEquals(3)
        fields.assertCountEquals(2)
        assertNoCodeField()
    }

    @Test fun keepsCodeFieldHiddenWhenServerIsDown() {
        server.stop()
        open()
        assertNoCodeField()
        button.assertExists()
    }

    @Test fun changeNeedsBothPasswordsAndShowsServerMessageUntilRight() {
        val activity = open()
        await(condition = ::codeShows)
        type("", "new-password")
        button.assertIsNotEnabled()
        // A seven-character new password still leaves the button disabled.
        type("x", "1234567")
        button.assertIsNotEnabled()
        change("wrong-password", "123456")
        await { getTextOfLatestToast() == "wrong current password" }
        change("old-password", "000000")
        await { getTextOfLatestToast() == "wrong code" }
        assertFalse(activity.isFinishing)
        change("old-password", "123456")
        await { activity.isFinishing }
        assertEquals("رمز عبور تغییر یافت و تمام دستگاه ها خارج شدند", getTextOfLatestToast())
        assertEquals("new-password", server.password)
    }
}
