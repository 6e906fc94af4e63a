/*
 * Robolectric tests that place each kind of ride order from the passenger app and check the order
 * the backend stores. A test logs in, waits until the home screen has found nearby places, then
 * opens the order screen the home screen starts. Start and end places are chosen in picker screens
 * driven by `pick`, then the estimate is awaited through `price`. A submitted order must finish
 * the screen, leave exactly one Store order with the expected fields, and start the waiting
 * screen. The helpers below also record fake voice data, count route lines on the map and seed
 * earlier orders or saved places.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.activity.ActivityAlertDialog;
import com.evdevik.android.taxi.passenger.activity.DrivingServiceComfirmActivity;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmActivity;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmTaxi;
import com.evdevik.android.taxi.passenger.activity.OrderDetailActivity;
import com.evdevik.android.taxi.passenger.activity.OrderVoiceActivity;
import com.evdevik.android.taxi.passenger.activity.OrderWaitingActivity;
import com.evdevik.android.taxi.passenger.activity.ReserveEndPlaceActivity;
import com.evdevik.android.taxi.passenger.activity.ReserveStartPlaceActivity;
import com.evdevik.android.taxi.passenger.activity.SelectTimeDialogActivity;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.example.wheel.WheelView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J20–J24: a special car now and by reservation, a taxi, a taxi by voice, a designated driver (林小姐 has 30 yuan of coupon money). */
public class OrderTest extends AppTest {

