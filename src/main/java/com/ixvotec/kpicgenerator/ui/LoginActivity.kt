/*
 * Sends the login form to the server and moves the user on to HomeActivity. A user already marked
 * as logged in is sent straight to HomeActivity. Otherwise the login button checks that both
 * fields are filled, then login() sends the request through Retrofit. The callbacks first reset
 * the button and progress bar, then act on the status code. On a 200 response the user details are
 * saved and the user is marked as logged in before HomeActivity opens.
 */
package com.ixvotec.kpicgenerator.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.ixvotec.kpicgenerator.R
import com.ixvotec.kpicgenerator.models.LoginModel
import com.ixvotec.kpicgenerator.models.LoginResponse
import com.ixvotec.kpicgenerator.net.ApiService
import com.ixvotec.kpicgenerator.utils.hideSoftInput
import com.ixvotec.kpicgenerator.utils.storage.UserPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "LoginActivity"
        private const val CLIENT_ID = "YOUR_CLIENT_ID"
        private const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The clear-task flags remove this activity from the task, so pressing back from
        // HomeActivity does not return to the login form.
        if (UserPreferences.isUserLoggedIn()){
            val intent = Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        findViewById<MaterialButton>(R.id.b_login).setOnClickListener {
            hideSoftInput()
            // isBlank treats whitespace-only input as missing, so "   " is rejected. The username
            // is checked first: if both fields are blank, only the username shows an error and
            // takes focus.
            if (findViewById<TextInputEditText>(R.id.et_username).text.toString().isBlank()){
                findViewById<TextInputEditText>(R.id.et_username).error = "You missed this"
                findViewById<TextInputEditText>(R.id.et_username).requestFocus()
                return@setOnClickListener
            }
            if (findViewById<TextInputEditText>(R.id.et_password).text.toString().isBlank()){
                findViewById<TextInputEditText>(R.id.et_password).error = "You missed this"
                findViewById<TextInputEditText>(R.id.et_password).requestFocus()
                return@setOnClickListener
            }
            login()
        }
    }

    private fun login() {
        // The button stays disabled while the request is in flight, so repeated taps cannot queue
        // extra requests. Both callbacks turn it back on.
        findViewById<MaterialButton>(R.id.b_login).isEnabled = false
        findViewById<MaterialButton>(R.id.b_login).text = "Please Wait"
        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
        // Both values are trimmed before sending, so " bob " goes out as "bob". The blank checks
        // above guarantee they are non-empty after trimming.
        val password = findViewById<TextInputEditText>(R.id.et_password).text.toString().trim()
        val username = findViewById<TextInputEditText>(R.id.et_username).text.toString().trim()
        // The literal "password" is a separate argument from the user's password, which is passed
        // after it.
        val body = LoginModel(CLIENT_ID, CLIENT_SECRET, "password", password, username)
        Log.e(TAG, "login: send data", )
        // Login uses buildRequest, whereas the lookup screen uses buildAuthenticatedRequest.
        val service = ApiService.buildRequest()
        service.loginUser(body).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                // Retrofit runs this callback on the main thread, so the views can be reset
                // directly. They are reset before the status code is checked, so every outcome
                // leaves the form usable.
                findViewById<MaterialButton>(R.id.b_login).isEnabled = true
                findViewById<MaterialButton>(R.id.b_login).text = "Login"
                findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                when (response.code()) {
                    200 -> {
                        // successful request
                        UserPreferences.saveUserDetails(response.body()!!)
                        UserPreferences.loginUser()
                        // Unlike the redirect in onCreate, no clear-task flags are set, so this
                        // activity stays below HomeActivity in the back stack.
                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        startActivity(intent)
                    }
                    // Only 400 is treated as bad credentials. Codes such as 401 or 500 fall
                    // through to the generic message below.
                    400 -> {
                        // unauthenticated request
                        Toast.makeText(
                            this@LoginActivity,
                            "Unable to login in, check your credentials",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    else -> {
                        Toast.makeText(
                            this@LoginActivity, "Oops, try again later",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // Called when no usable response arrives, for example when the connection fails. The
            // same connection message is shown whatever the cause.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                findViewById<MaterialButton>(R.id.b_login).isEnabled = true
                findViewById<MaterialButton>(R.id.b_login).text = "Login"
                findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                Toast.makeText(
                    this@LoginActivity,
                    "Unable to connect, check your internet connection",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
