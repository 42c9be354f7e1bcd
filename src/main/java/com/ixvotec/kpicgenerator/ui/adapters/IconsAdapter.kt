/*
 * Binds a list of IconDetails to grid cells, each loading its image from the asset URL with Glide
 * and showing the icon name. Tapping a cell asks for confirmation, then starts
 * CompleteDetailsActivity with the adapter's task string and the chosen icon's id under
 * "iconCode".
 */
package com.ixvotec.kpicgenerator.ui.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.ixvotec.kpicgenerator.R
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.ui.CompleteDetailsActivity

/**
 * The list is fixed at construction and no method changes it, so the item count is always its
 * size.
 */
class IconsAdapter(private val icons: List<IconDetails>, val task: String) :
    RecyclerView.Adapter<IconsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_icon_item,
                parent, false
            ))

    }

    /**
     * Caches no views, so onBindViewHolder looks each one up with findViewById on every bind.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val icon = icons[position]
        Glide.with(holder.itemView.context)
            .load(icon.assetUrl).into(
                holder.itemView.findViewById<ImageView>(R.id.img_icon))

        holder.itemView.findViewById<MaterialTextView>(R.id.tv_icon_name).text = icon.name
        // The listener is set again on each bind, so a recycled cell captures the icon for its
        // current position.
        holder.itemView.findViewById<MaterialCardView>(R.id.root_layout).setOnClickListener {
            val context = holder.itemView.context
            MaterialAlertDialogBuilder(context).apply {
                this.setMessage("Select ${icon.name}?")
                // The dialog closes before the next screen starts, and the task string passes
                // through unchanged.
                this.setPositiveButton("Yes") { dialog, buttonId ->
                    dialog.dismiss()
                    val intent = Intent(context, CompleteDetailsActivity::class.java)
                    intent.putExtra("task", task)
                    intent.putExtra("iconCode", icon.id)
                    holder.itemView.context.startActivity(intent)
                }
                this.setNegativeButton("Cancel") { dialog, buttonId ->
                    dialog.dismiss()
                }
                this.show()
            }
        }
    }

    override fun getItemCount(): Int {
        return icons.size
    }
}
