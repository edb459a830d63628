package com.school.optimize.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.school.optimize.PDCApp;
import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;

/**
 * The home-screen widget pinned from the package details screen. Each update draws the widget as
 * ExampleAppWidgetConfigure does (the image of the current theme) and makes a tap open the app
 * that it was pinned for.
 */
public class SimpleWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int themeType = SessionManager.getInstance(context).getInt("themeType");
        // The package that the details screen hands on when it pins the widget; else this app.
        String pinned = PDCApp.Companion.getWidgetPackageName();
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(pinned.isEmpty() ? context.getPackageName() : pinned);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_example_widget);
            if (themeType == 0) {
                views.setImageViewResource(R.id.imgClicker, R.drawable.ic_widget_blue);
            } else if (themeType == 2) {
                views.setImageViewResource(R.id.imgClicker, R.drawable.ic_widget_green);
            } else {
                views.setImageViewResource(R.id.imgClicker, R.drawable.ic_widget_orange);
            }
            if (launchIntent != null) {
                views.setOnClickPendingIntent(R.id.imgClicker, PendingIntent.getActivity(context, appWidgetId,
                        launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
