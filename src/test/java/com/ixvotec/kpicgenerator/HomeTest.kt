/*
 * Checks HomeActivity: the floating button logs out and opens LoginActivity, and each card opens
 * SelectIconActivity with its own task.
 */
package com.ixvotec.kpicgenerator

import android.view.View
import com.ixvotec.kpicgenerator.ui.HomeActivity
import com.ixvotec.kpicgenerator.ui.LoginActivity
import com.ixvotec.kpicgenerator.ui.SelectIconActivity
import com.ixvotec.kpicgenerator.utils.storage.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class HomeTest : AppTest() {
    private fun start() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun logoutClearsThePreferencesAndOpensLogin() {
        logIn()
        start().findViewById<View>(R.id.floatingActionButton).performClick()
        assertFalse(UserPreferences.isUserLoggedIn())
        // The cleared access token reads back as a single space, not an empty string.
        assertEquals(" ", UserPreferences.getAccessToken())
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun cardsOpenTheIconPickerWithTheirTask() {
        val home = start()
        // Each card is paired with the task extra it must send.
        for ((card, task) in listOf(R.id.generate_card to "generate", R.id.card_lookup to "find")) {
            home.findViewById<View>(card).performClick()
            val intent = nextStarted()!!
            assertEquals(SelectIconActivity::class.java.name, intent.component!!.className)
            assertEquals(task, intent.getStringExtra("task"))
        }
        // Over the start and both clicks, exactly one record is logged under the
        // FirebaseCrashlytics tag, and it carries this message.
        val recorded = ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.throwable.message }
        assertEquals(listOf("this is a firebase test"), recorded)
    }
}
