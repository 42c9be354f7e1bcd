package com.ixvotec.kpicgenerator

import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixvotec.kpicgenerator.database.IconsDb
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.models.LoginResponse
import com.ixvotec.kpicgenerator.ui.CompleteDetailsActivity
import com.ixvotec.kpicgenerator.utils.storage.UserPreferences
import kotlinx.android.synthetic.main.activity_complete_details.*
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Runs the app under Robolectric with ApiService's base URL setting pointed at a MockWebServer.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = MockWebServer()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server.start()
        online()
    }

    @After
    fun stopServer() {
        server.shutdown()
        // A lookup that the test leaves opening the database finishes first: Room's close would
        // wait for it while it waits for the close.
        IconsDb.instance?.run {
            openHelper.writableDatabase
            close()
        }
        IconsDb.instance = null
    }

    fun request() = server.takeRequest(10, TimeUnit.SECONDS) ?: throw AssertionError("no request within 10 s")

    fun respond(code: Int, body: String = "") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    fun respondImage() = server.enqueue(MockResponse().setBody(Buffer().write(Base64.decode(PNG, Base64.DEFAULT))))

    fun online() = System.setProperty("kpic.api.url", server.url("/").toString())

    // nothing listens there
    fun offline() = System.setProperty("kpic.api.url", "http://localhost:1/")

    fun logIn() {
        UserPreferences.saveUserDetails(LoginResponse("token-1", "refresh-1"))
        UserPreferences.loginUser()
    }

    lateinit var form: ActivityController<CompleteDetailsActivity>

    // CompleteDetailsActivity as SelectIconActivity opens it, for the icon "sun", with its SEPs loaded
    fun startDetails(task: String, seps: Boolean = true): CompleteDetailsActivity {
        logIn()
        if (seps) respond(200, SEPS)
        val intent = Intent(app, CompleteDetailsActivity::class.java).putExtra("task", task).putExtra("iconCode", "sun")
        form = Robolectric.buildActivity(CompleteDetailsActivity::class.java, intent).setup()
        val activity = form.get()
        if (seps) waitUntil { activity.spinner_sep.adapter?.count == 2 }
        return activity
    }

    fun CompleteDetailsActivity.submit(first: String, last: String, year: String) {
        et_first_name.setText(first)
        et_last_name.setText(last)
        et_yob.setText(year)
        b_submit.performClick()
    }

    fun cachedIcons() = runBlocking { IconsDb(app).iconsDao().getAllIcons() }

    fun cache(icon: IconDetails) = runBlocking { IconsDb(app).iconsDao().insertIcon(icon) }

    // the list's rows, once its adapter is set and every item is laid out
    fun RecyclerView.rows(): List<View> {
        waitUntil { adapter != null && childCount == adapter!!.itemCount }
        return (0 until childCount).map { getChildAt(it) }
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    // runs the main looper, where Retrofit and Dispatchers.Main deliver, until the condition holds
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("not reached within 10 s")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    // runs the main looper for half a second, long enough for the app's pending lookups to come back
    fun settle() = repeat(50) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun toastAfter(action: () -> Unit): String {
        val shown = ShadowToast.shownToastCount()
        action()
        waitUntil { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    companion object {
        const val ICONS = """[{"asset_url":"http://localhost:1/sun.png","id":"sun","name":"Sun"},
            {"asset_url":"http://localhost:1/leaf.png","id":"leaf","name":"Leaf"}]"""
        // a 1x1 PNG
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        const val SEPS = """[{"id":"sep-1","name":"Central Clinic"},{"id":"sep-2","name":"Riverside"}]"""
    }
}
