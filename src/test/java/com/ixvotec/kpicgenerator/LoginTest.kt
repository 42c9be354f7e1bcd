/*
 * Checks LoginActivity. A login posts the trimmed username, the password and grant_type
 * "password", saves the returned tokens and opens HomeActivity. Blank fields are marked and send
 * nothing, each kind of failure has its own toast, and a saved login skips the form.
 */
package com.ixvotec.kpicgenerator

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ixvotec.kpicgenerator.ui.HomeActivity
import com.ixvotec.kpicgenerator.ui.LoginActivity
import com.ixvotec.kpicgenerator.utils.storage.UserPreferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : AppTest() {
    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private val LoginActivity.username get() = findViewById<EditText>(R.id.et_username)
    private val LoginActivity.password get() = findViewById<EditText>(R.id.et_password)

    private fun LoginActivity.submit(user: String, secret: String) {
        username.setText(user)
        password.setText(secret)
        findViewById<View>(R.id.b_login).performClick()
    }

    @Test
    fun logInSavesTheTokensAndOpensHome() {
        respond(200, """{"access_token":"a-1","refresh_token":"r-1"}""")
        // The spaces around the username are trimmed before it is sent.
        start().submit(" officer ", "secret")
        val body = JSONObject(request().body.readUtf8())
        assertEquals("officer", body.getString("username"))
        assertEquals("secret", body.getString("password"))
        assertEquals("password", body.getString("grant_type"))
        // The tokens are saved in the response callback on the main looper, so the test waits for
        // that callback.
        waitUntil { UserPreferences.isUserLoggedIn() }
        assertEquals("a-1", UserPreferences.getAccessToken())
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun blankFieldsGetAnErrorAndSendNothing() {
        val activity = start()
        // A username of only spaces counts as blank, and only the first blank field gets an error.
        activity.submit(" ", "")
        assertEquals("You missed this", activity.username.error)
        assertNull(activity.password.error)
        activity.submit("officer", " ")
        assertEquals("You missed this", activity.password.error)
        // Neither blank submit reached the server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun refusedOrFailedLoginsSayWhy() {
        val activity = start()
        // Each submit takes the next queued response: 400 means the credentials were refused, 500
        // is a server error, and no connection has a third message.
        respond(400)
        assertEquals("Unable to login in, check your credentials", toastAfter { activity.submit("officer", "wrong") })
        respond(500)
        assertEquals("Oops, try again later", toastAfter { activity.submit("officer", "secret") })
        offline()
        assertEquals("Unable to connect, check your internet connection", toastAfter { activity.submit("officer", "secret") })
        // None of these failures logs in or opens another screen.
        assertFalse(UserPreferences.isUserLoggedIn())
        assertNull(nextStarted())
    }

    @Test
    fun aLoggedInUserGoesStraightHome() {
        logIn()
        start()
        val intent = nextStarted()!!
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        // Masking allows other flags to be set, but both of these must be present.
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        assertEquals(flags, intent.flags and flags)
    }
}