	/**
	 * Checks an immediate order: a missing destination is refused, a changed end replaces the
	 * route, the coupon is applied, and switching to the business car raises the price that is
	 * stored.
	 */
	@Test
	public void j20SpecialCarNow() throws Exception {
		HomeActivity home = loggedInHome();
		click(home, R.id.callTaxiLayout);
		OrderComfirmActivity screen = opened(OrderComfirmActivity.class);
		assertEquals("深圳市民中心", text(screen, R.id.reserveStartText));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.carTypelv).getVisibility());
		click(screen, R.id.reserveSubmitLayout);
		// No destination has been picked yet, so submit only shows a toast.
		assertEquals("请输入目的地", ShadowToast.getTextOfLatestToast());

		click(screen, R.id.reserveStartPlaceLayout);
		// 906 is the request code the start-place click uses; the end-place click below uses 907.
		pick(screen, ReserveStartPlaceActivity.class, 906, p -> {
			assertEquals("深圳市民中心", text(p, R.id.curentAddressTxt));
			suggest(p, "福田", "福田站");
		});
		click(screen, R.id.reserveEndPlaceLayout);
		pick(screen, ReserveEndPlaceActivity.class, 907, p -> suggest(p, "南山", "深圳大学"));
		// Starting from "0", the estimate changes once both places are set.
		String first = price(screen, "0");
		click(screen, R.id.reserveEndPlaceLayout); // another end: its route replaces the first
		pick(screen, ReserveEndPlaceActivity.class, 907, p -> suggest(p, "深圳", "深圳宝安国际机场"));
		assertEquals("福田站", text(screen, R.id.reserveStartText));
		assertEquals("深圳宝安国际机场", text(screen, R.id.reserveEndText));
		// The estimate must change from the first route's, so this waits for the new route to be
		// priced.
		String comfort = price(screen, first);
		// Only one polyline remains, so the second route replaced the first and was not drawn
		// beside it.
		assertEquals(1, routes(screen));
		assertTrue(text(screen, R.id.showDistance).startsWith("预估"));
		assertEquals("优惠劵已抵扣30.0元，已减免10.0元", text(screen, R.id.couponTv));
		click(screen, R.id.shangwuLayout);
		String business = price(screen, comfort);
		// The business price must be higher than the comfort one it replaced.
		assertTrue(Double.parseDouble(business) > Double.parseDouble(comfort));

		click(screen, R.id.reserveSubmitLayout);
		await("order placed", screen::isFinishing);
		Store.Order o = onlyOrder();
		assertEquals("b", o.type);
		assertEquals(2, o.carTypeId);
		assertEquals("福田站", o.startAddr);
		assertEquals("深圳宝安国际机场", o.endAddr);
		assertEquals(Double.parseDouble(business), o.price, 0.001);
		// An immediate order carries no use time; only reservations set it.
		assertNull(o.useTime);
		assertEquals(o.id + "", app().getCurTaxiOrder().getOrderId());
		// The destination has also been saved to the app's local "endAddr" list.
		assertEquals("深圳宝安国际机场", app().getLocalAddress("endAddr").get(0).getName());
		opened(OrderWaitingActivity.class);
	}

	/**
	 * Checks a reservation: it is refused without a time, and once a time is picked it is priced
	 * and stored with tomorrow's date at 12:30.
	 */
	@Test
	public void j21SpecialCarByReservation() throws Exception {
		HomeActivity home = loggedInHome();
		click(home, R.id.reserveLayout);
		OrderComfirmActivity screen = opened(OrderComfirmActivity.class);
		assertEquals("预约", text(screen, R.id.title));
		click(screen, R.id.reserveEndPlaceLayout);
		pick(screen, ReserveEndPlaceActivity.class, 907, p -> suggest(p, "公园", "深圳湾公园"));
		click(screen, R.id.reserveSubmitLayout);
		assertEquals("请输入时间", ShadowToast.getTextOfLatestToast());
		// Without a time, the estimate stays at "0".
		assertEquals("0", text(screen, R.id.showPrice));

		click(screen, R.id.reserveTimeLayout);
		pick(screen, SelectTimeDialogActivity.class, 905, d -> {
			((WheelView) d.findViewById(R.id.wheel_view_date)).select(1);
			((WheelView) d.findViewById(R.id.wheel_view_hour)).select(12);
			((WheelView) d.findViewById(R.id.wheel_view_minute)).select(30);
			click(d, R.id.confirm);
		});
		// Wheel date index 1 shows as tomorrow, and the hour and minute wheels give 12:30.
		assertEquals("明天 12:30", text(screen, R.id.reserveTimeText));
		String price = price(screen, "0");

		click(screen, R.id.reserveSubmitLayout);
		await("order placed", screen::isFinishing);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Store.Order o = onlyOrder();
		// The stored use time is the date part of tomorrow in yyyy-MM-dd followed by " 12:30", so
		// the order is a reservation.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 12:30", o.useTime);
		assertEquals("深圳湾公园", o.endAddr);
		assertEquals(Double.parseDouble(price), o.price, 0.001);
		opened(OrderWaitingActivity.class);
	}

	/**
	 * Checks a taxi order whose start is picked from the nearby list and whose end comes from a
	 * suggestion, with the coupon shown and no voice attached.
	 */
	@Test
	public void j22Taxi() throws Exception {
		HomeActivity home = loggedInHome();
		click(home, R.id.chuzhu_rb);
		click(home, R.id.taxiTv);
		OrderComfirmTaxi screen = opened(OrderComfirmTaxi.class);
		click(screen, R.id.reserveSubmitLayout);
		assertEquals("请输入目的地", ShadowToast.getTextOfLatestToast());

		click(screen, R.id.reserveStartPlaceLayout);
		// The taxi screen uses `ReserveEndPlaceActivity` for the start too, under the start
		// request code 906.
		pick(screen, ReserveEndPlaceActivity.class, 906, p -> {
			ListView near = p.findViewById(R.id.nearAddrListView);
			assertTrue(near.getAdapter().getCount() > 1);
			near.performItemClick(null, position(near, "福田站"), 0);
		});
		click(screen, R.id.reserveEndPlaceLayout);
		pick(screen, ReserveEndPlaceActivity.class, 907, p -> suggest(p, "站", "深圳北站"));
		assertEquals("福田站", text(screen, R.id.reserveStartText));
		assertEquals("深圳北站", text(screen, R.id.reserveEndText));
		price(screen, "0");
		assertEquals("30.00", text(screen, R.id.couponTv));

		click(screen, R.id.reserveSubmitLayout);
		await("order placed", screen::isFinishing);
		Store.Order o = onlyOrder();
		assertEquals("c", o.type);
		assertEquals(10, o.carTypeId);
		assertEquals("福田站", o.startAddr);
		assertEquals("深圳北站", o.endAddr);
		assertNull(o.voicePath);
		opened(OrderWaitingActivity.class);
	}

	/**
	 * Checks a voice order: a press too short to record is refused, a 3 s recording is replayed,
	 * and the stored voice equals the bytes written to the recorded file.
	 */
	@Test
	public void j23TaxiByVoice() throws Exception {
		HomeActivity home = loggedInHome();
		click(home, R.id.voiceImage);
		OrderVoiceActivity screen = opened(OrderVoiceActivity.class);
		View button = screen.findViewById(R.id.voiceLayout);
		press(button, MotionEvent.ACTION_DOWN);
		press(button, MotionEvent.ACTION_UP);
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
		// After the too-short press the replay area stays hidden, since nothing was kept.
		assertEquals(View.GONE, screen.findViewById(R.id.playingLayout).getVisibility());
		byte[] voice = record(screen);
		assertEquals("播放结束", ShadowToast.getTextOfLatestToast());

		click(screen, R.id.submitLayout);
		await("order placed", screen::isFinishing);
		Store.Order o = onlyOrder();
		assertEquals("c", o.type);
		assertEquals(10, o.carTypeId);
		assertEquals("深圳市民中心", o.startAddr);
		// The order's voicePath keys the bytes the backend received, which must be the same bytes
		// `record` returned.
		assertArrayEquals(voice, store().voices.get(o.voicePath));
		opened(OrderWaitingActivity.class);
	}

	/**
	 * Checks a designated driver order: the phone is prefilled from the login, an empty phone is
	 * refused, and the typed phone is stored on the order.
	 */
	@Test
	public void j24DesignatedDriver() throws Exception {
		HomeActivity home = loggedInHome();
		click(home, R.id.daijia_rb);
		click(home, R.id.daijiaLayout);
		DrivingServiceComfirmActivity screen = opened(DrivingServiceComfirmActivity.class);
		assertEquals(PHONE, text(screen, R.id.passengerPhoneEdit));
		click(screen, R.id.reserveEndPlaceLayout);
		pick(screen, ReserveEndPlaceActivity.class, 907, p -> suggest(p, "南山", "深圳大学"));
		price(screen, "0");
		assertEquals("已优惠30.00元", text(screen, R.id.couponTv));
		type(screen, R.id.passengerPhoneEdit, "");
		click(screen, R.id.submitLayout);
		assertEquals("没有联系电话！", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.passengerPhoneEdit, "13912345678");
		click(screen, R.id.submitLayout);
		await("order placed", screen::isFinishing);
		Store.Order o = onlyOrder();
		assertEquals("d", o.type);
		assertEquals(4, o.carTypeId);
		assertEquals("深圳大学", o.endAddr);
		assertEquals("13912345678", o.passengerTel);
		opened(OrderWaitingActivity.class);
	}

	/**
	 * An order under way or finished unpaid blocks new ones (the screens' dialog, or the voice
	 * screen's alert); a reservation not yet due does not. A confirm screen opened with both
	 * places prices at once; a taxi order after a blocked voice order carries no voice.
	 */
	@Test
	public void anEarlierUnpaidOrderBlocksUntilPaid() throws Exception {
		// The seeded order is finished but has no payTime, which is what blocks here.
		loggedInHome();
		Store.Order unpaid = earlier(Store.FINISHED, null);
		// Setting the end on the app's current order lets the screen open with both places set, so
		// it prices without a picker.
		app().getCurTaxiOrder().setEndAddr("深圳宝安国际机场");
		app().getCurTaxiOrder().setEndLat("22.642046");
		app().getCurTaxiOrder().setEndLng("113.822317");
		OrderComfirmActivity car = open(OrderComfirmActivity.class, new Intent().putExtra("isShowCarType", true));
		price(car, "0");
		click(car, R.id.reserveSubmitLayout);
		await("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageTv) != null);
		assertEquals("您有未完成订单，请先完成该订单。", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTv)).getText());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).performClick());
		// Closing the dialog opens the detail screen of the unpaid order.
		assertEquals(unpaid.id + "", started(OrderDetailActivity.class).getStringExtra("orderId"));

		OrderVoiceActivity voice = open(OrderVoiceActivity.class);
		record(voice);
		click(voice, R.id.submitLayout);
		assertEquals("您有未完成订单，请先完成该订单。", started(ActivityAlertDialog.class).getStringExtra("alert_text"));
		// The blocked voice order added nothing; the only order is still the seeded one.
		assertEquals(1, store().orders.size());

		// Once paid, the first order no longer blocks, and the reservation added next is not yet
		// due, so it does not block either.
		unpaid.payTime = System.currentTimeMillis();
		earlier(Store.UNFINISHED, "2030-01-01 08:00");
		app().getCurTaxiOrder().setEndAddr("罗湖口岸");
		app().getCurTaxiOrder().setEndLat("22.536651");
		app().getCurTaxiOrder().setEndLng("114.124820");
		OrderComfirmTaxi taxi = open(OrderComfirmTaxi.class);
		click(taxi, R.id.reserveSubmitLayout);
		await("order placed", taxi::isFinishing);
		// Index 2 because the two seeded orders hold 0 and 1; `record` was not called again, so
		// this taxi order must not take the earlier voice.
		Store.Order placed = store().orders.get(2);
		assertEquals("c", placed.type);
		assertNull(placed.voicePath);
	}

	/**
	 * The place picker's saved-address and history picks reach the taxi and 代驾 screens, and a
	 * saved place picked for a start fills the start.
	 */
	@Test
	public void savedAndHistoryPicksFillTheRightEnd() throws Exception {
		// One place is saved as the company address and one as an earlier destination, so the
		// picker offers them as a shortcut and in its history list.
		loggedInHome();
		save("平安国际金融中心", "22.539332", "114.061850", "company");
		save("欢乐谷", "22.543840", "113.993379", "endAddr");
		OrderComfirmTaxi taxi = open(OrderComfirmTaxi.class);
		click(taxi, R.id.reserveStartPlaceLayout);
		pick(taxi, ReserveEndPlaceActivity.class, 906, p -> click(p, R.id.companyLayout));
		click(taxi, R.id.reserveEndPlaceLayout);
		pick(taxi, ReserveEndPlaceActivity.class, 907, p -> {
			ListView history = p.findViewById(R.id.historyAddrListView);
			history.performItemClick(null, position(history, "欢乐谷"), 0);
		});
		assertEquals("平安国际金融中心", text(taxi, R.id.reserveStartText));
		assertEquals("欢乐谷", text(taxi, R.id.reserveEndText));
		// The start pick also updates the app's current order, not only the text on the screen.
		assertEquals("平安国际金融中心", app().getCurTaxiOrder().getStartAddr());
		price(taxi, "0");

		DrivingServiceComfirmActivity driver = open(DrivingServiceComfirmActivity.class);
		click(driver, R.id.reserveEndPlaceLayout);
		pick(driver, ReserveEndPlaceActivity.class, 907, p -> click(p, R.id.companyLayout));
		// The same company shortcut, picked for the driver screen's end, fills the end there.
		assertEquals("平安国际金融中心", text(driver, R.id.reserveEndText));
	}

	/** A passenger whose password no longer matches gets neither an estimate nor an order. */
	@Test
	public void aWrongLoginIsRefused() throws Exception {
		// Replacing the stored password makes every backend call fail its login.
		loggedInHome();
		Passenger p = app().getCurPassenger();
		p.setPassword("0123456789ABCDEF0123456789ABCDEF");
		app().SetCurPassenger(p);
		OrderComfirmTaxi taxi = open(OrderComfirmTaxi.class);
		click(taxi, R.id.reserveEndPlaceLayout);
		pick(taxi, ReserveEndPlaceActivity.class, 907, e -> suggest(e, "口岸", "皇岗口岸"));
		awaitToast("登录失败。");
		// The estimate failed, so the price stays at "0".
		assertEquals("0", text(taxi, R.id.showPrice));
		click(taxi, R.id.reserveSubmitLayout);
		awaitToast("登录失败。");
		assertFalse(taxi.isFinishing());
		// Submit fails the same way: the screen stays open and no order is stored.
		assertTrue(store().orders.isEmpty());
	}

	// ---- helpers

	interface Steps<T> {
		/**
		 * Unlike `Consumer`, `on` may throw checked exceptions, so steps can call helpers declared
		 * with `throws Exception`.
		 */
		void on(T t) throws Exception;
	}

	/** Logged in (the prefs a login leaves), on the home screen once it has found the boarding point and the places near it. */
	HomeActivity loggedInHome() throws Exception {
		// Waiting for the nearby places ensures the boarding point is known before any order
		// screen reads it.
		logIn(PHONE);
		HomeActivity home = home();
		await("places near", () -> app().getPoiInfoList() != null);
		return home;
	}

	/** The next activity of the given class that was started (others started before it are passed over), created. */
	<T extends Activity> T opened(Class<T> type) {
		// `started` takes the matching intent from the started queue and `open` creates the
		// activity from it.
		return open(type, started(type));
	}

	/** The screen's picker opened for a result: the user's steps there, then its result handed back. */
	<T extends Activity> void pick(Activity from, Class<T> type, int requestCode, Steps<T> steps) throws Exception {
		// The picker is opened from the intent the screen started for a result, so its result
		// reaches the screen under the same request code.
		IntentForResult r = forResult(from, type, requestCode);
		T picker = open(type, r.intent);
		steps.on(picker);
		await(type.getSimpleName() + " closed", picker::isFinishing);
		// `back` hands the picker's result to the screen; `settle(50)` then lets the screen react,
		// such as requesting a new estimate.
		back(picker, from, r);
		settle(50);
	}

	/** In a place picker: types the keyword, then picks the named one of the suggestions offered. */
	static void suggest(Activity picker, String keyword, String name) {
		type(picker, R.id.keywordEdit, keyword);
		ListView list = picker.findViewById(R.id.listView);
		// More than one suggestion is required, so the pick is chosen by name from a real list and
		// not from a lone row.
		await("suggestions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.performItemClick(null, position(list, name), 0);
	}

	/**
	 * Builds each row's view and compares its addressName text, returning the first matching
	 * position; a missing name fails with its own message.
	 */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.addressName)).getText())) {
				return i;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	/** The estimate shown once it is no longer the given one. */
	static String price(Activity screen, String before) {
		// The caller passes the previous estimate, so this only returns once a new estimate has
		// replaced it; a new estimate equal to the old one would never be seen.
		await("estimate", () -> !before.equals(text(screen, R.id.showPrice)));
		return text(screen, R.id.showPrice);
	}

	/**
	 * On the voice screen: holds the button for 3 s and replays what was recorded. The shadow
	 * recorder writes nothing, so the test puts the microphone's bytes into the file the replay
	 * read; they are returned.
	 */
	static byte[] record(OrderVoiceActivity screen) throws Exception {
		View button = screen.findViewById(R.id.voiceLayout);
		press(button, MotionEvent.ACTION_DOWN);
		// Holding for 3 s keeps the recording long enough to be accepted, unlike the instant press
		// in j23.
		idle(3000);
		press(button, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.playingLayout).getVisibility());
		DataSource[] played = new DataSource[1];
		// Captures the data source the player opens and reports a length of 2000 ms, so the replay
		// can end while the scheduler idles.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played[0] = ds;
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		click(screen, R.id.doPlayLayout);
		// Idling 3000 ms, longer than the reported 2000, lets the replay finish and show its end
		// toast.
		idle(3000);
		File[] recorded = new File(System.getProperty("java.io.tmpdir"))
				.listFiles(f -> DataSource.toDataSource(f.getAbsolutePath()).equals(played[0]));
		assertEquals("the replay is the recording", 1, recorded.length);
		// The file name is added after the header text, so each recording gets its own bytes and a
		// wrong upload cannot match by chance.
		byte[] voice = ("#!AMR\n" + recorded[0].getName()).getBytes(StandardCharsets.UTF_8);
		Files.write(recorded[0].toPath(), voice);
		return voice;
	}

	/** The routes drawn on a screen's map. */
	static long routes(Activity screen) {
		BaiduMap map = ((MapView) screen.findViewById(R.id.bmapsView)).getMap();
		// Reads the map's private overlays list by reflection and counts only the Polylines, which
		// the screens draw as routes.
		List<Overlay> overlays = ReflectionHelpers.getField(map, "overlays");
		return overlays.stream().filter(o -> o instanceof Polyline).count();
	}

	static Store.Order onlyOrder() {
		// Fails if more or fewer than one order was stored, so no earlier or duplicate order is
		// mistaken for the one just placed.
		assertEquals(1, store().orders.size());
		return store().orders.get(0);
	}

	/** An earlier order of 林小姐 in the stand-in. */
	static Store.Order earlier(int status, String useTime) {
		// Adjusts the order `order(1)` gives back in the Store: status and use time decide whether
		// it blocks new orders, and a start address is filled in.
		Store.Order o = order(1);
		o.carTypeId = 1;
		o.status = status;
		o.useTime = useTime;
		o.startAddr = "福田站";
		return o;
	}

	/** A place kept in the app's address table, as a saved address or an earlier destination is. */
	static void save(String name, String lat, String lng, String type) {
		AddressInfo a = new AddressInfo();
		a.setName(name);
		a.setLati(lat);
		a.setLongi(lng);
		a.setType(type);
		// Hands the place to the app's address handling, which is how the picker's saved and
		// history lists get it in these tests.
		app().compareLocalAddressForName(a);
	}
}
