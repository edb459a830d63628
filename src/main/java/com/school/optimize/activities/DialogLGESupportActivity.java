/*
 * Shows a themed screen with no behaviour of its own. onCreate applies the stored theme before
 * inflating the layout, keeps the activity as its Context and fetches the SessionManager. onResume
 * sets the status bar colour each time the screen comes back.
 */
package com.school.optimize.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class DialogLGESupportActivity extends androidx.appcompat.app.AppCompatActivity {
    public Context context;
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();
    public SessionManager sessionManager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Utils.changeTheme(this);
        setContentView(R.layout.activity_dialog_lge_support);
        this.context = this;
        SessionManager sessionManager = SessionManager.getInstance(this);
        Intrinsics.checkNotNullExpressionValue(sessionManager, "getInstance(context)");
        this.sessionManager = sessionManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(this);
    }
}
