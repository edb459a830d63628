/*
 * Configures a newly placed home-screen widget without showing a layout. It reads the widget id
 * from the launching intent and sets the widget image to match the stored theme: 0 is blue, 2 is
 * green, anything else is orange. It then pushes the RemoteViews through AppWidgetManager, returns
 * RESULT_OK carrying the same id and finishes. An extras bundle without a valid id finishes at
 * once without setting a result.
 */
package com.school.optimize.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

public class ExampleAppWidgetConfigure extends Activity {
    /**
     * Stays INVALID_APPWIDGET_ID unless the intent extras supply an id.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeTheme(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.e("TAG", "onCreate: Package Name : " +extras.getString("package_name"));
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
                return;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews views = new RemoteViews(this.getPackageName(),
                    R.layout.new_example_widget);
            SessionManager sessionManager= SessionManager.getInstance(this);
            int themeType = sessionManager.getInt("themeType");;
            if (themeType == 0){
                views.setImageViewResource(R.id.imgClicker,R.drawable.ic_widget_blue);
            }else if (themeType == 2){
                views.setImageViewResource(R.id.imgClicker,R.drawable.ic_widget_green);
            }else {
                views.setImageViewResource(R.id.imgClicker,R.drawable.ic_widget_orange);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Intent resultValue = new Intent();
            // The widget host expects the result to carry the same EXTRA_APPWIDGET_ID it sent.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(this);
    }

}
