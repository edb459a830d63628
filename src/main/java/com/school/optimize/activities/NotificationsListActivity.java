/*
 * Shows the stored notification list with the newest first, and lets the user refresh it or clear
 * it after confirming in a dialog. The list is a JSON array kept under the session key
 * notifications_list. loadNotifications parses it with Gson, sorts it, refills the notifications
 * field and attaches a fresh adapter, showing the empty placeholder when nothing is left. It runs
 * on create, on the refresh icon, after clearing, and whenever a local broadcast with action
 * notifications_list arrives, so other code can push updates while the screen is open. Theme
 * colours are reapplied from themeType on every resume.
 */
package com.school.optimize.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.school.optimize.R;
import com.school.optimize.models.NotificationsListModel;
import com.school.optimize.utils.SessionManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.NotificationsAdapter;

public final class NotificationsListActivity extends AppCompatActivity {

  /**
   * Maps view ids to views already found, so the repeated lookups in loadNotifications and
   * applyThemeColors skip findViewById.
   */
  public Map<Integer, View> viewCache = new LinkedHashMap();

  /**
   * Returns the cached view for the id, or finds it and caches it. An id that is not found is
   * never cached, so it returns null and is searched again on the next call.
   */
  public View findCachedView(int id) {
    View view;
    Map viewCache = this.viewCache;
    View cachedView = (View) viewCache.get(id);
    if (cachedView != null) {
      return cachedView;
    }
    View foundView = findViewById(id);
    if (foundView != null) {
      viewCache.put(id, foundView);
      view = foundView;
    } else {
      view = null;
    }
    return view;
  }
  public Context context;
  public SessionManager sessionManager;
  /**
   * Backing list for the adapter; loadNotifications clears and refills this same list on each call
   * rather than replacing it.
   */
  public final ArrayList<NotificationsListModel> notifications = new ArrayList<>();

