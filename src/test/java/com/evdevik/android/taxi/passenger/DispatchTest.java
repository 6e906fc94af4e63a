/*
 * Tests the favourite-driver list and the order events pushed over the dispatch socket owned by
 * ServiceBdLocation. Before each test the passenger logs in, the service is created, and the test
 * waits for its socket. Afterwards screens and service are destroyed, and the test waits until no
 * thread named "myThread" remains. Orders are placed through the screens or sent straight over the
 * socket. The stub backend's driver accept, cancel and finish endpoints then drive events, and the
 * tests check screens, notifications, started activities and stored orders. centreOrder links the
 * app's current order to the store's through the operation id, read as hex.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evdevik.android.socket.RenrenSocket;
import com.evdevik.android.taxi.passenger.activity.ActivityCollectList;
import com.evdevik.android.taxi.passenger.activity.AppointCallOrderActivity;
import com.evdevik.android.taxi.passenger.activity.DriverCancelOrderActivity;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.StatusFinishOrder;
import com.evdevik.android.taxi.passenger.activity.StatusNoFinishOrder;
import com.evdevik.android.taxi.passenger.activity.WallectPayWayActivity;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.service.ServiceBdLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J32 favourite drivers (林小姐's: 刘洋 (4), 陈静 (5), 孙杰 (7)) ordered over the dispatch socket; J33 the order events it pushes. */
public class DispatchTest extends AppTest {

	/**
	 * Created fresh for each test and destroyed in closeAll.
	 */
	private ServiceController<ServiceBdLocation> service;

	@Before
	public void connected() throws Exception {
		logIn(PHONE);
		service = Robolectric.buildService(ServiceBdLocation.class).create();
		// Both the manager and its socket must exist before any order can be uploaded.
		await("dispatch socket", () -> ServiceBdLocation.getSocketThreadManager() != null
				&& ServiceBdLocation.getSocketThreadManager().getSocket() != null);
	}

