/*
 * Shows a list of option strings as tappable rows, colouring each row's text by comparing it,
 * ignoring case, against five grid title strings from resources. Options that match none of them
 * get a colour chosen by Utils.enableDarkMode. A tap passes the row's position and text to the
 * FilterAppsInterface given in the constructor. The list is read by index in onBindViewHolder and
 * its size is reported by getItemCount, so both see the same appsOptionList.
 */
package com.school.optimize.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.school.optimize.R
import com.school.optimize.utils.Utils

/**
 * The context is used to inflate rows and to look up strings and colours, so it must be able to
 * reach this app's resources.
 */
class FilterAppsAdapter(
    var context: Context,
    var appsOptionList: ArrayList<String>,
    var filterAppsInterface: FilterAppsInterface
) : RecyclerView.Adapter<FilterAppsAdapter.FilterAppsHolder>() {

    /**
     * Called only from a row's click listener, with the index and text the row had when it was
     * bound.
     */
    interface FilterAppsInterface {
        fun onSelectAppOption(position: Int, oprionName: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterAppsHolder {
        return FilterAppsHolder(
            LayoutInflater.from(context).inflate(R.layout.item_filter_apps, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FilterAppsHolder, position: Int) {

        val appOption = appsOptionList[position]
        holder.tvOption.text = appOption
        // The title checks run in the order hidden, frozen, system, user, all, and the first match
        // wins. An option equal to the hidden title in any letter case gets the hidden colour.
        if (appOption.equals(context.resources.getString(R.string.hidden_grid_title), true)) {
            holder.tvOption.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.hidden_grid_title
                )
            )
        } else if (appOption.equals(context.resources.getString(R.string.frozen_grid_title), true)) {
            holder.tvOption.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.frozen_grid_title
                )
            )
        } else if (appOption.equals(
                context.resources.getString(R.string.system_apps_grid_title),
                true
            )
        ) {
            holder.tvOption.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.system_apps_grid_title
                )
            )
        } else if (appOption.equals(
                context.resources.getString(R.string.user_apps_grid_title),
                true
            )
        ) {
            holder.tvOption.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.user_apps_grid_title
                )
            )
        } else if (appOption.equals(context.resources.getString(R.string.all_apps_grid_title), true)) {
            holder.tvOption.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.all_apps_grid_title
                )
            )
        } else {
            // Every branch sets a colour, so a recycled row never keeps the colour from its
            // previous option.
            if (Utils.enableDarkMode(context))
                holder.tvOption.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_color_light_gray1
                    )
                )
            else
                holder.tvOption.setTextColor(ContextCompat.getColor(context, R.color.font_color))
        }
        // This replaces any listener left on a recycled view. The lambda captures position and
        // appOption at bind time.
        holder.tvOption.setOnClickListener {
            filterAppsInterface.onSelectAppOption(position, appOption)
        }
    }

    class FilterAppsHolder : RecyclerView.ViewHolder {

        /**
         * The lookup runs once per holder, after the super constructor has set itemView.
         */
        val tvOption: TextView = itemView.findViewById<TextView>(R.id.tv_filter_option)

        constructor(itemView: View) : super(itemView) {

        }
    }

    override fun getItemCount(): Int {
        return appsOptionList.size
    }
}
