/*
 * Shows profiles as radio buttons. Each label is profile_name when it is non-empty, otherwise
 * name. Each button's checked state comes from the model's isSelected. Only a change to checked is
 * reported to ProfileListInterface. The adapter never changes isSelected itself.
 */
package com.school.optimize.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.school.optimize.R
import com.school.optimize.models.ProfileListModel

class ProfileListAdapter(
    var context: Context,
    var profilesList: List<ProfileListModel>,
    var email: String,
    var profileListInterface: ProfileListInterface
) : RecyclerView.Adapter<ProfileListAdapter.ProfileListHolder>() {

    interface ProfileListInterface {
        fun onSelectProfile(position: Int, profileList: ProfileListModel, isChecked: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileListHolder {
        return ProfileListHolder(
            LayoutInflater.from(context).inflate(R.layout.item_profile, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ProfileListHolder, position: Int) {
        // TextUtils.isEmpty is true for both null and "", so either case falls back to name.
        if (!TextUtils.isEmpty(profilesList[position].profile_name)) {
            holder.rbProfileName.text = profilesList[position].profile_name
        } else {
            holder.rbProfileName.text = profilesList[position].name
        }
        // Detach the old listener first. Setting isChecked on a recycled button would otherwise
        // fire the previous row's listener and report a false selection.
        holder.rbProfileName.setOnCheckedChangeListener(null)
        holder.rbProfileName.isChecked = profilesList[position].isSelected
        // An uncheck is ignored. Other checked rows only change after isSelected is updated and
        // the rows are bound again.
        holder.rbProfileName.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                profileListInterface.onSelectProfile(
                    position,
                    profilesList[position],
                    isChecked
                )
        }
    }

    class ProfileListHolder : RecyclerView.ViewHolder {

        val rbProfileName: RadioButton = itemView.findViewById<RadioButton>(R.id.rb_profile_name)

        constructor(itemView: View) : super(itemView) {

        }
    }

    override fun getItemCount(): Int {
        return profilesList.size
    }
}
