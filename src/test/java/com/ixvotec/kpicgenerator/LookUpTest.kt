package com.ixvotec.kpicgenerator

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixvotec.kpicgenerator.models.GenerateKpic
import com.ixvotec.kpicgenerator.ui.LookUpDetailsActivity
import com.ixvotec.kpicgenerator.utils.formatToDate
import kotlinx.android.synthetic.main.activity_complete_details.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LookUpTest : AppTest() {
    private val body = GenerateKpic("Ann", "sun", "Doe", "Doe", "March", "sep-1", "1990")

    private fun start(intent: Intent) = Robolectric.buildActivity(LookUpDetailsActivity::class.java, intent).setup().get()

    private fun item(sep: String, code: String, created: String) =
        """{"created_at":"$created","icon_id":"sun","id":1,"kpic_code":"$code","sep":{"name":"$sep"},"sep_id":"s","updated_at":"$created"}"""

    private fun LookUpDetailsActivity.texts() = findViewById<RecyclerView>(R.id.results_recycler).rows().map { row ->
        listOf(R.id.tv_sep_name, R.id.tv_location, R.id.tv_date).joinToString("|") { row.findViewById<TextView>(it).text }
    }

    private val LookUpDetailsActivity.swipe get() = findViewById<SwipeRefreshLayout>(R.id.root_layout)

    @Test
    fun findListsTheResultsNewestFirst() {
        val form = startDetails("find")
        assertEquals("Find KPIC", form.details_toolbar.title)
        form.month_spinner.setSelection(2)
        form.submit("Ann", "Doe", "1990")
        val intent = nextStarted()!!
        assertEquals(LookUpDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(body, intent.getParcelableExtra<GenerateKpic>("body"))

        respond(200, "[${item("Central Clinic", "KP1", "2026-12-18T09:00:00.000001Z")}," +
            "${item("Riverside", "KP2", "2026-12-18T10:05:00.000001Z")}]")
        val rows = start(intent).texts()
        assertEquals(listOf("Riverside|KP2|Dec 18, 2026 at 10:05 AM", "Central Clinic|KP1|Dec 18, 2026 at 09:00 AM"), rows)
        assertEquals("/seps", request().path)
        val request = request()
        assertEquals("/kpics/lookup", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        assertEquals(
            """{"first_name":"Ann","icon":"sun","last_name":"Doe","surname":"Doe","mob":"March","sep_id":"sep-1","yob":"1990"}""",
            request.body.readUtf8()
        )
    }

    @Test
    fun anEmptyResultOrNoConnectionIsSaidAndPullingDownAsksAgain() {
        logIn()
        respond(200, "[]")
        val activity = start(Intent(app, LookUpDetailsActivity::class.java).putExtra("body", body))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Nothing found" }
        offline()
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        val pullDown = field.get(activity.swipe) as SwipeRefreshLayout.OnRefreshListener
        assertEquals("Unable to connect, check your connection", toastAfter { pullDown.onRefresh() })
        assertFalse(activity.swipe.isRefreshing)
    }

    @Test
    fun formatToDateShowsTheCreatedMinute() {
        assertEquals("Dec 18, 2026 at 10:00 AM", formatToDate("2026-12-18T10:00:00.999999Z"))
    }
}
