/*
 * Acts as the widget provider. On each system update request it builds the widget views, wires the
 * tap to a "COM_WEATHER" broadcast, fills in the first stored city's name, temperature, sky text
 * and icon, and pushes the result. pushWidgetUpdate and buildButtonPendingIntent are static so
 * that WeathertWidgetReceiver can reuse them when a tap asks for a refresh, which keeps both paths
 * producing the same view set.
 */
package com.valnenia.weatherworld;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.List;

public class Widjet extends AppWidgetProvider {
    DatabaseHandler db ;
    String city;
    String temp ;
    String state ;
    String sky;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.activity_widjet);
       // setOnClickListener
        v.setOnClickPendingIntent(R.id.wid,buildButtonPendingIntent(context));

        db = new DatabaseHandler(context);
        List<City> dispcity = db.getAllCitys();

        // Unlike the receiver, this path pushes the update even when the list is empty, leaving
        // only the click intent and the layout's defaults.
        if (dispcity.size() != 0) {


            // Only the first city (i == 1) is copied into the fields, although the loop still
            // walks the rest.
            int i = 0;
            for (City ct : dispcity) {
                i++;
                if (i == 1) {
                    city = ct.getCityname();
                    temp = ct.getTemperature();
                    state = ct.getImage();
                    sky = ct.getEtat();
                }

            }
            v.setTextViewText(R.id.citynamewid, city);
            v.setTextViewText(R.id.tempcitywid, temp);
            v.setTextViewText(R.id.textetatwid, sky);
            icon(state, v);
        }

        pushWidgetUpdate(context, v);
    }


    /**
     * Updates every instance of this provider through its ComponentName instead of the ids passed
     * to onUpdate, so all placed widgets show the same views.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews){
        ComponentName myWidget = new ComponentName(context, Widjet.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    /**
     * Builds a broadcast intent that carries only the action "COM_WEATHER". With request code 0
     * and FLAG_UPDATE_CURRENT, every call yields the same PendingIntent, updated in place rather
     * than created anew.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {

        Intent intent = new Intent();
        intent.setAction("COM_WEATHER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * Uses the same mapping as the receiver's icon method and sets the image view from the city's
     * image code. Day and night share one drawable for 03, 04, 09, 11, 13 and 50, and unknown
     * codes set nothing, so both copies need matching changes. The code must be non-null for the
     * String switch.
     */
    public String icon(String icon , RemoteViews v) {
        String img = null ;
        switch (icon) {
            case "01d":
                v.setImageViewResource(R.id.imgwid, R.drawable.chames);

                break;
            case "01n":
                v.setImageViewResource(R.id.imgwid, R.drawable.n01);
                break;
            case "02d":
                v.setImageViewResource(R.id.imgwid, R.drawable.d02);
                break;
            case "02n":
                v.setImageViewResource(R.id.imgwid, R.drawable.n02);
                break;
            case "03d":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd03);
                break;
            case "03n":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd03);
                break;
            case "04d":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd04);
                break;
            case "04n":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd04);
                break;
            case "09d":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd09);
                break;
            case "09n":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd09);
                break;
            case "10d":
                v.setImageViewResource(R.id.imgwid, R.drawable.d10);
                break;
            case "10n":
                v.setImageViewResource(R.id.imgwid, R.drawable.n10);
                break;
            case "11d":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd11);
                break;
            case "11n":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd11);
                break;
            case "13d":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd13);
                break;
            case "13n":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd13);
                break;
            case "50d":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd50);
                break;
            case "50n":
                v.setImageViewResource(R.id.imgwid, R.drawable.nd50);
                break;
            default:
                break;
        }
        return img; }


}
