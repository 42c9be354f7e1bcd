/*
 * Looks up the entries matching a GenerateKpic taken from the launching intent and lists them
 * newest first. The same request runs once on creation and again on every swipe-to-refresh. Each
 * run shows the refresh spinner and clears it in both callbacks. A successful non-empty result
 * replaces the list's adapter; an empty result shows a toast and leaves the current list as it is.
 */
package com.ixvotec.kpicgenerator.ui

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixvotec.kpicgenerator.R
import com.ixvotec.kpicgenerator.models.GenerateKpic
import com.ixvotec.kpicgenerator.models.KpicLookupResponseItem
import com.ixvotec.kpicgenerator.net.ApiService
import com.ixvotec.kpicgenerator.ui.adapters.KpicListAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LookUpDetailsActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "LookUpDetailsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_up_details)
        setSupportActionBar(findViewById(R.id.details_toolbar))
        findViewById<Toolbar>(R.id.details_toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // The value is null if the intent has no "body" extra. In that case no request is made at
        // creation, and refreshing only shows the spinner.
        val body: GenerateKpic? = intent.getParcelableExtra("body")
        Log.e(TAG, "onCreate: body: $body", )
        body?.let {
            startRequest(body)
        }

        findViewById<SwipeRefreshLayout>(R.id.root_layout).setOnRefreshListener {
            body?.let {
                startRequest(body)
            }
        }
    }

    private fun startRequest(body: GenerateKpic) {
        // A swipe turns the spinner on by itself, but the first load does not, so the spinner is
        // set here for both cases.
        findViewById<SwipeRefreshLayout>(R.id.root_layout).isRefreshing = true
        val service = ApiService.buildAuthenticatedRequest()
        service.lookUpKpic(body).enqueue(object : Callback<List<KpicLookupResponseItem>> {
            override fun onResponse(
                call: Call<List<KpicLookupResponseItem>>,
                response: Response<List<KpicLookupResponseItem>>
            ) {
                findViewById<SwipeRefreshLayout>(R.id.root_layout).isRefreshing = false
                // Only 200 is handled. Any other status just stops the spinner, with no message
                // and no change to the list.
                when (response.code()) {
                    200 -> {
                        val result = response.body()!!
                        if (result.isNotEmpty()){
                            // A new adapter is built on each load, so the whole list is replaced.
                            // Items are sorted by createdAt, largest first: of two items, the one
                            // with the later value is shown on top.
                            findViewById<RecyclerView>(R.id.results_recycler).adapter = KpicListAdapter(result.sortedByDescending { it.createdAt })
                            val linearLayoutManager =
                                LinearLayoutManager(this@LookUpDetailsActivity)
                            findViewById<RecyclerView>(R.id.results_recycler).layoutManager =
                                linearLayoutManager
                            // The divider is added on the first load only.
                            if (findViewById<RecyclerView>(R.id.results_recycler).itemDecorationCount == 0) {
                                findViewById<RecyclerView>(R.id.results_recycler).addItemDecoration(
                                    DividerItemDecoration(
                                        this@LookUpDetailsActivity,
                                        linearLayoutManager.orientation
                                    )
                                )
                            }
                        }else{
                            Toast.makeText(this@LookUpDetailsActivity, "Nothing found", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            // A failure leaves whatever list is already shown in place.
            override fun onFailure(call: Call<List<KpicLookupResponseItem>>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.root_layout).isRefreshing = false
                Toast.makeText(
                    this@LookUpDetailsActivity,
                    "Unable to connect, check your connection",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * The toolbar's navigation button calls this method too, so both ways back use the fade
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
