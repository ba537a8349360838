/*
 * Gives the tests the local weather server running on a data file written here, points the app's
 * weather_service setting at it, removes the active network, saves rows, and waits while running
 * the main looper.
 */
package com.valnenia.weatherworld;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import weatherservice.WeatherServer;

/**
 * Test helper: the weather stand-in on a data file written here, the app's setting pointed at it,
 * the network switch, and a wait that runs the main looper.
 */
class Service {
	/**
	 * One city per line in the server's format; Oslo's "--" temperature makes its weather reply
	 * unreadable JSON.
	 */
	static final String DATA = "Paris,FR,21.6,18.2,24.9,60,12,light rain,10d,05:50,19:55,20.5/10d 22/01d 18.5/04d 19/02d 17/09d 21/13d\n"
			+ "New York,US,15.2,11,17.4,72,20,overcast clouds,04n,10:30,23:40,14/04d 16.5/03d 12/11d 15/10n 18/01n 13/13d\n"
			+ "Newcastle,GB,9.4,7,11.8,81,25,mist,50d,07:10,17:20,9/50d 8.5/09d 10/04d 11/10d 7/13d 9.5/02n\n"
			+ "Oslo,NO,--,-4,1,85,10,snow,13d,08:50,14:40,-2/13d\n";

	static HttpServer start() throws IOException {
		File data = File.createTempFile("cities", ".csv");
		data.deleteOnExit();
		Files.write(data.toPath(), DATA.getBytes(StandardCharsets.UTF_8));
		HttpServer server = WeatherServer.start(0, data);
		// Port 0 lets the system choose a free port. The server answers under any base path, and
		// RemoteFetch appends paths such as weather?q= to this address.
		use("http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
		return server;
	}

	static void use(String address) {
		// commit() writes at once, so the next fetch reads this address instead of the
		// weather_service string resource.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("weather_service", address).commit();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static DatabaseHandler save(String... rows) {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		for (String row : rows) {
			String[] city = row.split(";");
			// Each row is name;temperature;sky;icon, saved with no id set.
			db.addCity(new City(city[0], city[1], city[2], city[3]));
		}
		return db;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			// The condition is checked before each idle, so results posted to the main looper run
			// between checks; after 10 s the wait fails.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
