/*
 * Checks the lookup path. The form with task "find" passes its fields as a parcelable GenerateKpic
 * to LookUpDetailsActivity. That screen posts the fields to kpics/lookup and lists the results
 * newest first, with SEP name, KPIC code and created time in the device's zone. The tests also
 * cover recycled rows losing an earlier icon, the empty and offline messages, and the time format,
 * all in GMT+03:00.
 */
package com.ixvotec.kpicgenerator

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixvotec.kpicgenerator.models.GenerateKpic
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.ui.LookUpDetailsActivity
import com.ixvotec.kpicgenerator.utils.formatToDate
import kotlinx.android.synthetic.main.activity_complete_details.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

class LookUpTest : AppTest() {
    /**
     * The arguments follow the JSON field order: first name, icon, last name, surname, month, SEP
     * id, year. The value equals what the form builds from Ann, Doe, March, sep-1 and 1990.
     */
    private val body = GenerateKpic("Ann", "sun", "Doe", "Doe", "March", "sep-1", "1990")

    private fun start(intent: Intent) = Robolectric.buildActivity(LookUpDetailsActivity::class.java, intent).setup().get()

    /**
     * Builds one lookup result as JSON, with the SEP's name nested under "sep".
     */
    private fun item(sep: String, code: String, created: String, icon: String = "sun") =
        """{"created_at":"$created","icon_id":"$icon","id":1,"kpic_code":"$code","sep":{"name":"$sep"},"sep_id":"s","updated_at":"$created"}"""

    /**
     * Reads each laid-out row as "sep name|code|time"; tv_location holds the KPIC code.
     */
    private fun LookUpDetailsActivity.texts() = findViewById<RecyclerView>(R.id.results_recycler).rows().map { row ->
        listOf(R.id.tv_sep_name, R.id.tv_location, R.id.tv_date).joinToString("|") { row.findViewById<TextView>(it).text }
    }

    private val zone = TimeZone.getDefault()

    // the server's times are UTC; the list shows them in the device's zone
    @Before
    fun eastOfUtc() = TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"))

    @After
    fun zoneBack() = TimeZone.setDefault(zone)

    private val LookUpDetailsActivity.swipe get() = findViewById<SwipeRefreshLayout>(R.id.root_layout)

    @Test
    fun findListsTheResultsNewestFirst() {
        val form = startDetails("find")
        assertEquals("Find KPIC", form.details_toolbar.title)
        // Index 2 gives "March"; the SEP stays at index 0, "sep-1".
        form.month_spinner.setSelection(2)
        form.submit("Ann", "Doe", "1990")
        // A find submit only starts the list screen, and the lookup request is sent from there.
        val intent = nextStarted()!!
        assertEquals(LookUpDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(body, intent.getParcelableExtra<GenerateKpic>("body"))

        // The server lists the older result first.
        respond(200, "[${item("Central Clinic", "KP1", "2026-12-18T09:00:00.000001Z")}," +
            "${item("Riverside", "KP2", "2026-12-18T10:05:00.000001Z")}]")
        val rows = start(intent).texts()
        // 10:05 UTC plus three hours shows as 01:05 PM and 09:00 as 12:00 PM, so the 10:05 result
        // comes first.
        assertEquals(listOf("Riverside|KP2|Dec 18, 2026 at 01:05 PM", "Central Clinic|KP1|Dec 18, 2026 at 12:00 PM"), rows)
        // The form's SEP load was the first request.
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
    fun aRecycledRowDropsTheIconOfItsEarlierItem() {
        logIn()
        cache(IconDetails(server.url("/sun.png").toString(), "sun", "Sun"))
        // newest first: 15 with the cached icon, then 15 whose icon isn't cached
        respond(200, (1..30).joinToString(",", "[", "]") {
            // Minute 60 - n makes KP1 (at :59) the newest and KP30 (at :30) the oldest, so rows 1
            // to 15 use the cached "sun" icon and rows 16 to 30 the uncached "moon".
            item("Riverside", "KP$it", "2026-12-18T10:%02d:00.000001Z".format(60 - it), if (it <= 15) "sun" else "moon")
        })
        // These are the image responses for the sun rows' loads.
        repeat(3) { respondImage() }
        val list = start(Intent(app, LookUpDetailsActivity::class.java).putExtra("body", body))
            .findViewById<RecyclerView>(R.id.results_recycler)
        val icons = { (0 until list.childCount).map { list.getChildAt(it).findViewById<ImageView>(R.id.img_icon).drawable } }
        // slowly down the first rows while their icons load, then on to the end in one fling
        repeat(20) {
            // Each step waits until every visible row has its icon before scrolling 40 px.
            waitUntil { list.childCount > 0 && icons().all { it != null } }
            list.scrollBy(0, 40)
        }
        repeat(200) { list.scrollBy(0, 40) }
        // Waits until the last position, 29, is bound.
        waitUntil { list.findViewHolderForAdapterPosition(29) != null }
        settle()
        // The rows now showing are moon items, so any drawable left would be a sun icon kept from
        // an earlier binding.
        assertEquals(listOf(null), icons().distinct())
    }

    @Test
    fun anEmptyResultOrNoConnectionIsSaidAndPullingDownAsksAgain() {
        logIn()
        respond(200, "[]")
        val activity = start(Intent(app, LookUpDetailsActivity::class.java).putExtra("body", body))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Nothing found" }
        offline()
        // The refresh listener is read from SwipeRefreshLayout's private mListener field to
        // trigger a pull without a gesture.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        val pullDown = field.get(activity.swipe) as SwipeRefreshLayout.OnRefreshListener
        assertEquals("Unable to connect, check your connection", toastAfter { pullDown.onRefresh() })
        // A failed refresh also stops the refreshing indicator.
        assertFalse(activity.swipe.isRefreshing)
    }

    @Test
    fun formatToDateShowsTheCreatedMinute() {
        // Seconds and their fractions are dropped; 10:00 UTC shows as 01:00 PM in GMT+03:00.
        assertEquals("Dec 18, 2026 at 01:00 PM", formatToDate("2026-12-18T10:00:00.999999Z"))
    }
}