  /**
   * Reloads the list whenever a local broadcast matching the notifications_list filter arrives; it
   * is registered in onCreate and removed in onDestroy.
   */
  public final BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      loadNotifications();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notifications_list);
    // Pads the root by the system bar insets so content is not drawn under the status or
    // navigation bars.
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
      return insets;
    });

    context = this;
    sessionManager = SessionManager.getInstance(this);
    ((RecyclerView) findCachedView(R.id.rv_notifications)).setLayoutManager(
      new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    );
    // The listeners and the first load run before the receiver is registered, so the initial list
    // comes from this call and later changes come from the broadcast.
    setupClickListeners();
    loadNotifications();

    LocalBroadcastManager.getInstance(context).registerReceiver(
      notificationsReceiver,
      new IntentFilter("notifications_list")
    );
  }

  public final void setupClickListeners() {
    ((ImageView) findCachedView(R.id.iv_back)).setOnClickListener(v -> finish());

    ((TextView) findCachedView(R.id.tv_clear_notifications))
      .setOnClickListener(view -> showClearDialog());

    ((ImageView) findCachedView(R.id.iv_refresh_notification))
      .setOnClickListener(view -> loadNotifications());
  }

  public final void loadNotifications() {
    // Clearing first keeps a reload from adding entries that are already shown a second time.
    notifications.clear();

    String notificationsJson = sessionManager.getString("notifications_list");

    Type type = new TypeToken<ArrayList<NotificationsListModel>>() {}.getType();

    // Gson returns null for an empty stored string, which is how the list reads after clearing;
    // the check below then leaves notifications empty.
    ArrayList<NotificationsListModel> NotificationsListModels = new Gson().fromJson(
      notificationsJson,
      type
    );

    // Sorting compares o2 to o1, so dateTime values 100, 300, 200 come out as 300, 200, 100.
    if (NotificationsListModels != null && NotificationsListModels.size() > 0) {
      // Newest notifications first
      CollectionsKt.sortWith(NotificationsListModels, (o1, o2) ->
        Intrinsics.compare(o2.getDateTime(), o1.getDateTime())
      );
      notifications.addAll(NotificationsListModels);
    }

    // A new adapter is attached on every load, so the RecyclerView redraws from the refilled list
    // without item-level change calls.
    NotificationsAdapter adapter = new NotificationsAdapter(context, notifications);
    ((RecyclerView) findCachedView(R.id.rv_notifications)).setAdapter(adapter);

    // The placeholder shows only when no entries survived parsing, as after clearing.
    if (!notifications.isEmpty()) {
      ((LinearLayout) findCachedView(R.id.ll_no_notifications)).setVisibility(View.GONE);
    } else {
      ((LinearLayout) findCachedView(R.id.ll_no_notifications)).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds and shows a confirmation dialog themed like the screen, and confirming wipes the stored
   * list and reloads it. Any exception while building the dialog is printed, and the dialog is
   * then not shown.
   */
  public final void showClearDialog() {
    try {
      // Custom dialog asking to confirm clearing all notifications
      AppCompatDialog appCompatDialog = new AppCompatDialog(context);
      // Inflating against the root with attachToRoot false gives the dialog view layout params
      // from main without adding it to the activity layout.
      View dialogView = LayoutInflater
        .from(context)
        .inflate(R.layout.dialog_confirm_action, (LinearLayout) findCachedView(R.id.main), false);
      appCompatDialog.setContentView(dialogView);
      // Back presses and outside taps cannot dismiss the dialog, so tapping the side bar or the
      // clear button are the ways out.
      appCompatDialog.setCancelable(false);

      ImageView sideBarLine = dialogView.findViewById(R.id.iv_side_bar);
      ImageView logImage = dialogView.findViewById(R.id.iv_notifications_image);
      Button clearBtn = dialogView.findViewById(R.id.btn_clear_notifications);
      TextView screenHeading = dialogView.findViewById(R.id.tv_clear_notifications_heading);
      TextView text1 = dialogView.findViewById(R.id.tv_clear_notifications_text_1);

      // Java picks the case by value, not by position, so 2 reaches the green branch even though
      // default is listed before it. 0 is blue, and any other value, such as 1, is orange.
      switch (sessionManager.getInt("themeType")) {
        case 0:
          clearBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_blue));
          logImage.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.theme_logo_blue)
          );
          sideBarLine.setColorFilter(
            ContextCompat.getColor(context, R.color.colorPrimaryBlue),
            PorterDuff.Mode.MULTIPLY
          );
          break;

        default:
          clearBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_orange));
          logImage.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.theme_logo)
          );
          sideBarLine.setColorFilter(
            ContextCompat.getColor(context, R.color.colorPrimary),
            PorterDuff.Mode.MULTIPLY
          );
          break;

        case 2:
          clearBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_green));
          logImage.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.theme_logo_green)
          );
          sideBarLine.setColorFilter(
            ContextCompat.getColor(context, R.color.colorPrimaryGreen),
            PorterDuff.Mode.MULTIPLY
          );
          break;
      }

      clearBtn.setText(getString(R.string.clear_all));
      sideBarLine.setOnClickListener(view -> appCompatDialog.dismiss());
      clearBtn.setOnClickListener(view -> {
        appCompatDialog.dismiss();
        // Storing an empty string and then reloading empties the list and shows the placeholder.
        sessionManager.setString("notifications_list", "");
        loadNotifications();
      });
      screenHeading.setText(getString(R.string.clear_notifications_title));
      text1.setText(getString(R.string.clear_notifications_message));

      // A transparent window background leaves only the inflated layout visible. The window is
      // then stretched to full width, wrapped in height and centred.
      if (appCompatDialog.getWindow() != null) {
        Intrinsics.checkNotNull(appCompatDialog.getWindow());
        appCompatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Intrinsics.checkNotNull(appCompatDialog.getWindow());
        appCompatDialog
          .getWindow()
          .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Intrinsics.checkNotNull(appCompatDialog.getWindow());
        appCompatDialog.getWindow().setGravity(Gravity.CENTER);
      }
      appCompatDialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    // Unregistering here pairs with the registration in onCreate so the receiver does not outlive
    // the activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationsReceiver);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reapplying the theme on each resume picks up a themeType changed on another screen.
    applyThemeColors();
  }

  public final void applyThemeColors() {
    // Uses the same mapping as the dialog: 0 is blue, 2 is green and anything else is orange. It
    // tints the placeholder icon and text, the root background and the toolbar.
    switch (sessionManager.getInt("themeType")) {
      case 0:
        ((ImageView) findCachedView(R.id.iv_no_notification)).setColorFilter(
          ContextCompat.getColor(context, R.color.colorPrimaryBlue)
        );
        ((TextView) findCachedView(R.id.tv_no_notification)).setTextColor(
          ContextCompat.getColor(context, R.color.colorPrimaryBlue)
        );
        ((LinearLayout) findCachedView(R.id.main)).setBackgroundColor(
          ContextCompat.getColor(context, R.color.colorMoreLightPrimaryBlue)
        );
        ((LinearLayout) findCachedView(R.id.ll_toolbar)).setBackground(
          ContextCompat.getDrawable(context, R.drawable.bg_toolbar_blue)
        );
        break;

      default:
        ((ImageView) findCachedView(R.id.iv_no_notification)).setColorFilter(
          ContextCompat.getColor(context, R.color.colorPrimary)
        );
        ((TextView) findCachedView(R.id.tv_no_notification)).setTextColor(
          ContextCompat.getColor(context, R.color.colorPrimary)
        );
        ((LinearLayout) findCachedView(R.id.main)).setBackgroundColor(
          ContextCompat.getColor(context, R.color.colorMoreLightPrimary)
        );
        ((LinearLayout) findCachedView(R.id.ll_toolbar)).setBackground(
          ContextCompat.getDrawable(context, R.drawable.bg_toolbar)
        );
        break;

      case 2:
        ((ImageView) findCachedView(R.id.iv_no_notification)).setColorFilter(
          ContextCompat.getColor(context, R.color.colorPrimaryGreen)
        );
        ((TextView) findCachedView(R.id.tv_no_notification)).setTextColor(
          ContextCompat.getColor(context, R.color.colorPrimaryGreen)
        );
        ((LinearLayout) findCachedView(R.id.main)).setBackgroundColor(
          ContextCompat.getColor(context, R.color.colorMoreLightPrimaryGreen)
        );
        ((LinearLayout) findCachedView(R.id.ll_toolbar)).setBackground(
          ContextCompat.getDrawable(context, R.drawable.bg_toolbar_green)
        );
        break;
    }
  }
}
