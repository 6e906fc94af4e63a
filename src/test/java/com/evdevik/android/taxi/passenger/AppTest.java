package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evdevik.android.taxi.passenger.activity.ActivityPictureChoice;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.AccountApi;
import backend.Json;
import backend.Main;
import backend.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Ground of the job tests: the backend stand-in, and a user's taps, typing and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The seeded passenger 林小姐 (id 1, invitation code 100001). */
	static final String PHONE = "13800138000";

	/** The screens created during a test. */
	private final List<Activity> created = new ArrayList<Activity>();
	/** The screens open() started: destroyed after the test, so that their timers and polls stop. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/** Starts seen by started() that were not the one asked for, kept for later calls. */
	private final List<Intent> starts = new ArrayList<Intent>();

	/** Each test begins with the stand-in as its seed leaves it. */
	@Before
	public void freshBackend() throws Exception {
		Main.stop();
		Main.start();
	}

	@Before
	public void trackScreens() {
		((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				created.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
		});
	}

	/**
	 * The app's timers and threads outlive a test and still touch its screens: the screens are
	 * destroyed and their windows closed here, so that nothing they do lays out a view while the
	 * next test is being set up. Alipay's stand-in answers unpaid again.
	 */
	@After
	public void closeScreens() {
		PayTask.paidForTests = false;
		settle(200);
		destroyScreens();
		for (Activity activity : created) {
			View decor = activity.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow()) {
				activity.getWindowManager().removeViewImmediate(decor);
			}
		}
	}

	/** The app sends passwords in the form body, never in a URL that servers and proxies log (the tests' own requests, agent Java/..., aside). */
	@After
	public void noPasswordInUrls() {
		Store store = store();
		if (store == null) {
			return; // the test left the stand-in stopped
		}
		synchronized (store) {
			for (String line : store.requestLines) {
				assertTrue(line, line.startsWith("Java/") || !line.replaceFirst("^[^?]*", "").toLowerCase().contains("passw"));
			}
		}
	}

	/** Destroys the screens open() started, as Android does when they are left. */
	public void destroyScreens() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		opened.clear();
	}

	// ---- the app and the stand-in

	public static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	public static Store store() {
		return Main.store();
	}

	/** GETs a path of the backend stand-in (e.g. its /stub/ controls) and returns the body. */
	public static String backend(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080" + pathAndQuery).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** A request of the passenger: path?phoneNum=...&password=... as the app signs it. */
	public static String auth(String path, String phone) {
		return path + "?phoneNum=" + phone + "&password=" + store().passengerByPhone(phone).password;
	}

	public static String q(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The prefs a login leaves: the stand-in's login answer for the phone, as the app keeps it. */
	public static Store.Passenger logIn(String phone) throws Exception {
		Store.Passenger p = store().passengerByPhone(phone);
		app().SetCurPassenger(new Passenger(new JSONObject(Json.write(AccountApi.passenger(p)))));
		return p;
	}

	/** What ActivityLoad's GetSysParamsTask keeps: the key SMS requests are signed with. */
	public static void sysParams() throws Exception {
		app().setMd5Key(new JSONObject(backend("/taxi_passenger/getSysParams.faces")).getString("md5key"));
	}

	/** What GetSysInfoTask keeps after a login: the customer-service account, top-up bonus ratios, wedding-car price. */
	public static void sysInfo() throws Exception {
		JSONObject sys = new JSONObject(backend("/taxi_passenger/getSysInfo.faces?passengerId=" + app().getCurPassenger().getId()));
		Passenger desk = app().getServicePassenger();
		desk.setId(sys.getInt("passengerId") + "");
		desk.setPhoneNum(sys.getString("phoneNum"));
		app().setNoVipRadio(sys.getString("noVipRadio"));
		app().setVipRadio(sys.getString("vipRadio"));
		app().setMarryPrice(sys.getString("marryPrice"));
	}

	/** The device located as HomeActivity keeps it (the location stand-in's fix, with its address). */
	public static void locate() {
		LocationClient client = new LocationClient(app());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(app()::setCurLocation);
		client.start();
		await("located", () -> app().getCurLocation() != null);
	}

	/** An order of the passenger (专车) in the stand-in, for a test to fill in. */
	public static Store.Order order(int passengerId) {
		Store.Order o = new Store.Order();
		o.id = store().nextOrderId();
		o.passengerId = passengerId;
		o.type = "b";
		store().orders.add(o);
		return o;
	}

	/** A newer version of the app in the stand-in, for the version checks to offer. */
	public static void newVersion(String versionNo, String notes) {
		Store.Version v = new Store.Version();
		v.versionNo = versionNo;
		v.introductions = notes;
		store().versions.add(v);
	}

	public static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	// ---- waiting

	/** Lets the main looper and the app's own threads run for the given time. */
	public static void settle(long millis) {
		waitFor(() -> false, millis);
	}

	/** Runs the main looper's clock forward by the given time (its timers fire). */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds; false when the time ran out. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void await(String what, BooleanSupplier condition) {
		await(what, condition, 10000);
	}

	public static void await(String what, BooleanSupplier condition, long millis) {
		assertTrue("timed out waiting for " + what, waitFor(condition, millis));
	}

	/** Waits for the toast, then clears it so that the next one can be waited for. */
	public static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The intent that the notification of the id opens. */
	public static Intent notified(int id) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		await("notification " + id, () -> shadowOf(nm).getNotification(id) != null);
		return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
	}

	// ---- a user's hands

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void touch(View view, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger down on or up from a button (a hold-to-talk one), then what it set off on the main looper. */
	public static void press(View button, int action) {
		touch(button, action, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- screens

	/** The screen created and resumed as Android would for the intent (null: the plain start); destroyed after the test. */
	public <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	public <T extends Activity> T open(Class<T> type, Intent intent) {
		return controller(type, intent).get();
	}

	public <T extends Activity> T open(Class<T> type) {
		return open(type, null);
	}

	/** Logged in or not, on the home screen once it has located the device and named the boarding point. */
	public ActivityController<HomeActivity> homeScreen() {
		ActivityController<HomeActivity> c = controller(HomeActivity.class, null);
		await("boarding point", () -> app().getCurLocation() != null && app().getCurAddressInfo() != null
				&& app().getCurAddressInfo().getName() != null && text(c.get(), R.id.addressTv).length() > 0);
		return c;
	}

	public HomeActivity home() {
		return homeScreen().get();
	}

	/** The activity that the given one started last, created and resumed as Android would. */
	public <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started from " + from.getClass().getSimpleName(), intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return open(type, intent);
	}

	/**
	 * The activity the given one started for a result (type null: any, such as a chooser), once its
	 * threads asked for it. Plain starts, which Android records with request code -1, are passed over.
	 */
	public static IntentForResult forResult(Activity from, Class<?> type, int requestCode) {
		IntentForResult[] r = new IntentForResult[1];
		await("a screen for " + requestCode, () -> {
			while ((r[0] = shadowOf(from).getNextStartedActivityForResult()) != null) {
				if (r[0].requestCode >= 0) {
					return true;
				}
			}
			return false;
		});
		if (type != null) {
			assertEquals(type.getName(), r[0].intent.getComponent().getClassName());
		}
		assertEquals(requestCode, r[0].requestCode);
		shadowOf(from).getNextStartedActivity();
		return r[0];
	}

	/** A start of the given activity from anywhere in the app (starts of others are kept for later calls). */
	public Intent started(Class<?> type) {
		Intent[] found = new Intent[1];
		await(type.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				starts.add(i);
			}
			for (Intent s : starts) {
				if (s.getComponent() != null && type.getName().equals(s.getComponent().getClassName())) {
					found[0] = s;
					return starts.remove(s);
				}
			}
			return false;
		});
		return found[0];
	}

	/** ActivityPictureChoice asked for (1581): a photo of that size and colour taken with the camera, handed back. */
	public void takePhoto(Activity from, int width, int height, int colour) {
		IntentForResult asked = forResult(from, ActivityPictureChoice.class, 1581);
		ActivityPictureChoice choice = open(ActivityPictureChoice.class, asked.intent);
		click(choice, R.id.btn_take_photo);
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		shadowOf(choice).receiveResult(shadowOf(choice).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		assertTrue(choice.isFinishing());
		back(choice, from, asked);
	}

	/** The screen's result handed back to the one that asked for it, as Android does when it finishes. */
	public static void back(Activity from, Activity to, IntentForResult asked) {
		shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	// ---- lists

	/** A row of a list as its adapter draws it (position counts a pull list's header). */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The list inside a screen's pull-to-refresh list (R.id.listView). */
	public static ListView list(Activity a) {
		return ((PullDownListView) a.findViewById(R.id.listView)).mListView;
	}

	/** The adapter of a screen's pull list, without its header. */
	public static Adapter adapter(Activity a) {
		Adapter ad = list(a).getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	public static int rows(Activity a) {
		return adapter(a).getCount();
	}

	/** A view's text in a pull list's row (from 0) as the adapter draws it. */
	public static String rowText(Activity a, int row, int id) {
		return text(adapter(a).getView(row, null, list(a)), id);
	}
}
