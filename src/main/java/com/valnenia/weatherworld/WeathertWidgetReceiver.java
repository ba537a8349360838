/*
 * Refreshes the home-screen widget when it receives a broadcast with action "COM_WEATHER", the
 * action that the widget's click intent sends. It reads every stored city from DatabaseHandler and
 * shows the first city's name, temperature and sky text. It picks an icon from that city's image
 * code and attaches the click intent again, so the next tap triggers the same refresh.
 * Widjet.pushWidgetUpdate then applies the finished views to the widget.
 */
package com.valnenia.weatherworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.List;

public class WeathertWidgetReceiver extends BroadcastReceiver {


    DatabaseHandler db ;
    String city;
    String temp ;
    String state ;
    String sky;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action set by Widjet.buildButtonPendingIntent starts a refresh, and broadcasts
        // with any other action are ignored.
        if(intent.getAction().equals("COM_WEATHER")) {
                    updateWidgetPictureAndButtonListener(context);

        }
    }

    private void updateWidgetPictureAndButtonListener(Context context) {
        // A new view set is built from the layout each time, so anything not set below shows the
        // layout's own values.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widjet);

        db = new DatabaseHandler(context);
        List<City> cit = db.getAllCitys();

        // With no stored cities nothing is pushed, and the widget keeps what it last showed.
        if (cit.size() != 0) {


            // The counter lets only the first city (i == 1) fill the fields, while later cities
            // are walked and ignored. For a list [A, B], the widget shows A.
            int i = 0;
            for (City ct : cit) {
                i++;
                if (i == 1) {
                    city = ct.getCityname();
                    temp = ct.getTemperature();
                    state = ct.getImage();
                    sky = ct.getEtat();
                }

            }
            remoteViews.setTextViewText(R.id.citynamewid, city);
            remoteViews.setTextViewText(R.id.tempcitywid, temp);
            remoteViews.setTextViewText(R.id.textetatwid, sky);
            icon(state, remoteViews);
            // The click intent has to be set again because updateAppWidget replaces the whole
            // previous view set, tap handler included.
            remoteViews.setOnClickPendingIntent(R.id.wid, Widjet.buildButtonPendingIntent(context));
            Widjet.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
        }

    }
    /**
     * Maps the city's image code to a drawable on the widget's image view. For 03, 04, 09, 11, 13
     * and 50, the day and night codes share one drawable, while 01, 02 and 10 have separate ones.
     * Unknown codes set no image. The code must be non-null, because a switch on a String
     * dereferences it.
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
        return img ;
    }
}
