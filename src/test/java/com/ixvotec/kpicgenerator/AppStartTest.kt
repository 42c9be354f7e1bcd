/*
 * Checks how the app starts. The package's launch intent opens LoginActivity with its username,
 * password and login views shown. The application's onCreate asks the server for icons only once a
 * user is logged in, and stores what it gets in the icon database. Storing an icon under an id
 * that is already cached replaces that row. Each test uses AppTest's MockWebServer and the
 * database reset that follows it.
 */
package com.ixvotec.kpicgenerator

import android.view.View
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.ui.LoginActivity
import com.ixvotec.kpicgenerator.utils.KpicGen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AppStartTest : AppTest() {
    @Test
    fun hostStartsKpicGenThenTheLoginForm() {
        assertTrue(app is KpicGen)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        for (id in listOf(R.id.et_username, R.id.et_password, R.id.b_login)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun onlyALoggedInStartCachesTheServerIcons() {
        // Logged out, this start must send nothing, so the single request counted at the end is
        // the second start's.
        app.onCreate()
        logIn()
        respond(200, ICONS)
        app.onCreate()
        val request = request()
        assertEquals("/icons", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        waitUntil { cachedIcons().size == 2 }
        assertEquals(listOf("Sun", "Leaf"), cachedIcons().map { it.name })
        assertEquals(1, server.requestCount)
    }

    @Test
    fun savingAnIconWhoseIdIsCachedReplacesIt() {
        // Both icons use the id "sun", so the second insert takes the first one's place.
        cache(IconDetails("http://localhost:1/a.png", "sun", "Sun"))
        cache(IconDetails("http://localhost:1/b.png", "sun", "Sunrise"))
        assertEquals(listOf(IconDetails("http://localhost:1/b.png", "sun", "Sunrise")), cachedIcons())
    }
}
