/*
 * Checks SelectIconActivity. It shows icons from the server in a three-column grid, or from the
 * icon cache without asking the server. A tap asks for confirmation, and a confirmed icon opens
 * CompleteDetailsActivity with the task and the icon's id. A server refusal and a connection
 * failure each have their own toast.
 */
package com.ixvotec.kpicgenerator

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.ui.CompleteDetailsActivity
import com.ixvotec.kpicgenerator.ui.SelectIconActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SelectIconTest : AppTest() {
    private fun start(): SelectIconActivity {
        val intent = Intent(app, SelectIconActivity::class.java).putExtra("task", "generate")
        return Robolectric.buildActivity(SelectIconActivity::class.java, intent).setup().get()
    }

    private val SelectIconActivity.grid get() = findViewById<RecyclerView>(R.id.icons_recycler)

    /**
     * Waits for every row, then checks the three columns and the hidden progress bar before
     * reading the names.
     */
    private fun SelectIconActivity.names(): List<CharSequence> {
        val rows = grid.rows()
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, findViewById<View>(R.id.loading_Progress).visibility)
        return rows.map { it.findViewById<TextView>(R.id.tv_icon_name).text }
    }

    /**
     * Tapping a cell's root_layout opens a yes/no AlertDialog, which is read as the latest dialog
     * shown.
     */
    private fun SelectIconActivity.tapIcon(position: Int): AlertDialog {
        grid.getChildAt(position).findViewById<View>(R.id.root_layout).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aConfirmedIconOpensTheDetailsWithTaskAndIconCode() {
        logIn()
        respond(200, ICONS)
        val activity = start()
        assertEquals(listOf("Sun", "Leaf"), activity.names())
        // The icon request carries the saved token.
        assertEquals("Bearer token-1", request().getHeader("Authorization"))

        var question = activity.tapIcon(1)
        assertEquals("Select Leaf?", question.findViewById<TextView>(android.R.id.message)!!.text)
        // The negative button only closes the question and starts nothing.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !question.isShowing }
        assertNull(nextStarted())

        question = activity.tapIcon(1)
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !question.isShowing }
        val intent = nextStarted()!!
        assertEquals(CompleteDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("generate", intent.getStringExtra("task"))
        // The extra is the icon's id, "leaf", not its shown name "Leaf".
        assertEquals("leaf", intent.getStringExtra("iconCode"))
    }

    @Test
    fun theCacheIsShownWithoutAskingElseTheServerFailureIsSaid() {
        // With an empty cache the screen asks the server, and a 401 gives the "try again later"
        // toast.
        respond(401)
        val refused = start()
        waitUntil { refused.findViewById<View>(R.id.loading_Progress).visibility == View.GONE }
        assertEquals("Unable to get icons, try again later", ShadowToast.getTextOfLatestToast())

        offline()
        val failed = start()
        waitUntil { failed.findViewById<View>(R.id.loading_Progress).visibility == View.GONE }
        assertEquals("Unable to connect, check your connection", ShadowToast.getTextOfLatestToast())

        cache(IconDetails("http://localhost:1/rose.png", "rose", "Rose"))
        assertEquals(listOf("Rose"), start().names())
        // The one request is the 401 one: the offline start never reaches the server, and the
        // cached start sends none.
        assertEquals(1, server.requestCount)
    }
}
