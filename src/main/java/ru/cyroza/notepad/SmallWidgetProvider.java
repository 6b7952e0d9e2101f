/*
 * Refreshes every home-screen widget of this provider so that a tap on its R.id.ll view opens
 * MainActivity. It asks the manager for all of its own widget ids rather than only those passed
 * in.
 */
package ru.cyroza.notepad;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class SmallWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(ctx, SmallWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.smallwidget);

            Intent in = new Intent(ctx, MainActivity.class);
            // Using the widget id as the request code gives each widget its own PendingIntent.
            // FLAG_UPDATE_CURRENT reuses an existing one, replacing its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, widgetId, in, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll, pendingIntent);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
