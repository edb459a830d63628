/*
 * Binds notification models to RecyclerView rows inflated from item_notification. Link, email and
 * time views are hidden when their value is empty or unset. Times are shown relative to now:
 * minutes ago or just now when less than an hour old, a clock time for earlier today or yesterday,
 * and a full date otherwise. Tapping the underlined link opens WebViewActivity with the URL under
 * "COLUMN_URL".
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.school.optimize.R;
import com.school.optimize.activities.WebViewActivity;
import com.school.optimize.models.NotificationsListModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

class NotificationsAdapter(context: Context, notificationsList: ArrayList<NotificationsListModel>) :
        RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    private var context = context
    /**
     * Held by reference, so binding and getItemCount read the caller's list directly.
     */
    private val notifications = notificationsList

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_notification, viewGroup, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val notificationsListModel: NotificationsListModel = notifications[i]

        holder.titleView.text = notificationsListModel.title

        holder.messageView.text = notificationsListModel.message

        // Rows are recycled, so both branches must set visibility; otherwise a row reused from an
        // item with a link would keep showing the old one.
        if (notificationsListModel.link != null && !TextUtils.isEmpty(notificationsListModel.link)) {
            holder.linkView.text = notificationsListModel.link
            holder.linkView.visibility = View.VISIBLE
        } else {
            holder.linkView.visibility = View.GONE
        }

        if (notificationsListModel.email != null && !TextUtils.isEmpty(notificationsListModel.email)) {
            holder.emailView.text = notificationsListModel.email
            holder.emailView.visibility = View.VISIBLE
        } else {
            holder.emailView.visibility = View.GONE
        }

        // A dateTime of zero or less means there is no timestamp, so the time view is hidden.
        if (notificationsListModel.dateTime > 0) {

            // Each unit comes from the previous one by integer division, which truncates:
            // 5,400,000 ms gives 5400 s, 90 min and 1 h, so that item is past the minutes branch.
            val timeDifferenceSecond = (System.currentTimeMillis() - notificationsListModel.dateTime) / 1000

            val timeDifferenceMinute = timeDifferenceSecond / 60

            val timeDifferenceHour = timeDifferenceMinute / 60

            val timeDifferenceDay = timeDifferenceHour / 24

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = notificationsListModel.dateTime

            if (DateUtils.isToday(notificationsListModel.dateTime)) {
                // Today and under an hour old: 2 to 59 minutes show "N minutes ago", and 0 or 1
                // minute shows the just_now string, so 90 seconds (1 minute) reads as just now.
                if (timeDifferenceHour == 0L) if (timeDifferenceMinute > 1) {
                    holder.timeView.text = timeDifferenceMinute.toString() + " minutes ago"
                } else {
                    holder.timeView.text = context.resources.getString(R.string.just_now)
                } else {
                    // An hour or more ago today shows a 12-hour clock time with an AM/PM marker,
                    // such as "Today at 09:15 AM".
                    holder.timeView.text = "Today at " + SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.time)
                }
            } else {
                // Yesterday is found by stepping the current date back one day and comparing year
                // and day of year, so on 1 January a date from 31 December still matches.
                val yesterday = Calendar.getInstance()
                yesterday.add(Calendar.DAY_OF_YEAR, -1)
                val notificationDate = Calendar.getInstance()
                notificationDate.time = calendar.time
                if (yesterday.get(Calendar.YEAR) == notificationDate.get(Calendar.YEAR)
                        && yesterday.get(Calendar.DAY_OF_YEAR) == notificationDate.get(Calendar.DAY_OF_YEAR)) {
                    // yesterday
                    holder.timeView.text = "Yesterday at " + SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.time)
                } else {
                    // other
                    holder.timeView.text = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).format(calendar.time)
                }
            }

            holder.timeView.visibility = View.VISIBLE
        } else {
            holder.timeView.visibility = View.GONE
        }

        // The listener is set on every bind so a recycled row acts on its current item; the link
        // check is repeated because rows without a link also get a listener.
        holder.linkView.setOnClickListener {
            if (notificationsListModel.link != null && !TextUtils.isEmpty(notificationsListModel.link)) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("COLUMN_URL", notificationsListModel.link)
                context.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    /**
     * Looks up the five row views once per holder; the underline is added here only once because
     * paintFlags stay set when the holder is rebound.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.tv_notification_title)
        val messageView: TextView = itemView.findViewById(R.id.tv_notification_message)
        val linkView: TextView = itemView.findViewById(R.id.tv_notification_link)
        val emailView: TextView = itemView.findViewById(R.id.tv_notification_email)
        val timeView: TextView = itemView.findViewById(R.id.tv_notification_time)

        init {
            linkView.paintFlags = linkView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }
}
