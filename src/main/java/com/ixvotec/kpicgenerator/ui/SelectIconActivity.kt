/*
 * Shows a grid of icons for the user to pick, reading them first from the local IconsDb and asking
 * the server only when the database returns none. onCreate wires the toolbar back arrow and calls
 * getIcons, which queries on the IO dispatcher and switches to Main before touching views or
 * starting the request. Both paths hide the loading spinner and install a three-column grid of
 * IconsAdapter, passing on the "task" extra from the launching intent. A failed request shows a
 * short toast instead.
 */
package com.ixvotec.kpicgenerator.ui

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvotec.kpicgenerator.R
import com.ixvotec.kpicgenerator.database.IconsDb
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.net.ApiService
import com.ixvotec.kpicgenerator.ui.adapters.IconsAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectIconActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selecticon)

        val toolbar = findViewById<Toolbar>(R.id.toolbar2)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // getIcons returns at once, so the grid is filled after onCreate has finished.
        getIcons()
    }

    fun getIconsFromServer() {
        val request = ApiService.buildAuthenticatedRequest()
        request.getIcons().enqueue(object : Callback<List<IconDetails>> {
            override fun onResponse(
                call: Call<List<IconDetails>>,
                response: Response<List<IconDetails>>
            ) {
                // On Android, Retrofit delivers this callback on the main thread, so views can be
                // changed directly here.
                val progressBar = findViewById<ProgressBar>(R.id.loading_Progress)
                progressBar.visibility = View.GONE
                // A refused or failed status has no body: the grid stays empty, as on a failed request.
                if (!response.isSuccessful) {
                    Toast.makeText(this@SelectIconActivity, "Unable to get icons, try again later", Toast.LENGTH_SHORT).show()
                    return
                }
                findViewById<RecyclerView>(R.id.icons_recycler).apply {
                    this.layoutManager = GridLayoutManager(
                        this@SelectIconActivity,
                        3
                    )
                    // The string template turns a missing "task" extra into the text "null" rather
                    // than a null value.
                    this.adapter = IconsAdapter(response.body()!!, "${intent.getStringExtra("task")}")
                }
            }

            override fun onFailure(call: Call<List<IconDetails>>, t: Throwable) {
                Toast.makeText(this@SelectIconActivity, "Unable to connect, check your connection", Toast.LENGTH_SHORT).show()
                val progressBar = findViewById<ProgressBar>(R.id.loading_Progress)
                progressBar.visibility = View.GONE
            }
        })
    }

    // Shows the icons cached in the local database, or loads them from the server when none are stored
    private fun getIcons() {
        // The database read runs on the IO dispatcher so it does not block the UI, and every view
        // access below switches back to Main first.
        CoroutineScope(Dispatchers.IO).launch {
            val db = IconsDb(this@SelectIconActivity)
            val icons = db.iconsDao().getAllIcons()

            // A single stored icon is enough to skip the server entirely.
            if (icons.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    val progressBar = findViewById<ProgressBar>(R.id.loading_Progress)
                    progressBar.visibility = View.GONE
                    findViewById<RecyclerView>(R.id.icons_recycler).apply {
                        layoutManager = GridLayoutManager(this@SelectIconActivity,3)
                        adapter = IconsAdapter(icons, "${intent.getStringExtra("task")}")
                    }
                }
            }
            else {
                withContext(Dispatchers.Main) {
                    // enqueue is asynchronous, so starting it from Main does not block the UI
                    // thread.
                    getIconsFromServer()
                }
            }

        }
    }

    /**
     * Plays a fade in place of the default transition, both for system back and for the toolbar
     * arrow, which routes here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
