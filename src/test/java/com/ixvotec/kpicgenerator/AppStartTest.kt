package com.ixvotec.kpicgenerator

import android.content.Intent
import android.view.View
import com.ixvotec.kpicgenerator.ui.LoginActivity
import com.ixvotec.kpicgenerator.utils.KpicGen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun hostStartsKpicGenThenTheLoginForm() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is KpicGen)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.et_username).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.b_login).visibility)
    }
}
