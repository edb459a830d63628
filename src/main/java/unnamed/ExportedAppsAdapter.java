/*
 * Adapter that shows one row per ExportedAppsModel. Each row has a collection name, a nested list
 * of its apps, an expand/collapse icon, a selection checkbox and a delete icon, with colors taken
 * from the saved theme type. Checkbox changes are written straight into the model. Delete taps and
 * row taps are only reported to the listener, so removing rows or toggling expansion happens
 * outside this adapter.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.school.optimize.R;
import com.school.optimize.models.ExportedAppsModel;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.utils.SessionManager;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ExportedAppsAdapter extends RecyclerView.Adapter<ExportedAppsAdapter.ExportedAppsViewHolder> {

    public final Context context;
    /**
     * Not copied. The adapter reads rows from this list and sets each model's selected flag in
     * place, so the caller sees those changes in its own list.
     */
    public final ArrayList<ExportedAppsModel> exportedApps;
    public final ExportedAppsListener listener;

    /**
     * onDeleteRequested receives the position and model of the tapped row. onExpandChanged
     * receives the position and that row's expand state as it stands before any change.
     */
    public interface ExportedAppsListener {
        void onDeleteRequested(int i, ExportedAppsModel model);
        void onExpandChanged(int i, boolean z);
    }

    public ExportedAppsAdapter(Context context, ArrayList<ExportedAppsModel> arrayList, ExportedAppsListener exportedAppsListener) {
        // Each check throws at once if the caller passes null for a non-null parameter.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "exportedAppsList");
        Intrinsics.checkNotNullParameter(exportedAppsListener, "exportedListInterface");
        this.context = context;
        this.exportedApps = arrayList;
        this.listener = exportedAppsListener;
    }

    @Override
    public int getItemCount() {
        return this.exportedApps.size();
    }

    @Override
    public ExportedAppsAdapter.ExportedAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row view itself.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_exported_collection, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new ExportedAppsViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ExportedAppsViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.getCollectionNameView().setText(exportedApps.get(position).getCollectionName());

        Context context = this.context;
        ArrayList<PackageModel> appsList = exportedApps.get(position).getAppsList();
        Intrinsics.checkNotNullExpressionValue(appsList, "exportedAppsList[position].appsList");
        // A new nested adapter is built on every bind, so a recycled row shows this position's
        // apps and not the previous ones.
        AppListAdapter appsAdapter = new AppListAdapter(context, appsList);
        holder.getAppsRecycler().setAdapter(appsAdapter);

        // An expanded model shows the nested list with the collapse icon. A collapsed one hides it
        // with GONE, so it takes no space, and shows the expand icon.
        if (exportedApps.get(position).isExpand()) {
            holder.getAppsRecycler().setVisibility(View.VISIBLE);
            holder.getExpandIcon().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_expand_less));
        }
        else {
            holder.getAppsRecycler().setVisibility(View.GONE);
            holder.getExpandIcon().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_expand_more));
        }

        // Checkbox tint and row background follow the saved theme type
        int selection = SessionManager.getInstance(context).getInt("themeType");
        // Theme 0 selects blue and theme 2 selects green. Any other stored value, such as 1 or 7,
        // falls through to the default colorPrimary tint and background.
        if (selection == 0) {
            holder.getSelectCheckBox().setButtonTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue)));
            holder.getRootLayout().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_export_dialog_blue));
        }
        else if (selection != 2) {
            holder.getSelectCheckBox().setButtonTintList(
                   ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
            holder.getRootLayout().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_export_dialog));
        }
        else {
            holder.getSelectCheckBox().setButtonTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen)));
            holder.getRootLayout().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_export_dialog_green));
        }

        // The recycled row's listener is dropped before its tick is set from this row's model.
        holder.getSelectCheckBox().setOnCheckedChangeListener(null);
        holder.getSelectCheckBox().setChecked(exportedApps.get(position).isSelected());
        // The lambda captures the position of this bind and updates the model at that index.
        holder.getSelectCheckBox().setOnCheckedChangeListener((button, isChecked) -> {
            Intrinsics.checkNotNullParameter(this, "");
            exportedApps.get(position).setSelected(isChecked);
        });
        // Only reports the request. The adapter neither removes the model nor notifies
        // RecyclerView.
        holder.getDeleteIcon().setOnClickListener((view) -> {
            Intrinsics.checkNotNullParameter(this, "");
            ExportedAppsListener exportedAppsListener = this.listener;
            ExportedAppsModel exportedAppsModel = this.exportedApps.get(position);
            Intrinsics.checkNotNullExpressionValue(exportedAppsModel, "exportedAppsList[position]");
            exportedAppsListener.onDeleteRequested(position, exportedAppsModel);
        });
        holder.itemView.setOnClickListener((view) -> {
            Intrinsics.checkNotNullParameter(this, "");
            // Sends the current isExpand value without flipping it. The row changes only if the
            // listener updates the model and the row is bound again.
            this.listener.onExpandChanged(position, this.exportedApps.get(position).isExpand());
        });
    }


    /**
     * Looks up the six child views once, when a row is inflated, so binds only fill them in.
     */
    public final class ExportedAppsViewHolder extends RecyclerView.ViewHolder {

        public TextView collectionNameView;
        public CheckBox selectCheckBox;
        public ImageView deleteIcon;
        public LinearLayout rootLayout;
        public RecyclerView appsRecycler;
        public ImageView expandIcon;

        public ExportedAppsViewHolder(View itemView) {
            super(itemView);

            Intrinsics.checkNotNullParameter(ExportedAppsAdapter.this, "");
            Intrinsics.checkNotNullParameter(itemView, "itemView");

            View view = itemView.findViewById(R.id.tv_export_collection_name);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.…v_export_collection_name)");
            collectionNameView = (TextView) view;

            view = itemView.findViewById(R.id.iv_expand_collapse);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.iv_expand_collapse)");
            expandIcon = (ImageView) view;

            view = itemView.findViewById(R.id.rv_exported_apps);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.rv_exported_apps)");
            appsRecycler = (RecyclerView) view;

            view = itemView.findViewById(R.id.iv_delete_collection);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.iv_delete_collection)");
            deleteIcon = (ImageView) view;

            view = itemView.findViewById(R.id.cb_export_collection);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.cb_export_collection)");
            selectCheckBox = (CheckBox) view;

            view = itemView.findViewById(R.id.ll_import_export_collections);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.…mport_export_collections)");
            rootLayout = (LinearLayout) view;

            // Each nested list gets a vertical layout manager when it is created. onBindViewHolder
            // then only has to swap adapters.
            appsRecycler.setLayoutManager(new LinearLayoutManager(ExportedAppsAdapter.getContext(ExportedAppsAdapter.this), LinearLayoutManager.VERTICAL, false));
        }

        public final TextView getCollectionNameView() {
            return this.collectionNameView;
        }

        public final RecyclerView getAppsRecycler() {
            return this.appsRecycler;
        }

        public final LinearLayout getRootLayout() {
            return this.rootLayout;
        }

        public final ImageView getExpandIcon() {
            return this.expandIcon;
        }

        public final ImageView getDeleteIcon() {
            return this.deleteIcon;
        }

        public final CheckBox getSelectCheckBox() {
            return this.selectCheckBox;
        }
    }

    /**
     * Static accessor the view holder uses to reach the outer adapter's context.
     */
    public static final Context getContext(ExportedAppsAdapter adapter) {
        return adapter.context;
    }

}
