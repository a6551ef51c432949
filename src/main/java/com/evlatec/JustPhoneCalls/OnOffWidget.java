/*
 * Shows and toggles an on/off state for a home-screen widget, keeping that state as FileManager's
 * content string. onUpdate reads the stored string and redraws with gphone4v when it equals
 * mainbotactivado, otherwise gphone4r. actualizarWidget draws the image and makes a tap send a
 * CAMBIAR_IMAGEN broadcast back to this class. onReceive handles that action by flipping the
 * stored string, silencing or restoring sounds through MapaSoundManager, and redrawing.
 */
package com.evlatec.JustPhoneCalls;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class OnOffWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        FileManager fm = new FileManager(context.getApplicationContext());
        int img = R.drawable.gphone4r;
        // Any stored value other than the mainbotactivado text, including an empty one, shows the
        // inactive image.
        if (fm.getContent().equals(context.getResources().getString(R.string.mainbotactivado)))
            img = R.drawable.gphone4v;

        actualizarWidget(context, appWidgetManager, img);
        Log.d("WID", "update");

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void actualizarWidget(Context context, AppWidgetManager appWidgetManager, int recursoimagen) {
        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                R.layout.onoffwidget);

        // Targets every instance of this widget through its component name, so the given
        // appWidgetIds are not needed.
        ComponentName thisWidget = new ComponentName(context,
                OnOffWidget.class);

        Intent intent = new Intent(context, OnOffWidget.class);
        intent.setAction("com.evlatec.JustPhoneCalls.CAMBIAR_IMAGEN");
        // Request code 0 and no flags, so all instances share one pending broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);


        views.setImageViewResource(R.id.widimage, recursoimagen);
        // The click is attached again on each redraw because updateAppWidget replaces the whole
        // view set.
        views.setOnClickPendingIntent(R.id.widimage, pendingIntent);
        appWidgetManager.updateAppWidget(thisWidget, views);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.evlatec.JustPhoneCalls.CAMBIAR_IMAGEN")) {
            FileManager fm = new FileManager(context.getApplicationContext());

            int img;
            // If the state is active, store the inactive text, restore sounds and show gphone4r;
            // otherwise do the reverse.
            if (fm.getContent().equals(context.getResources().getString(R.string.mainbotactivado))) {
                fm.setContent(context.getResources().getString(R.string.mainbotdesactivado));
                MapaSoundManager.restaurarSonidos(context);
                img = R.drawable.gphone4r;
            } else {
                fm.setContent(context.getResources().getString(R.string.mainbotactivado));
                MapaSoundManager.silenciarNotificasiones(context);
                img = R.drawable.gphone4v;
            }


            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            actualizarWidget(context, appWidgetManager, img);
            Log.d("WID", "recive cambio img");
        }

        Log.d("WID", "recive");
        // Other actions, such as widget updates, go to the base class, which dispatches them to
        // onUpdate.
        super.onReceive(context, intent);
    }
}
