package com.ixvotec.kpicgenerator.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.ixvotec.kpicgenerator.R
import com.ixvotec.kpicgenerator.database.IconsDb
import com.ixvotec.kpicgenerator.models.KpicResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a lookup result. The sep name and KPIC code are set straight away, while the icon loads
 * asynchronously afterwards.
 */
class KpicDetailsDialog() : DialogFragment() {

    // Both are kept in the arguments, so that the system can recreate the dialog after a rotation
    // or a process restore.
    constructor(kpicResponse: KpicResponse, sepName: String) : this() {
        arguments = Bundle().apply {
            putParcelable("kpicResponse", kpicResponse)
            putString("sepName", sepName)
        }
    }

    private val kpicResponse get() = requireArguments().getParcelable<KpicResponse>("kpicResponse")!!
    val sepName get() = requireArguments().getString("sepName")!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_look_up_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sepNameView = requireView().findViewById<MaterialTextView>(R.id.tv_sep_name)
        sepNameView.text = sepName

        val kpicCodeView = requireView().findViewById<MaterialTextView>(R.id.tv_kpic_code)
        kpicCodeView.text = kpicResponse.kpicCode

        // look up the icon in the local database and show it on the main thread; the lookup ends
        // with the dialog's view
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val icons = IconsDb(view.context).iconsDao().getIconById(kpicResponse.iconId)
            // The DAO returns a list and only the first match is used. An empty result leaves the
            // image view as the layout defines it.
            if (icons.isNotEmpty()){
                withContext(Dispatchers.Main){
                    // Glide and view lookups have to run on the main thread, so the work switches
                    // back from IO.
                    Glide.with(view.context).load(icons[0].assetUrl).into(requireView().findViewById<ImageView>(R.id.img_icon))
                }
            }
        }

        val dismissBtn = requireView().findViewById<MaterialButton>(R.id.b_dismiss)
        dismissBtn.setOnClickListener {
            this.dismiss()

            // clear all fragments and load main content
            val intent = Intent(requireContext(), HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            // start activity with fade animations
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
