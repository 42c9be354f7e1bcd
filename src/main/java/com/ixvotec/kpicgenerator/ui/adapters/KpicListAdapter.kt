/*
 * Binds a fixed list of lookup results to rows of item_kpic_details, showing the sep name, the
 * KPIC code and the formatted creation date, and then the row's icon. Text is set at once. The
 * icon is looked up in the local IconsDb on an IO coroutine. If a match is found, Glide loads its
 * URL on the main thread, so the image can appear after the row is shown. The adapter never
 * changes the list, so getItemCount is simply its size.
 */
package com.ixvotec.kpicgenerator.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import com.ixvotec.kpicgenerator.R
import com.ixvotec.kpicgenerator.database.IconsDb
import com.ixvotec.kpicgenerator.models.KpicLookupResponseItem
import com.ixvotec.kpicgenerator.utils.formatToDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KpicListAdapter(private val detailsList: List<KpicLookupResponseItem>) :
    RecyclerView.Adapter<KpicListAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_kpic_details, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val obj = detailsList[position]

        holder.itemView.findViewById<MaterialTextView>(R.id.tv_sep_name).text = obj.sep.name
        holder.itemView.findViewById<MaterialTextView>(R.id.tv_location).text = obj.kpicCode
        // formatToDate throws if createdAt doesn't start with the expected timestamp pattern, so a
        // bad value fails while the row is being bound.
        holder.itemView.findViewById<MaterialTextView>(R.id.tv_date).text =
            formatToDate(obj.createdAt)

        // A reused row drops the icon of the item that it showed before.
        Glide.with(holder.itemView.context).clear(holder.itemView.findViewById<ImageView>(R.id.img_icon))
        // Each bind starts its own scope, which no view or screen lifecycle owns. A lookup can
        // therefore finish after the row has been rebound, which is why the position is checked
        // before loading.
        CoroutineScope(Dispatchers.IO).launch {
            val icons = IconsDb(holder.itemView.context).iconsDao().getIconById(obj.iconId)
            // If no stored icon matches obj.iconId, the image view stays empty. Only the first
            // match is used.
            if (icons.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    // By now the row may have been reused for another item.
                    if (holder.bindingAdapterPosition == position) {
                        Glide.with(holder.itemView.context).load(icons[0].assetUrl)
                            .into(holder.itemView.findViewById<ImageView>(R.id.img_icon))
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return detailsList.size
    }
}
