/*
 * Collects a first name, last name, year of birth and a SEP chosen from a list fetched from the
 * server. Depending on the "task" extra, it either submits these details to generate a KPIC or
 * hands them to LookUpDetailsActivity. onCreate reads the "iconCode" and "task" extras, labels the
 * screen and starts getSeps, whose callback fills sepDetails and the spinner. sendDetails
 * validates the fields and relies on each spinner position indexing sepDetails in the same order.
 * A successful generate request shows its result in a KpicDetailsDialog; the other handled
 * statuses and network failures are reported with toasts.
 */
package com.ixvotec.kpicgenerator.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.ixvotec.kpicgenerator.R
import com.ixvotec.kpicgenerator.models.GenerateKpic
import com.ixvotec.kpicgenerator.models.KpicResponse
import com.ixvotec.kpicgenerator.models.SepDetails
import com.ixvotec.kpicgenerator.net.ApiService
import com.ixvotec.kpicgenerator.utils.hideSoftInput
import kotlinx.android.synthetic.main.activity_complete_details.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompleteDetailsActivity : AppCompatActivity() {
    /**
     * Set only by a successful getSeps response; its order matches the spinner entries, so a
     * spinner position is an index into it.
     */
    lateinit var sepDetails: List<SepDetails>
    private lateinit var iconCode: String
    private lateinit var task: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_details)
        setSupportActionBar(details_toolbar)
        details_toolbar.setNavigationOnClickListener { onBackPressed() }
        // Calling toString() on a missing extra yields the text "null" rather than failing.
        iconCode = intent.getStringExtra("iconCode").toString()
        task = intent.getStringExtra("task").toString()
        // Any task other than "generate" (HomeActivity also sends "find") gets the lookup labels
        // and, on submit, the lookup path.
        if (task == "generate") {
            details_toolbar.title = "Generate KPIC"
            b_submit.text = "Generate"
        } else {
            details_toolbar.title = "Find KPIC"
            b_submit.text = "FIND"
        }
        // The SEP list loads in the background, so submit can be pressed before it arrives; the
        // check in sendDetails handles that case.
        getSeps()
        b_submit.setOnClickListener {
            hideSoftInput()
            sendDetails()
        }
    }

    private fun sendDetails() {
        val firstName = et_first_name.text.toString().trim()
        val lastName = et_last_name.text.toString().trim()
        val yob = et_yob.text.toString().trim()
        // Checks run in order and stop at the first failure, so each press flags and focuses only
        // one field.
        when {
            firstName.isEmpty() -> {
                et_first_name.error = "you missed this"
                et_first_name.requestFocus()
            }
            lastName.isEmpty() -> {
                et_last_name.error = "you missed this"
                et_last_name.requestFocus()
            }
            yob.isEmpty() -> {
                et_yob.error = "you missed this"
                et_yob.requestFocus()
            }
            // The bounds are inclusive: 1900 and 2020 pass, while 1899 or 2021 is rejected.
            yob.toInt() > 2020 || yob.toInt() < 1900 -> {
                et_yob.error = "Invalid year"
                et_yob.requestFocus()
            }
            // Until the SEPs have loaded, the spinner has no selection to index sepDetails with.
            !::sepDetails.isInitialized || spinner_sep.selectedItemPosition !in sepDetails.indices -> {
                Toast.makeText(this, "No sep selected", Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Spinner position 2 maps to sepDetails[2] because the adapter was built from the
                // same list in the same order.
                val sepId = sepDetails[spinner_sep.selectedItemPosition].id
                val kpic = GenerateKpic(
                    firstName, iconCode, lastName, lastName, month_spinner.selectedItem.toString(), sepId,
                    yob
                )
                // Both paths receive the same GenerateKpic; only the generate path calls the
                // server from this screen.
                if (task == "generate") startKpicRequest(kpic) else {
                    startLookUp(kpic)
                }
            }
        }
    }

    /**
     * Passes the request as the "body" extra; the lookup itself is left to LookUpDetailsActivity.
     */
    private fun startLookUp(generateKpic: GenerateKpic) {
        val intent = Intent(this, LookUpDetailsActivity::class.java)
        intent.putExtra("body", generateKpic)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Posts the details asynchronously; the button stays disabled until a response or failure
     * arrives, so one press sends one request.
     */
    private fun startKpicRequest(generateKpic: GenerateKpic) {
        // disable button
        b_submit.isEnabled = false
        val call = ApiService.buildAuthenticatedRequest().generateKpic(generateKpic)
        call.enqueue(object : Callback<KpicResponse> {
            override fun onResponse(call: Call<KpicResponse>, response: Response<KpicResponse>) {
                b_submit.isEnabled = true
                // Statuses 302 and 400 both report an existing user; any other status just
                // re-enables the button with no message.
                when (response.code()) {
                    200 -> {
                        Toast.makeText(this@CompleteDetailsActivity, "Added successfully", Toast.LENGTH_SHORT).show()
                        val kpic = response.body()!!
                        val sepName = sepDetails[spinner_sep.selectedItemPosition].name
                        val dialog = KpicDetailsDialog(kpic, sepName)
                        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogRounded)
                        // A response that arrives in the background is shown when the user returns.
                        lifecycleScope.launchWhenResumed {
                            dialog.show(supportFragmentManager.beginTransaction(), "DETAILS")
                        }
                    }
                    302 -> {
                        Toast.makeText(this@CompleteDetailsActivity, "The above user already exists", Toast.LENGTH_SHORT).show()
                    }
                    400 -> {
                        Toast.makeText(this@CompleteDetailsActivity, "The above user already exists", Toast.LENGTH_SHORT).show()
                    }

                }
            }

            override fun onFailure(call: Call<KpicResponse>, t: Throwable) {
                b_submit.isEnabled = true
                Toast.makeText(this@CompleteDetailsActivity, "unable to connect", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Shows an indefinite snackbar while fetching. It is dismissed on any HTTP response; on a
     * network failure it stays up with a Retry action that calls this method again.
     */
    fun getSeps() {

        val sb =
            Snackbar.make(details_root_layout, "getting sep details...", Snackbar.LENGTH_INDEFINITE)
        sb.show()
        val call = ApiService.buildAuthenticatedRequest().getSeps()
        call.enqueue(object : Callback<List<SepDetails>> {
            override fun onResponse(call: Call<List<SepDetails>>, response: Response<List<SepDetails>>) {
                sb.dismiss()
                // On an unsuccessful status, the snackbar is gone but sepDetails stays unset and
                // the spinner empty, so submit only shows "No sep selected".
                if (response.isSuccessful) {
                    // Replacing sepDetails and the adapter together keeps spinner positions and
                    // list indices aligned.
                    sepDetails = response.body()!!.toMutableList()
                    val names = sepDetails.map { it.name }.toTypedArray()
                    val adapter = ArrayAdapter(
                        this@CompleteDetailsActivity,
                        android.R.layout.simple_spinner_item,
                        names
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinner_sep.adapter = adapter

                }
            }

            override fun onFailure(call: Call<List<SepDetails>>, t: Throwable) {
                Toast.makeText(this@CompleteDetailsActivity, "Unable to connect, try again later", Toast.LENGTH_SHORT).show()
                sb.setAction("Retry") { getSeps() }
            }
        })

    }


    /**
     * The toolbar's navigation button also routes here, so it gets the same fade transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
