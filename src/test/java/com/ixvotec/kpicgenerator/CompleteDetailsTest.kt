/*
 * Drives CompleteDetailsActivity through AppTest's startDetails, which logs in, serves the two
 * SEPs and waits for the spinner. The tests cover loading the SEP list and retrying it, field
 * validation, and generating a KPIC with the dialog that shows it. They also follow that dialog
 * across stop, restart and recreation, dismiss it before its icon lookup returns, and check the
 * messages for refused or failed submissions.
 */
package com.ixvotec.kpicgenerator

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.ui.CompleteDetailsActivity
import com.ixvotec.kpicgenerator.ui.HomeActivity
import com.ixvotec.kpicgenerator.ui.KpicDetailsDialog
import kotlinx.android.synthetic.main.activity_complete_details.*
import kotlinx.android.synthetic.main.dialog_look_up_details.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CompleteDetailsTest : AppTest() {
    /**
     * The result dialog is found by its tag; null means it is not shown.
     */
    private fun CompleteDetailsActivity.dialog() = supportFragmentManager.findFragmentByTag("DETAILS") as KpicDetailsDialog?

    @Test
    fun theFormLoadsTheSepsAndOffersTheMonths() {
        val activity = startDetails("generate")
        assertEquals("Generate KPIC", activity.details_toolbar.title)
        assertEquals("/seps", request().path)
        assertEquals("Riverside", activity.spinner_sep.adapter.getItem(1))
        // Twelve months, with index 11 being December; the tests below send index 2 as "March".
        assertEquals(12, activity.month_spinner.adapter.count)
        assertEquals("December", activity.month_spinner.adapter.getItem(11))
    }

    @Test
    fun aSepFailureOffersRetry() {
        // The app goes offline before the start, so the SEP load fails; seps = false keeps
        // startDetails from queuing SEPs and from waiting for the spinner.
        offline()
        val activity = startDetails("generate", seps = false)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Unable to connect, try again later" }
        val snackbar = com.google.android.material.R.id.snackbar_text
        assertEquals("getting sep details...", activity.findViewById<TextView>(snackbar).text)
        val retry = activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action)
        assertEquals("Retry", retry.text)
        // With no SEP loaded, the submit stops at the SEP check and sends nothing.
        assertEquals("No sep selected", toastAfter { activity.submit("Ann", "Doe", "1990") })
        online()
        respond(200, SEPS)
        // The Snackbar's Retry asks for the SEPs again, this time from the server that answers.
        retry.performClick()
        waitUntil { activity.spinner_sep.adapter?.count == 2 }
    }

    @Test
    fun eachFieldIsCheckedInOrder() {
        val activity = startDetails("generate")
        // Fields are checked in the order first name, last name, year, and checking stops at the
        // first failure, so the last name gets no error while the first name is blank.
        activity.submit("", "", "")
        assertEquals("you missed this", activity.et_first_name.error)
        assertNull(activity.et_last_name.error)
        activity.submit("Ann", "", "")
        assertEquals("you missed this", activity.et_last_name.error)
        activity.submit("Ann", "Doe", "")
        assertEquals("you missed this", activity.et_yob.error)
        for (year in listOf("1899", "2021")) {
            // The error is cleared so that the assertion sees it set again by this year.
            activity.et_yob.error = null
            activity.submit("Ann", "Doe", year)
            assertEquals("Invalid year", activity.et_yob.error)
        }
        // The only request was the /seps load; no invalid submit reached the server.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aGeneratedKpicIsShownWithItsIconThenDismissLeadsHome() {
        val activity = startDetails("generate")
        // Takes the /seps request off the queue, so the next request() returns the submit.
        request()
        // The icon is cached with the MockWebServer's URL, so the dialog loads its image from
        // there, as the /sun.png request below shows.
        cache(IconDetails(server.url("/sun.png").toString(), "sun", "Sun"))
        activity.month_spinner.setSelection(2)
        // In SEPS, index 1 is "sep-2", Riverside.
        activity.spinner_sep.setSelection(1)
        // Responses are queued in the order the app asks: the KPIC first, then the icon image.
        respond(200, KPIC)
        respondImage()
        assertEquals("Added successfully", toastAfter { activity.submit("Ann", "Doe", "1990") })
        val request = request()
        assertEquals("/kpics", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        // The last name goes out twice, as last_name and surname; mob is the month's name and
        // sep_id is the selected SEP's id.
        assertEquals(
            """{"first_name":"Ann","icon":"sun","last_name":"Doe","surname":"Doe","mob":"March","sep_id":"sep-2","yob":"1990"}""",
            request.body.readUtf8()
        )
        waitUntil { activity.dialog()?.view != null }
        val view = activity.dialog()!!.requireView()
        assertEquals("Riverside", view.tv_sep_name.text)
        assertEquals("KP42", view.tv_kpic_code.text)
        waitUntil { view.img_icon.drawable != null }
        assertEquals("/sun.png", request().path)
        view.b_dismiss.performClick()
        val home = nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Home starts with the task cleared, so the form is not left beneath it.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun aResultThatArrivesInTheBackgroundIsShownOnReturnAndKeptOnRotation() {
        val activity = startDetails("generate")
        request()
        respond(200, KPIC)
        assertEquals("Added successfully", toastAfter {
            activity.submit("Ann", "Doe", "1990")
            // The activity is stopped with its state saved before the response is handled, so the
            // dialog cannot be shown yet.
            form.pause().saveInstanceState(Bundle()).stop()
        })
        assertNull(activity.dialog())
        // Once the activity is resumed, the kept result is shown.
        form.restart().resume()
        waitUntil { activity.dialog()?.view != null }
        // The recreated activity loads the SEPs again and needs another response.
        respond(200, SEPS)
        val rotated = form.recreate().get()
        waitUntil { rotated.dialog()?.view != null }
        assertEquals("KP42", rotated.dialog()!!.requireView().tv_kpic_code.text)
        // The dialog shows the SEP selected at submit (index 0, Central Clinic), not the
        // response's sep-2, which would be Riverside.
        assertEquals("Central Clinic", rotated.dialog()!!.requireView().tv_sep_name.text)
    }

    @Test
    fun theDialogCanBeDismissedBeforeItsIconIsFound() {
        val activity = startDetails("generate")
        cache(IconDetails(server.url("/sun.png").toString(), "sun", "Sun"))
        var dismissed = false
        // Dismisses the dialog as soon as its view is created, posted ahead of everything already
        // queued on the main looper.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                // gone before the icon lookup can come back to the main thread
                Handler(Looper.getMainLooper()).postAtFrontOfQueue {
                    (f as DialogFragment).dismiss()
                    // Runs the dismissal now rather than in a later looper turn, so the view is
                    // gone before the icon lookup result is delivered.
                    fm.executePendingTransactions()
                    dismissed = true
                }
            }
        }, false)
        respond(200, KPIC)
        val crashes = mutableListOf<Throwable>()
        // A crash on any thread, the main looper's included, is recorded instead of ending the
        // run; the finally block resets the handler so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            assertEquals("Added successfully", toastAfter { activity.submit("Ann", "Doe", "1990") })
            waitUntil { dismissed }
            // Gives the pending icon lookup time to come back to the dismissed dialog.
            settle()
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun anExistingPersonOrNoConnectionIsSaid() {
        val activity = startDetails("generate")
        // Both 302 and 400 are reported as an existing person.
        for (code in listOf(302, 400)) {
            respond(code)
            assertEquals("The above user already exists", toastAfter { activity.submit("Ann", "Doe", "1990") })
        }
        offline()
        // This wording differs from the toast shown when the SEP load fails.
        assertEquals("unable to connect", toastAfter { activity.submit("Ann", "Doe", "1990") })
        // After a failure the button is usable again and no dialog opens.
        assertTrue(activity.b_submit.isEnabled)
        assertNull(activity.dialog())
    }

    companion object {
        /**
         * The tests read kpic_code, and the rotation test relies on sep_id differing from the
         * default index-0 SEP.
         */
        const val KPIC = """{"created_at":"2026-12-18T10:04:05.123456Z","icon_id":"sun","kpic_code":"KP42",
            "sep_id":"sep-2","updated_at":"2026-12-18T10:04:05.123456Z"}"""
    }
}