	@After
	public void closeAll() {
		destroyScreens();
		service.destroy();
		// the socket's reader ends within its next read (at most a second), before the next test's application
		await("socket reader ends", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("myThread")));
	}

	@Test
	public void j32FavouriteDrivers() throws Exception {
		// The home screen opens the list for result 915. Removing the third favourite leaves ids 4
		// and 5, and reserving the first (id 4) returns to home, which opens the waiting screen
		// for result 904.
		HomeActivity home = home();
		click(home, R.id.collectLayout);
		IntentForResult pick = forResult(home, ActivityCollectList.class, 915);
		ActivityCollectList list = open(ActivityCollectList.class, pick.intent);
		await("favourites", () -> names(list).size() == 3);
		assertEquals(Arrays.asList("刘洋", "陈静", "孙杰"), names(list));

		row(list, 2).findViewById(R.id.cancelCollectLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("removed", () -> names(list).size() == 2);
		assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(4, 5), new ArrayList<Integer>(store().favourites.get(1)));

		row(list, 0).findViewById(R.id.reserveDriverLayout).performClick();
		assertTrue(list.isFinishing());
		// Robolectric does not deliver the list's result by itself, so it is handed to the home
		// screen here.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, null);
		AppointCallOrderActivity waiting = open(AppointCallOrderActivity.class, forResult(home, AppointCallOrderActivity.class, 904).intent);
		assertEquals("等待的哥接单", text(waiting, R.id.title));
		Store.Order o = centreOrder();
		assertEquals("c", o.type);
		assertEquals(4, o.requestDriverId);
		assertEquals(app().getCurAddressInfo().getName(), o.startAddr);

		// Driver 4 accepts: the waiting screen shows the driver, then finishes with
		// "driverResponse", and the app keeps the order id as a decimal string.
		backend("/stub/driver/accept?orderId=" + o.id + "&driverId=4");
		await("driver shown", () -> waiting.findViewById(R.id.driverResponseLayout).getVisibility() == View.VISIBLE);
		assertEquals("刘洋", text(waiting, R.id.driverNameText));
		assertEquals("粤B45678", text(waiting, R.id.carNumText));
		assertEquals("已接单，正在来接你！", text(waiting, R.id.comingHint));
		await("back home", waiting::isFinishing);
		assertEquals("driverResponse", shadowOf(waiting).getResultIntent().getStringExtra("returnResult"));
		assertEquals(4, o.driverId);
		assertEquals(o.id + "", app().getLastOrderId());
	}

	@Test
	public void j33OrderEventsOnTheHomeScreen() throws Exception {
		home();
		// An order with no car number and type "00".
		Store.Order o = centreOrder("", "00");
		backend("/stub/driver/accept?orderId=" + o.id + "&driverId=5");
		await("driver on the order", () -> app().getCurTaxiOrder().getDriver() != null);
		assertEquals("陈静", app().getCurTaxiOrder().getDriver().getDriverName());

		// Finishing with fare 35.5 starts both the cashier with that price and the finished-order
		// screen, which shows it unpaid.
		backend("/stub/driver/finish?orderId=" + o.id + "&fare=35.5");
		Intent pay = started(WallectPayWayActivity.class);
		assertEquals("35.5", pay.getStringExtra("payPrice"));
		assertEquals(o.id + "", pay.getStringExtra("orderId"));
		Intent done = started(StatusFinishOrder.class);
		StatusFinishOrder finished = open(StatusFinishOrder.class, done);
		await("order shown", () -> text(finished, R.id.priceTxt).equals("35.5元"));
		assertEquals("陈静", text(finished, R.id.driverNameTxt));
		assertEquals("未付款", text(finished, R.id.statusTv));
		assertEquals(Store.FINISHED, o.status);
	}

	/** A named car that is busy answers no driver; calling again once it is free waits; cancelling ends the order. */
	@Test
	public void busyFavouriteRetryAndCancel() throws Exception {
		// 陈静 drives another passenger (周先生)
		String other = backend("/taxi_passenger/newOrder.faces?phoneNum=13800138003&password=" + Store.md5Upper("654321")
				+ "&type=c&carTypeId=10&startAddr=" + q("福田站") + "&startLati=22.5415&startLongti=114.0669")
				.substring(3);
		backend("/stub/driver/accept?orderId=" + other + "&driverId=5");
		// A type "02" order names the busy driver's car, so no driver answers and the store
		// cancels it.
		Store.Order busy = centreOrder("粤B56789", "02");
		AppointCallOrderActivity waiting = open(AppointCallOrderActivity.class, new Intent());
		await("no driver", () -> waiting.findViewById(R.id.noDriverResponseLayout).getVisibility() == View.VISIBLE);
		assertEquals(Store.CANCEL, busy.status);

		// Freeing the driver means the retry adds exactly one order, found at index before.
		backend("/stub/driver/cancel?orderId=" + other);
		int before = store().orders.size();
		click(waiting, R.id.retryOrderLayout);
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.waitLayout).getVisibility());
		await("called again", () -> store().orders.size() == before + 1);
		Store.Order again = store().orders.get(before);
		// The operation id is the order id as eight uppercase hex digits, e.g. id 26 gives
		// "0000001A".
		await("centre's answer", () -> String.format("%08X", again.id).equals(app().getCurTaxiOrder().getOperationId()));
		assertEquals(5, again.requestDriverId);
		assertEquals(Store.UNFINISHED, again.status);

		click(waiting, R.id.cancelPointCarLayout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the negative button carries out the cancel; afterwards the screen
		// finishes with "cancel".
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await("cancelled", () -> waiting.isFinishing() && again.status == Store.CANCEL);
		assertEquals("cancel", shadowOf(waiting).getResultIntent().getStringExtra("returnResult"));
	}

	/** Ordering a favourite needs a boarding point; removing one that is gone already (a second tap) is refused. */
	@Test
	public void favouriteRefusals() throws Exception {
		ActivityCollectList list = open(ActivityCollectList.class, new Intent());
		await("favourites", () -> names(list).size() == 3);
		// The list was opened without a location, so reserving is refused with a toast, nothing is
		// ordered and the list stays open.
		row(list, 0).findViewById(R.id.reserveDriverLayout).performClick();
		assertEquals("当前无位置信息，请先定位。", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		assertTrue(store().orders.isEmpty());

		View stale = row(list, 1);
		// The same stale row is removed twice: the first succeeds and the second is refused,
		// leaving ids 4 and 7.
		for (String toast : new String[] { "取消成功！", "取消失败，请稍候再试！" }) {
			stale.findViewById(R.id.cancelCollectLayout).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			awaitToast(toast);
		}
		assertEquals(Arrays.asList(4, 7), new ArrayList<Integer>(store().favourites.get(1)));
		await("list shown again", () -> names(list).equals(Arrays.asList("刘洋", "孙杰")));
	}

	@Test
	public void orderEventsInTheBackground() throws Exception {
		ActivityController<HomeActivity> home = homeScreen();
		Store.Order first = centreOrder("", "00");
		// While in the background, events become notifications, numbered 3 to 6 in this test,
		// instead of screens.
		app().setBackground(true);
		backend("/stub/driver/accept?orderId=" + first.id + "&driverId=4");
		Intent accepted = notified(3);
		assertEquals(StatusNoFinishOrder.class.getName(), accepted.getComponent().getClassName());
		StatusNoFinishOrder unfinished = open(StatusNoFinishOrder.class, accepted);
		await("order shown", () -> text(unfinished, R.id.tv_car_code).equals("粤B45678"));
		assertEquals("13900000004", text(unfinished, R.id.tv_driver_tel));

		backend("/stub/driver/cancel?orderId=" + first.id);
		assertEquals(HomeActivity.class.getName(), notified(4).getComponent().getClassName());
		// The cancelled order's id is kept until the home screen resumes in the foreground, starts
		// the cancel screen and clears it.
		assertEquals(first.id + "", app().getCancelOrderId());
		app().setBackground(false);
		home.pause().resume();
		started(DriverCancelOrderActivity.class);
		assertNull(app().getCancelOrderId());

		Store.Order second = centreOrder("", "00");
		app().setBackground(true);
		backend("/stub/driver/accept?orderId=" + second.id + "&driverId=5");
		backend("/stub/driver/finish?orderId=" + second.id + "&fare=42");
		Intent finished = notified(6);
		assertEquals(StatusFinishOrder.class.getName(), finished.getComponent().getClassName());
		assertEquals(second.id + "", finished.getStringExtra("orderId"));
		assertEquals(HomeActivity.class.getName(), notified(5).getComponent().getClassName());
		app().setBackground(false);
		home.pause().resume();
		// Back in the foreground, the home screen opens the cashier for fare 42 ("42.0") and
		// clears the pending pay order.
		Intent pay = started(WallectPayWayActivity.class);
		assertEquals("42.0", pay.getStringExtra("payPrice"));
		assertEquals(second.id + "", pay.getStringExtra("orderId"));
		assertNull(app().getPayOrder());
	}

	// ---- helpers

	/** Places an order as ActivityCollectList does (a car number for "02") and waits for the centre's answer. */
	static Store.Order centreOrder(String carNum, String type) {
		// The current order is cleared, then the one read back is filled with a fixed boarding
		// point, the car number and the type.
		app().setCurTaxiOrder(null);
		TaxiOrder t = app().getCurTaxiOrder();
		t.setStartAddr("深圳市民中心");
		t.setStartLat("22.5431");
		t.setStartLng("114.0579");
		t.setCarNum(carNum);
		// Sent straight over the service's socket as ActivityCollectList sends it; the upload must
		// report success.
		assertTrue(RenrenSocket.uploadOrder(ServiceBdLocation.getSocketThreadManager().getSocket(), t, app().getCurPassenger(), type, app()));
		return centreOrder();
	}

	/** The current order as the centre keeps it, once its answer gave the operation id. */
	static Store.Order centreOrder() {
		// The operation id only appears once the centre answers.
		await("centre's answer", () -> app().getCurTaxiOrder().getOperationId() != null);
		// Read as base 16: "0000001A" gives order 26.
		return store().order(Integer.parseInt(app().getCurTaxiOrder().getOperationId(), 16));
	}

	static View row(ActivityCollectList list, int i) {
		// The list's row view at index i.
		return row((ListView) list.findViewById(R.id.listView), i);
	}

	static List<String> names(ActivityCollectList list) {
		ListView lv = (ListView) list.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The nickname text of every row, in list order.
			names.add(text(row(list, i), R.id.nicknameText));
		}
		return names;
	}
}
