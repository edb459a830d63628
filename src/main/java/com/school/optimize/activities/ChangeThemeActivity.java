/*
 * Lets the user pick one of three colour themes, stored as the integer "themeType" in
 * SessionManager: 0 is blue, 1 is orange and 2 is green, and any other stored value is shown as
 * orange. onCreate applies the current theme, inflates the layout, fetches the SessionManager and
 * attaches the listeners. onResume then calls updateThemeSelection to bring the toolbar background
 * and the three radio buttons in line with the stored value. Checking a radio button stores the
 * value and updates the toolbar in place, while tapping a row stores the value and recreates the
 * activity. The radio buttons are kept mutually exclusive by hand: each checked handler unchecks
 * the other two.
 */
package com.school.optimize.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ChangeThemeActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Assigned in onCreate before any listener is attached; every handler reads it and throws if
     * it is still null.
     */
    public SessionManager sessionManager;
    /**
     * Views keyed by id, filled lazily by getCachedView. Nothing is ever removed, so each id is
     * searched in the hierarchy only until it is first found.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    /**
     * Returns the cached view for an id, or looks it up with findViewById and caches it. A null
     * result is not cached, so a later call tries the lookup again. Callers cast and dereference
     * the result at once, so the id must exist in the inflated layout.
     */
    public View getCachedView(int i) {
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        if (findViewById == null) {
            return null;
        }
        map.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Must run after setContentView, because getCachedView searches the inflated layout. Each
     * radio button and its surrounding row get separate handlers: checking a radio updates in
     * place, while tapping a row recreates the activity.
     */
    public final void initListeners() {
        ((ImageView) getCachedView(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChangeThemeActivity.onBackClicked(ChangeThemeActivity.this, view);
            }
        });
        ((RadioButton) getCachedView(R.id.rb_orange_theme)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChangeThemeActivity.onOrangeThemeChecked(ChangeThemeActivity.this, compoundButton, isChecked);
            }
        });
        ((RadioButton) getCachedView(R.id.rb_blue_theme)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChangeThemeActivity.onBlueThemeChecked(ChangeThemeActivity.this, compoundButton, isChecked);
            }
        });
        ((RadioButton) getCachedView(R.id.rb_green_theme)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ChangeThemeActivity.onGreenThemeChecked(ChangeThemeActivity.this, compoundButton, isChecked);
            }
        });
        ((LinearLayout) getCachedView(R.id.ll_blue_theme)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChangeThemeActivity.onBlueThemeClicked(ChangeThemeActivity.this, view);
            }
        });
        ((LinearLayout) getCachedView(R.id.ll_green_theme)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChangeThemeActivity.onGreenThemeClicked(ChangeThemeActivity.this, view);
            }
        });
        ((LinearLayout) getCachedView(R.id.ll_orange_theme)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChangeThemeActivity.onOrangeThemeClicked(ChangeThemeActivity.this, view);
            }
        });
    }

    /**
     * Nothing needs saving here, because every handler writes the choice to SessionManager as soon
     * as it is made.
     */
    public static final void onBackClicked(ChangeThemeActivity changeThemeActivity, View view) {
        Intrinsics.checkNotNullParameter(changeThemeActivity, "this$0");
        changeThemeActivity.finish();
    }

    /**
     * Acts only when a button becomes checked. Unchecking the other two buttons below fires their
     * listeners with false, and those calls do nothing, so the handlers do not trigger each other
     * in a loop.
     */
    public static final void onOrangeThemeChecked(ChangeThemeActivity changeThemeActivity, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(changeThemeActivity, "this$0");
        if (isChecked) {
            SessionManager sessionManager = changeThemeActivity.sessionManager;
            if (sessionManager == null) {
                // throwUninitializedPropertyAccessException always throws, so the null assignment
                // after it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                sessionManager = null;
            }
            // Orange is stored as 1, though updateThemeSelection treats any value other than 0 or
            // 2 as orange too. No recreate() follows here, so the toolbar background is set by
            // hand below.
            sessionManager.setInt("themeType", 1);
            Utils.changeTheme(changeThemeActivity);
            ((LinearLayout) changeThemeActivity.getCachedView(R.id.ll_toolbar)).setBackground(ContextCompat.getDrawable(changeThemeActivity, R.drawable.logo_orange));
            ((RadioButton) changeThemeActivity.getCachedView(R.id.rb_blue_theme)).setChecked(false);
            ((RadioButton) changeThemeActivity.getCachedView(R.id.rb_green_theme)).setChecked(false);
        }
    }

    /**
     * Same steps as onOrangeThemeChecked, with blue stored as 0 and the orange and green buttons
     * cleared.
     */
    public static final void onBlueThemeChecked(ChangeThemeActivity changeThemeActivity, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(changeThemeActivity, "this$0");
        if (isChecked) {
            SessionManager sessionManager = changeThemeActivity.sessionManager;
            if (sessionManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                sessionManager = null;
            }
            sessionManager.setInt("themeType", 0);
            Utils.changeTheme(changeThemeActivity);
            ((LinearLayout) changeThemeActivity.getCachedView(R.id.ll_toolbar)).setBackground(ContextCompat.getDrawable(changeThemeActivity, R.drawable.logo_blue));
            ((RadioButton) changeThemeActivity.getCachedView(R.id.rb_orange_theme)).setChecked(false);
            ((RadioButton) changeThemeActivity.getCachedView(R.id.rb_green_theme)).setChecked(false);
        }
    }

    /**
     * Same steps as onOrangeThemeChecked, with green stored as 2 and the orange and blue buttons
     * cleared.
     */
    public static final void onGreenThemeChecked(ChangeThemeActivity changeThemeActivity, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(changeThemeActivity, "this$0");
        if (isChecked) {
            SessionManager sessionManager = changeThemeActivity.sessionManager;
            if (sessionManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                sessionManager = null;
            }
            sessionManager.setInt("themeType", 2);
            Utils.changeTheme(changeThemeActivity);
            ((LinearLayout) changeThemeActivity.getCachedView(R.id.ll_toolbar)).setBackground(ContextCompat.getDrawable(changeThemeActivity, R.drawable.logo_green));
            ((RadioButton) changeThemeActivity.getCachedView(R.id.rb_orange_theme)).setChecked(false);
            ((RadioButton) changeThemeActivity.getCachedView(R.id.rb_blue_theme)).setChecked(false);
        }
    }

    /**
     * Tapping the blue row stores 0, syncs the radios and the toolbar, then recreates the screen.
     * updateThemeSelection checks the blue radio; if that radio was unchecked, its listener fires
     * and writes 0 a second time.
     */
    public static final void onBlueThemeClicked(ChangeThemeActivity changeThemeActivity, View view) {
        Intrinsics.checkNotNullParameter(changeThemeActivity, "this$0");
        SessionManager sessionManager = changeThemeActivity.sessionManager;
        if (sessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            sessionManager = null;
        }
        sessionManager.setInt("themeType", 0);
        changeThemeActivity.updateThemeSelection();
        Utils.changeTheme(changeThemeActivity);
        // recreate() runs the lifecycle again: onCreate calls Utils.changeTheme before inflating
        // the layout, and onResume syncs the radios once more.
        changeThemeActivity.recreate();
    }

    /**
     * Green row: stores 2, then follows the same steps as onBlueThemeClicked.
     */
    public static final void onGreenThemeClicked(ChangeThemeActivity changeThemeActivity, View view) {
        Intrinsics.checkNotNullParameter(changeThemeActivity, "this$0");
        SessionManager sessionManager = changeThemeActivity.sessionManager;
        if (sessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            sessionManager = null;
        }
        sessionManager.setInt("themeType", 2);
        changeThemeActivity.updateThemeSelection();
        Utils.changeTheme(changeThemeActivity);
        changeThemeActivity.recreate();
    }

    /**
     * Orange row: stores 1, then follows the same steps as onBlueThemeClicked.
     */
    public static final void onOrangeThemeClicked(ChangeThemeActivity changeThemeActivity, View view) {
        Intrinsics.checkNotNullParameter(changeThemeActivity, "this$0");
        SessionManager sessionManager = changeThemeActivity.sessionManager;
        if (sessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            sessionManager = null;
        }
        sessionManager.setInt("themeType", 1);
        changeThemeActivity.updateThemeSelection();
        Utils.changeTheme(changeThemeActivity);
        changeThemeActivity.recreate();
    }

    /**
     * Maps the stored value to the UI: 0 is blue, 2 is green, anything else is orange. For
     * example, a stored 5 takes the middle branch and checks the orange radio. If that radio
     * changes state, its listener stores 1 and replaces the 5.
     */
    public final void updateThemeSelection() {
        SessionManager sessionManager = this.sessionManager;
        if (sessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            sessionManager = null;
        }
        int i = sessionManager.getInt("themeType");
        if (i == 0) {
            ((LinearLayout) getCachedView(R.id.ll_toolbar)).setBackground(ContextCompat.getDrawable(this, R.drawable.logo_blue));
            ((RadioButton) getCachedView(R.id.rb_blue_theme)).setChecked(true);
            ((RadioButton) getCachedView(R.id.rb_orange_theme)).setChecked(false);
            ((RadioButton) getCachedView(R.id.rb_green_theme)).setChecked(false);
        } else if (i != 2) {
            ((LinearLayout) getCachedView(R.id.ll_toolbar)).setBackground(ContextCompat.getDrawable(this, R.drawable.logo_orange));
            ((RadioButton) getCachedView(R.id.rb_blue_theme)).setChecked(false);
            ((RadioButton) getCachedView(R.id.rb_orange_theme)).setChecked(true);
            ((RadioButton) getCachedView(R.id.rb_green_theme)).setChecked(false);
        } else {
            ((LinearLayout) getCachedView(R.id.ll_toolbar)).setBackground(ContextCompat.getDrawable(this, R.drawable.logo_green));
            ((RadioButton) getCachedView(R.id.rb_blue_theme)).setChecked(false);
            ((RadioButton) getCachedView(R.id.rb_orange_theme)).setChecked(false);
            ((RadioButton) getCachedView(R.id.rb_green_theme)).setChecked(true);
        }
    }

    // Pads the root view so its content stays clear of the system bars.
    public static final WindowInsetsCompat applySystemBarPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(systemBars, "insets.getInsets(WindowI\u2026Compat.Type.systemBars())");
        // The bar sizes replace the view's own padding. For example, a 24 px status bar and a 48
        // px navigation bar give a top padding of 24 and a bottom padding of 48.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // The insets are returned unchanged, so child views still receive them.
        return insets;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Called before setContentView, so whatever it applies is in place when the layout is
        // inflated.
        Utils.changeTheme(this);
        setContentView(R.layout.activity_change_theme);
        View mainView = findViewById(R.id.main);
        // The listener runs each time the window dispatches insets, so the padding follows changes
        // in bar size.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (view, insets) -> applySystemBarPadding(view, insets));
        SessionManager sessionManager = SessionManager.getInstance(this);
        Intrinsics.checkNotNullExpressionValue(sessionManager, "getInstance(this)");
        // This must be set before initListeners, because every handler reads this field.
        this.sessionManager = sessionManager;
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the selection matches the stored value after recreate() or
        // after a change made elsewhere.
        updateThemeSelection();
    }
}
