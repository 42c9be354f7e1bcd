/*
 * Home screen with three actions. The floating button clears the stored login through
 * UserPreferences and opens LoginActivity. The generate and lookup cards both open
 * SelectIconActivity, differing only in the "task" extra they set, "generate" or "find".
 */
package com.ixvotec.kpicgenerator.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixvotec.kpicgenerator.R
import com.ixvotec.kpicgenerator.utils.storage.UserPreferences
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        floatingActionButton.setOnClickListener {
            UserPreferences.logout()
            val intent = Intent(this, LoginActivity::class.java)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            startActivity(intent)
        }

        generate_card.setOnClickListener {
            val intent = Intent(this, SelectIconActivity::class.java)
            intent.putExtra("task", "generate")
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        card_lookup.setOnClickListener {
            val intent = Intent(this, SelectIconActivity::class.java)
            intent.putExtra("task", "find")
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // Records a non-fatal test exception with Crashlytics every time this screen is created.
        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("this is a firebase test"))

    }
}
