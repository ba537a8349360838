/*
 * Checks the home-screen widget: it shows the first saved city, a tap redraws it from the
 * database, and with no city it shows the app name. The widget manager is replaced so that an
 * update addressed to the whole provider reaches the widget created here.
 */
package com.valnenia.weatherworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidjetTest.HostWidgetManager.class)
public class WidjetTest {

	/**
	 * The host's widget manager, which also updates every widget of a provider at once, as a
	 * device's does.
	 */
	@Implements(AppWidgetManager.class)
	public static class HostWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends a provider-wide update to each widget id of that provider, so such a redraw
			// shows up in getViewFor.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsTheFirstCityAndATapRedrawsItFromTheDatabase() {
		DatabaseHandler db = Service.save("PARIS, FR;22;LIGHT RAIN;10d", "NEW YORK, US;15;MIST;50d");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(Widjet.class, R.layout.activity_widjet);
		View widget = widgets.getViewFor(id);
		// The first row, Paris, fills the widget; its icon 10d is expected as drawable d10.
		assertEquals("PARIS, FR", text(widget, R.id.citynamewid));
		assertEquals("22", text(widget, R.id.tempcitywid));
		assertEquals("LIGHT RAIN", text(widget, R.id.textetatwid));
		assertEquals(R.drawable.d10, shadowOf(((ImageView) widget.findViewById(R.id.imgwid)).getDrawable()).getCreatedFromResId());

		City first = db.getAllCitys().get(0);
		// After the stored row changes, tapping the widget and running the main looper must show
		// the new values; the view is read again after the tap.
		db.updateCity(new City(first.getId(), first.getCityname(), "5", "SNOW", "13d"));
		widget.findViewById(R.id.wid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		widget = widgets.getViewFor(id);
		assertEquals("5", text(widget, R.id.tempcitywid));
		assertEquals("SNOW", text(widget, R.id.textetatwid));
		assertEquals(R.drawable.nd13, shadowOf(((ImageView) widget.findViewById(R.id.imgwid)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void widgetWithNoCityIsCreatedAndATapDoesNoHarm() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(Widjet.class, R.layout.activity_widjet);
		widgets.getViewFor(id).findViewById(R.id.wid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing saved, the widget keeps the WeatherWorld title, and the tap raises nothing.
		assertEquals("WeatherWorld", text(widgets.getViewFor(id), R.id.citynamewid));
	}
}
