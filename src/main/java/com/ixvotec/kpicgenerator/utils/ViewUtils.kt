/*
 * Activity extensions: show a short toast, and hide the soft keyboard using the window token of
 * the activity's root decor view.
 */
package com.ixvotec.kpicgenerator.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

fun Activity.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Activity.hideSoftInput() {
    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Every view in the window shares this token, so this works without knowing which view has
    // focus.
    imm.hideSoftInputFromWindow(this.getView().windowToken, 0)
}

fun Activity.getView(): View = this.window.decorView.rootView
