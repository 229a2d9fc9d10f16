package app.ui.security

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.kpay.link.App
import ir.kpay.link.MainActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stubs.AccountServer

private const val TITLE = "تغییر رمز عبور"
private const val CURRENT = "رمز عبور فعلی"
private const val NEW = "رمز عبور جدید"
private const val CODE = "کد تأیید دو مرحله ای"

@RunWith(AndroidJUnit4::class)
class SecurityPasswordScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = AccountServer("old-password", true, "123456")
    private val button = compose.onNode(hasText(TITLE) and hasClickAction())

    @After fun stop() = server.stop()

    private fun open(): MainActivity {
        ApplicationProvider.getApplicationContext<App>().getSharedPreferences("settings", 0).edit().putString("server", server.url).commit()
        lateinit var activity: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        return activity
    }

    // Each poll idles the main looper, where the view model's callbacks wait.
    private fun await(millis: Long = 5000, condition: () -> Boolean) = compose.waitUntil(millis) { compose.waitForIdle(); condition() }

    private fun codeShows() = compose.onAllNodesWithText(CODE).fetchSemanticsNodes().isNotEmpty()

    private fun assertNoCodeField() = assertThrows(ComposeTimeoutException::class.java) { await(2000, ::codeShows) }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    private fun change(current: String, code: String) {
        await(condition = ::codeShows)
        type(CURRENT, current)
        type(NEW, "new-password")
        type(CODE, code)
        button.performClick()
    }

    @Test fun opensScreenWithoutCodeFieldWhenTwoFactorIsOff() {
        server.twoFactor = false
        open()
        compose.onAllNodesWithText(TITLE).assertCountEquals(3)
        compose.onNodeWithText(CURRENT).assertExists()
        compose.onNodeWithText(NEW).assertExists()
        assertNoCodeField()
    }

    @Test fun keepsCodeFieldHiddenWhenServerIsDown() {
        server.stop()
        open()
        assertNoCodeField()
        button.assertExists()
    }

    @Test fun buttonNeedsCurrentPasswordAndEightCharacterNewOne() {
        open()
        type(NEW, "12345678")
        button.assertIsNotEnabled()
        type(CURRENT, "x")
        button.assertIsEnabled()
        type(NEW, "1234567")
        button.assertIsNotEnabled()
    }

    @Test fun rightChangeShowsToastLeavesAndServerKeepsNewPassword() {
        val activity = open()
        change("old-password", "123456")
        await { activity.isFinishing }
        assertEquals("رمز عبور تغییر یافت و تمام دستگاه ها خارج شدند", getTextOfLatestToast())
        assertEquals("new-password", server.password)
    }

    @Test fun wrongPasswordOrCodeShowsServerMessageAndStays() {
        val activity = open()
        change("wrong-password", "123456")
        await { getTextOfLatestToast() == "رمز عبور فعلی نادرست است" }
        change("old-password", "000000")
        await { getTextOfLatestToast() == "کد تأیید نادرست است" }
        assertFalse(activity.isFinishing)
        assertEquals("old-password", server.password)
    }
}
