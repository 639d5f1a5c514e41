package com.alralio.huiming;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.alralio.huiming.activity.MainActivity;

import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.amap.api.location.LocationManagerProxy;

import server.Backend;

/** Starts the backend stand-in once and points the JVM's HTTP proxy setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (backend == null) {
			backend = Backend.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
	}

	/** Runs the main looper until the condition holds (network replies come from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	/** Lets the requests in flight answer. */
	public static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the step with the network down: requests go to a port where nothing listens. */
	public static void offline(Runnable step) {
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
	}

	/** Waits until the screen's loading dialog (its field "dialog") has closed. */
	public static void waitLoadingClosed(Object screen) {
		Dialog dialog = ReflectionHelpers.getField(screen, "dialog");
		waitFor(() -> !dialog.isShowing());
	}

	/** GET on the backend, the way the app reaches it. */
	public static JSONObject get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/hm/" + path).openConnection();
		if (path.startsWith("user/send_verify")) {
			c.setRequestMethod("POST");
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Logs a phone in at the backend (SMS code from the stand-in) and saves the user as the app does. */
	public static long login(String phone) throws Exception {
		get("user/send_verify.html?phone=" + phone);
		JSONObject reply = get("user/verify.html?phone=" + phone + "&vcode=" + backend.smsCode(phone));
		JSONObject data = reply.optJSONObject("data");
		User user = new User();
		user.setUserId(data.optInt("userid"));
		user.setTelphone(phone);
		user.setHeadUrl(data.optString("userpic"));
		user.setUserName("");
		SharePreferenceUtils share = new SharePreferenceUtils(RuntimeEnvironment.getApplication());
		share.setUser(user);
		share.setSuccess(true);
		return user.getUserId();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The home page's location: the host reports a fix whose address the geocoder gives as this line. */
	public static Geocoder locate(MainActivity main, String addressLine) {
		Geocoder geocoder = ReflectionHelpers.getField(LocationManagerProxy.getInstance(main), "geocoder");
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("广东省");
		place.setLocality("深圳市");
		place.setAddressLine(0, addressLine);
		shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
		shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix(22.54, 113.95));
		shadowOf(Looper.getMainLooper()).idle();
		return geocoder;
	}

	public static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}
}
