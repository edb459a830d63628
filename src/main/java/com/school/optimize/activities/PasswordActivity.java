/*
 * Holds the screen behind a PIN prompt until the entered value matches the kiosk password, and
 * counts each creation in app_run_count. Back presses are ignored, so the submit handler's
 * finish() is how this code closes the screen. The expected PIN comes from getKioskPassword, which
 * reads the session flag password_status and the stored kiosk_password. The button, background,
 * logo and header are recoloured from themeType on every resume.
 */
package com.school.optimize.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

public final class PasswordActivity extends AppCompatActivity {

  /**
   * The same view-id cache as in the notifications screen; ids that are not found stay uncached
   * and return null.
   */
  public Map<Integer, View> viewCache = new LinkedHashMap();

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

  @Override
  public void onBackPressed() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Utils.changeTheme runs before setContentView, so whatever it sets is already in place when
    // the layout inflates.
    Utils.changeTheme(this);
    setContentView(R.layout.activity_password);

    context = this;
    sessionManager = SessionManager.getInstance(this);
    // Reads the count and writes it back plus one, so a stored 4 becomes 5 on each creation of
    // this activity.
    int count = sessionManager.getInt("app_run_count");
    sessionManager.setInt("app_run_count", count + 1);
    setupClickListeners();
  }

  @Override
  public void onResume() {
    super.onResume();
    Utils.setStatusBarColor(this);

    applyThemeColors();
  }

  public final void setupClickListeners() {
    ((Button) findCachedView(R.id.btn_submit_pin)).setOnClickListener(v -> {
      // The input is trimmed before the checks, so "  1234 " is tested as "1234" and a field of
      // only spaces counts as empty.
      if (
        !TextUtils.isEmpty(
          StringsKt
            .trim(((EditText) findCachedView(R.id.et_kiosk_pin)).getText().toString())
            .toString()
        )
      ) {
        // The comparison with getKioskPassword is case-sensitive because ignoreCase is false. A
        // match closes the screen, while a mismatch shows the same toast as empty input and clears
        // the field.
        if (
          StringsKt.equals(
            StringsKt
              .trim(((EditText) findCachedView(R.id.et_kiosk_pin)).getText().toString())
              .toString(),
            getKioskPassword(),
            false
          )
        ) {
          finish();
        } else {
          Toast.makeText(context, getString(R.string.enter_valid_pin), Toast.LENGTH_LONG).show();
          ((EditText) findCachedView(R.id.et_kiosk_pin)).setText("");
        }
      } else {
        Toast.makeText(context, getString(R.string.enter_valid_pin), Toast.LENGTH_LONG).show();
        ((EditText) findCachedView(R.id.et_kiosk_pin)).setText("");
      }
    });
  }

  // Falls back to the default PIN while password_status is set
  public final String getKioskPassword() {
    // When the flag is false, the stored kiosk_password is the PIN the submit handler expects.
    return !sessionManager.getBoolean("password_status")
      ? sessionManager.getString("kiosk_password")
      : "0000";
  }

  public final void applyThemeColors() {
    // themeType 0 selects blue, 2 selects green and any other value selects orange, matching the
    // mapping used on the notifications screen.
    int i = sessionManager.getInt("themeType");
    Button button;
    LinearLayout linearLayout;
    ImageView imageView;
    ImageView imageView2;
    if (i != 0) {
      if (i == 2) {
        button = (Button) findCachedView(R.id.btn_submit_pin);
        button.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_green));
        linearLayout = (LinearLayout) findCachedView(R.id.ll_password_main);
        linearLayout.setBackgroundColor(
          ContextCompat.getColor(context, R.color.colorMoreLightPrimaryGreen)
        );
        imageView = (ImageView) findCachedView(R.id.iv_password_logo);
        imageView.setImageDrawable(
          ContextCompat.getDrawable(context, R.drawable.theme_logo_green)
        );
        imageView2 = (ImageView) findCachedView(R.id.iv_password_header);
        imageView2.setImageDrawable(
          ContextCompat.getDrawable(context, R.drawable.login_header_green)
        );
      } else {
        button = (Button) findCachedView(R.id.btn_submit_pin);
        button.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_orange));
        linearLayout = (LinearLayout) findCachedView(R.id.ll_password_main);
        linearLayout.setBackgroundColor(
          ContextCompat.getColor(context, R.color.colorMoreLightPrimary)
        );
        imageView = (ImageView) findCachedView(R.id.iv_password_logo);
        imageView.setImageDrawable(
          ContextCompat.getDrawable(context, R.drawable.theme_logo)
        );
        imageView2 = (ImageView) findCachedView(R.id.iv_password_header);
        imageView2.setImageDrawable(
          ContextCompat.getDrawable(context, R.drawable.login_header)
        );
      }
    } else {
      button = (Button) findCachedView(R.id.btn_submit_pin);
      button.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_blue));
      linearLayout = (LinearLayout) findCachedView(R.id.ll_password_main);
      linearLayout.setBackgroundColor(
        ContextCompat.getColor(context, R.color.colorMoreLightPrimaryBlue)
      );
      imageView = (ImageView) findCachedView(R.id.iv_password_logo);
      imageView.setImageDrawable(
        ContextCompat.getDrawable(context, R.drawable.theme_logo_blue)
      );
      imageView2 = (ImageView) findCachedView(R.id.iv_password_header);
      imageView2.setImageDrawable(
        ContextCompat.getDrawable(context, R.drawable.login_header_blue)
      );
    }
  }
}
