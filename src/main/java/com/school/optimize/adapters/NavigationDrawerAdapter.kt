/*
 * Binds navigation drawer rows and colours each title with the same case-insensitive title checks
 * as the filter list. Hidden and frozen titles use the fixed Color.MAGENTA and Color.RED; the
 * other three use colour resources. No click handling is set up here. The trailing init block
 * fills inflater, data and context.
 */
package com.school.optimize.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.school.optimize.R
import com.school.optimize.models.NavDrawerItem

class NavigationDrawerAdapter(context: Context, data: ArrayList<NavDrawerItem>) :
    RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder>() {

    /**
     * Assigned once in init from the constructor's context and reused for every row.
     */
    val inflater: LayoutInflater
    val context: Context
    /**
     * Starts as an empty list. The init block runs after this initializer and replaces it with the
     * constructor's list.
     */
    var data = ArrayList<NavDrawerItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.nav_drawer_row_view, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val current = data[position]
        holder.title.text = current.title
        // An exact match ignoring case is needed, so a title that only contains a grid title falls
        // through to the default colour.
        if (current.title.equals(context.resources.getString(R.string.hidden_grid_title), true)) {
            holder.title.setTextColor(Color.MAGENTA)
        } else if (current.title.equals(
                context.resources.getString(R.string.frozen_grid_title),
                true
            )
        ) {
            holder.title.setTextColor(Color.RED)
        } else if (current.title.equals(
                context.resources.getString(R.string.system_apps_grid_title),
                true
            )
        ) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.system_apps_grid_title))
        } else if (current.title.equals(
                context.resources.getString(R.string.user_apps_grid_title),
                true
            )
        ) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.user_apps_grid_title))
        } else if (current.title.equals(
                context.resources.getString(R.string.all_apps_grid_title),
                true
            )
        ) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.all_apps_grid_title))
        } else {
            // This always uses font_color, with no dark-mode check.
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.font_color))
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * As an inner class, each holder keeps a reference to its adapter.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView

        init {
            title = itemView.findViewById<View>(R.id.title) as TextView
        }
    }

    /**
     * This must stay below the data declaration, because Kotlin runs initializers in source order.
     */
    init {
        inflater = LayoutInflater.from(context)
        this.data = data
        this.context = context
    }
}
