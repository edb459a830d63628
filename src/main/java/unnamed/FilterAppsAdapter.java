/*
 * Binds a list of app filter labels to RecyclerView rows and passes taps on to a listener. When a
 * row is bound, its label is compared with appType: the matching row gets a button background and
 * text colour chosen by the "themeType" integer stored in SessionManager, and every other row gets
 * the unselected look. A tap gives the tapped row the same theme highlight straight away, then
 * half a second later on the main thread hands the row's position and label to the listener. The
 * theme setting is read again at each bind and at each tap.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FilterAppsAdapter extends RecyclerView.Adapter<FilterAppsAdapter.OptionViewHolder> {

    /**
     * Used to inflate rows and to look up strings, colours, drawables and session settings.
     */
    public Context context;
    /**
     * Label of the selected filter; it is trimmed and compared with each row's label ignoring
     * case, and an empty value leaves every row unselected.
     */
    public String appType;
    /**
     * Backs the rows: the item count is its size and each position indexes into it.
     */
    public ArrayList<String> appsOptionList;

    /**
     * Receives the position and label of a tapped row, half a second after the tap.
     */
    public OptionSelectListener filterAppsInterface;

    public interface OptionSelectListener {
        void onOptionSelected(int position, String filterOption);
    }

    /**
     * Each argument is null-checked, and a null one is rejected with an exception.
     */
    public FilterAppsAdapter(Context context, String appType, ArrayList<String> appsOptionList, OptionSelectListener filterAppsInterface) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appType, "appType");
        Intrinsics.checkNotNullParameter(appsOptionList, "appsOptionList");
        Intrinsics.checkNotNullParameter(filterAppsInterface, "filterAppsInterface");
        this.context = context;
        this.appType = appType;
        this.appsOptionList = appsOptionList;
        this.filterAppsInterface = filterAppsInterface;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated without attaching to parent, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter_apps, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The label is shown as it is and is also used for selection matching and the click
        // callback.
        String option = appsOptionList.get(position);
        Intrinsics.checkNotNullExpressionValue(option, "appsOptionList[position]");
        holder.getOptionText().setText(option);

        if (StringsKt.equals(option, context.getResources().getString(R.string.hidden_grid_title), true)) {
            holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.colorMagentaPink));
        } else if (StringsKt.equals(option, context.getResources().getString(R.string.frozen_grid_title), true)) {
            holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        } else if (StringsKt.equals(option, context.getResources().getString(R.string.system_apps_grid_title), true)) {
            holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.color_expert));
        } else if (StringsKt.equals(option, context.getResources().getString(R.string.user_apps_grid_title), true)) {
            holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.color_safe));
        } else if (StringsKt.equals(option, context.getResources().getString(R.string.all_apps_grid_title), true)) {
            holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.colorLightBlue));
        } else if (Utils.enableDarkMode(context)) {
            holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.colorDarkGrey));
        }

        // Every branch below sets the text colour again, replacing the one chosen above. Both
        // strings are trimmed before they are compared.
        if (!TextUtils.isEmpty(appType)) {
            // Trimming both sides lets a label with extra spaces still match, so appType "abc"
            // matches the label " ABC ".
            if (StringsKt.equals(StringsKt.trim(appType).toString(), StringsKt.trim(option).toString(), true)) {
                // themeType 0 gives blue and 2 gives green, both with white text; any other value,
                // 1 included, gives orange with black text.
                switch (SessionManager.getInstance(context).getInt("themeType")) {
                    case 0:
                        holder.getOptionText().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_blue));
                        holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.white));
                        break;
                    case 2:
                        holder.getOptionText().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_green));
                        holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.white));
                        break;
                    default:
                        holder.getOptionText().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_orange));
                        holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.black));
                        break;
                }
            } else {
                // Rows that do not match are reset here because a recycled holder may still carry
                // the highlight from an earlier bind.
                holder.getOptionText().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_filter_option_unselected));
                holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.colorTextGrey));
            }
        } else {
            // With no selected type, every row is drawn unselected.
            holder.getOptionText().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_filter_option_unselected));
            holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.colorTextGrey));
        }

        // Uses the same theme mapping as a selected row, so the tapped row looks selected before
        // the listener hears of it; other rows are not restyled here.
        holder.getOptionText().setOnClickListener(v -> {
            int themeCode = SessionManager.getInstance(context).getInt("themeType");
            switch (themeCode) {
                case 0:
                    holder.getOptionText().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_blue));
                    holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case 2:
                    holder.getOptionText().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_green));
                    holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
                default:
                    holder.getOptionText().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_orange));
                    holder.getOptionText().setTextColor(ContextCompat.getColor(context, R.color.black));
                    break;
            }

            // Posted to the main looper 500 ms later so the highlight shows before the listener
            // runs; position and option are the values captured when this row was bound.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                notifyFilterSelected(position, option);
            }, 500);
        });
    }

    @Override
    public int getItemCount() {
        // Zero when the list is empty, so no rows are bound.
        return appsOptionList.size();
    }

    /**
     * Holds the row's single text view, found once for each inflated row so that binding does not
     * search the view tree again.
     */
    public final static class OptionViewHolder extends RecyclerView.ViewHolder {

        public TextView optionText;

        public OptionViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // The row layout must contain tv_filter_option; if the view is missing, the null check
            // below fails.
            View view = itemView.findViewById(R.id.tv_filter_option);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.tv_filter_option)");
            optionText = (TextView) view;
        }

        public final TextView getOptionText() {
            return this.optionText;
        }
    }

    /**
     * Checks the label for null again, then forwards both values to the listener.
     */
    private void notifyFilterSelected(int position, String appOption) {
        Intrinsics.checkNotNullParameter(appOption, "$appOption");
        this.filterAppsInterface.onOptionSelected(position, appOption);
    }
}
