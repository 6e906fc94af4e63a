/*
 * Drives the passenger app's order-history, carpool and wedding-car screens under Robolectric
 * against the in-memory backend `Store`, plus direct backend calls that must be refused. Each test
 * seeds or reads `Store` rows, opens a screen with the inherited helpers, polls with `await` until
 * the asynchronous load has updated the views, and then asserts on view text, on the intents the
 * screen started, and on the store. Child screens started for a result are opened from the
 * recorded intent, driven, and then handed back with `back` so that the parent receives their
 * result. The helpers at the end build trips, count and read list rows, and replay touch gestures
 * on lists, wheels and pickers.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.evdevik.android.taxi.passenger.activity.MarriageActivity;
import com.evdevik.android.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmActivity;
import com.evdevik.android.taxi.passenger.activity.OrderDetailActivity;
import com.evdevik.android.taxi.passenger.activity.OrderGetOnActivity;
import com.evdevik.android.taxi.passenger.activity.OrderPinCheDetail;
import com.evdevik.android.taxi.passenger.activity.OrderPincheListActivity;
import com.evdevik.android.taxi.passenger.activity.SelectBrandDialogActivity;
import com.evdevik.android.taxi.passenger.activity.SelectCarModelDialogActivity;
import com.evdevik.android.taxi.passenger.activity.SelectColorDialogActivity;
import com.evdevik.android.taxi.passenger.activity.SelectPeopleCountDialogActivity;
import com.evdevik.android.taxi.passenger.activity.SelectTimeDialogActivity;
import com.evdevik.android.taxi.passenger.activity.SetEndPlaceActivity;
import com.evdevik.android.taxi.passenger.activity.SetStartPlaceActivity;
import com.evdevik.android.taxi.passenger.activity.WallectPayWayActivity;
import com.evdevik.android.taxi.passenger.activity.feedBackActivity;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;

import backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J29 order history, J30 carpools, J31 wedding cars. 林小姐: balance 50, coupon money 30, one seat on a carpool that has left. */
public class HistoryTest extends AppTest {

	@Test
	public void j29HistoryPagedRefreshedOpenedAndCalled() throws Exception {
		Store.Passenger p = logIn(PHONE);
		// nine trips paid days ago, then one cancelled, one under way, one paid an hour ago
		for (int i = 1; i <= 9; i++) {
			// Trip i is created 24*(20-i) hours ago and paid at that same time, so i=1 is 456 h
			// old and i=9 is 264 h old; all nine are finished with driver 4 and fare 30.
			trip(p, 24 * (20 - i), Store.FINISHED, 4, 24 * (20 - i));
		}
		// The cancelled trip has no driver and a paid time of 0, so `trip` leaves it unpaid.
		trip(p, 3, Store.CANCEL, 0, 0);
		trip(p, 2, Store.GETON, 2, 0);
		// This finished trip has driver 1 and was paid one hour ago, which makes it the newest of
		// the twelve trips seeded so far.
		trip(p, 1, Store.FINISHED, 1, 1);
		MyOrderHistoryListActivity history = open(MyOrderHistoryListActivity.class);
		ListView list = list(history);
		// Twelve trips exist, so the first page stops at ten rows; `rows` counts the wrapped
		// adapter and leaves out the header.
		await("first page", () -> rows(list) == 10);
		// Row 1 is the newest trip.
		View newest = row(list, 1);
		assertEquals("专车 已完成 张伟 粤B**345", text(newest, R.id.typeTxt) + " " + text(newest, R.id.statusTv) + " "
				+ text(newest, R.id.driverNameTxt) + " " + text(newest, R.id.carCodeTxt));
		assertEquals("已接到乘客", text(row(list, 2), R.id.statusTv));
		assertEquals("已取消", text(row(list, 3), R.id.statusTv));
		// scrolled: the cancelled trip drawn in the newest trip's row shows no driver
		View recycled = list.getAdapter().getView(3, row(list, 1), list);
		assertEquals(" ", text(recycled, R.id.driverNameTxt) + " " + text(recycled, R.id.carCodeTxt));

		// This page brings the two remaining trips, 10 + 2 = 12.
		history.onLoadMore(); // the list's own call when a scroll stops at its end
		await("second page", () -> rows(list) == 12);
		history.onLoadMore();
		// A third call has nothing left to fetch, so after the pause the count must still be 12.
		settle(500);
		assertEquals("no third page", 12, rows(list));

		// A trip created now becomes the newest, and the pull-to-refresh must restart from page
		// one: ten rows, with this unfinished trip in row 1.
		trip(p, 0, Store.UNFINISHED, 0, 0);
		pullDown(history.findViewById(R.id.listView));
		await("refreshed from the first page", () -> rows(list) == 10 && "未完成".equals(text(row(list, 1), R.id.statusTv)));

		// After the refresh, row 2 is the trip paid an hour ago (order 12) and row 3 is the trip
		// under way (order 11), as the asserted ids show. A finished trip opens the detail screen
		// for a result, while an order in progress opens the boarding screen with the whole order
		// serialized.
		shadowOf(list).performItemClick(2);
		IntentForResult detail = shadowOf(history).getNextStartedActivityForResult();
		assertEquals(OrderDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals("12", detail.intent.getStringExtra("orderId"));
		assertEquals(1015, detail.requestCode);
		shadowOf(list).performItemClick(3);
		Intent trip = shadowOf(history).getNextStartedActivity();
		assertEquals(OrderGetOnActivity.class.getName(), trip.getComponent().getClassName());
		assertEquals("11", ((TaxiOrder) trip.getSerializableExtra("taxiOrder")).getOrderId());

		// paid an hour ago: call the driver; paid days ago: feedback instead
		assertTrue(row(list, 2).findViewById(R.id.callLayout).performClick());
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("呼叫13900000001？", shadowOf(call).getMessage().toString());
		call.dismiss();
		// Row 5 is the newest of the nine trips paid days ago, since the unfinished, hour-old,
		// under-way and cancelled trips sit in rows 1 to 4.
		assertTrue(row(list, 5).findViewById(R.id.callLayout).performClick());
		AlertDialog late = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(late.getWindow().findViewById(R.id.submitLayout).performClick());
		assertEquals(feedBackActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j30CarpoolListJoinPayCancel() throws Exception {
		Store.Passenger p = logIn(PHONE);
		OrderPincheListActivity carpools = open(OrderPincheListActivity.class);
		ListView list = list(carpools);
		// Each row's text reads as driver, start, seats taken / seats, and price per person.
		await("open carpools", () -> rows(list) == 3);
		assertEquals("张伟 深圳北站 2/4 60.0元/人", rowText(list, 1));
		assertEquals("孙杰 福田口岸 0/4 45.0元/人", rowText(list, 2));
		// The joined filter leaves only the one carpool this passenger already sits in; the other
		// button brings all three back.
		click(carpools, R.id.joinListBtn);
		await("mine", () -> rows(list) == 1 && rowText(list, 1).startsWith("王强 深圳湾公园"));
		click(carpools, R.id.pincheListBtn);
		await("all again", () -> rows(list) == 3);

		OrderPinCheDetail detail = openCarpool(carpools, list, 2);
		// The second carpool costs 45.0 per person and offers a 5.0 reduction, which is taken from
		// the coupon money.
		assertEquals("加入(可减免5.0元)", text(detail, R.id.joinBtn));
		assertEquals("拼车人数：1人，45.0元", text(detail, R.id.peopleCountBtn));
		// two seats cost more than the wallet holds
		seats(detail, 1);
		assertEquals("拼车人数：2人，90.0元", text(detail, R.id.peopleCountBtn));
		click(detail, R.id.joinBtn);
		WallectPayWayActivity cashier = open(WallectPayWayActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
		await("balance", () -> text(cashier, R.id.walletMoneyText).contains("50"));
		// The cashier asks 90.0 − 5.0 = 85.0, which is more than the wallet's 50, so the next
		// button only shows the shortfall toast.
		assertEquals("85.0", text(cashier, R.id.payPriceText));
		click(cashier, R.id.nextBtn);
		assertEquals("钱包余额不足，请使用其他支付。", ShadowToast.getTextOfLatestToast());
		seats(detail, 0);
		assertEquals("拼车人数：1人，45.0元", text(detail, R.id.peopleCountBtn));
		click(detail, R.id.joinBtn);
		IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
		WallectPayWayActivity cashier1 = open(WallectPayWayActivity.class, pay.intent);
		await("balance", () -> text(cashier1, R.id.walletMoneyText).contains("50"));
		// One seat costs 45.0 − 5.0 = 40.0, which fits in the balance of 50.
		assertEquals("40.0", text(cashier1, R.id.payPriceText));
		click(cashier1, R.id.nextBtn);
		await("paid", cashier1::isFinishing);
		// Hands the cashier's result back to the detail screen under the request it was started
		// with, so the detail can reload as joined.
		back(cashier1, detail, pay);
		await("joined", () -> "你已经加入。".equals(text(detail, R.id.joinBtn)));
		assertEquals("取消拼车（可退款40.0元）", text(detail, R.id.cancelBtn));
		// The balance is 50 − 40 = 10, and the coupon money is 30 − 5 = 25.
		assertEquals(10, p.balance, 0.001);
		assertEquals(25, p.coupon, 0.001);
		// The list learns of the change only through the detail's result, and after reloading it
		// shows one of four seats taken.
		backToList(carpools, detail);
		await("list refreshed", () -> rows(list) == 3 && rowText(list, 2).contains(" 1/4 "));

		OrderPinCheDetail again = openCarpool(carpools, list, 2);
		// Cancelling needs a confirmation; the dialog's submit layout sends the cancel request.
		click(again, R.id.cancelBtn);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.submitLayout).performClick());
		await("cancelled", again::isFinishing);
		backToList(carpools, again);
		await("list refreshed", () -> rows(list) == 3 && rowText(list, 2).contains(" 0/4 "));
		// The 40.0 paid goes back to the wallet, which returns to 50; the seat record is marked
		// with status C and keeps the refunded amount.
		assertEquals(50, p.balance, 0.001);
		Store.PincheSeat seat = last(store().pincheSeats);
		assertEquals("C " + 40.0, seat.status + " " + seat.refundPrice);
	}

	@Test
	public void j31WeddingCarsUnpaidThenPaid() throws Exception {
		// `sysInfo` must run before the wedding screen opens, because the bargain money below is
		// computed from the loaded price.
		logIn(PHONE);
		sysInfo(); // the wedding-car price
		home();
		// The confirm screen is opened as a reservation; its wedding-car button starts
		// `MarriageActivity`.
		OrderComfirmActivity confirm = open(OrderComfirmActivity.class, new Intent().putExtra("reserve", true));
		click(confirm, R.id.hcBtn);
		MarriageActivity wedding = next(confirm, MarriageActivity.class);
		// The pickers read the brand and company arrays that the app caches, so the test waits
		// until both have loaded.
		await("catalogue", () -> app().getBrandArray() != null && app().getMarriageCompanyArray() != null);

		// The date wheel is moved one step; only a non-empty time text is checked.
		pick(wedding, R.id.timeLayout, SelectTimeDialogActivity.class, R.id.wheel_view_date, 1);
		assertTrue(text(wedding, R.id.timeTxt).length() > 0);
		click(wedding, R.id.startLayout);
		IntentForResult start = shadowOf(wedding).getNextStartedActivityForResult();
		SetStartPlaceActivity startPlace = open(SetStartPlaceActivity.class, start.intent);
		// Choosing the current address finishes the start picker, and `back` delivers its result
		// to the wedding screen.
		click(startPlace, R.id.currentAddressLinearLayout);
		back(startPlace, wedding, start);
		String startName = app().getCurAddressInfo().getName(); // the current place, named by the picker's nearest place
		assertEquals(startName, text(wedding, R.id.startTxt));
		click(wedding, R.id.endLayout);
		IntentForResult end = shadowOf(wedding).getNextStartedActivityForResult();
		SetEndPlaceActivity endPlace = open(SetEndPlaceActivity.class, end.intent);
		// The keyword search yields exactly one suggestion, and choosing it finishes the end-place
		// picker.
		type(endPlace, R.id.keywordEdit, "图书馆");
		ListView suggestions = (ListView) endPlace.findViewById(R.id.listView);
		await("suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);
		shadowOf(suggestions).performItemClick(0);
		await("place chosen", endPlace::isFinishing);
		back(endPlace, wedding, end);
		assertEquals("深圳图书馆", text(wedding, R.id.endTxt));

		// Each pick moves a wheel some steps below its first item; the chosen brand, model and
		// colour are stored as ids 2, 4 and 8, as the final assertion shows.
		pick(wedding, R.id.brandLayout, SelectBrandDialogActivity.class, R.id.wheel_view_sex, 1);
		assertEquals("宝马", text(wedding, R.id.brandTxt));
		pick(wedding, R.id.carModelLayout, SelectCarModelDialogActivity.class, R.id.wheel_view_sex, 1);
		assertEquals("5系", text(wedding, R.id.carModelTxt));
		pick(wedding, R.id.colorLayout, SelectColorDialogActivity.class, R.id.wheel_view_sex, 7);
		assertEquals("黑色", text(wedding, R.id.colorTxt));
		click(wedding, R.id.payLayout);
		// Paying without a quantity only shows the required-field toast.
		assertEquals("数量必须填写!", ShadowToast.getTextOfLatestToast());
		type(wedding, R.id.editNum, "2");
		// With a quantity of 2, the displayed bargain money is 400.
		assertEquals("400", text(wedding, R.id.bargainMoneyTxt));

		click(wedding, R.id.payLayout);
		// While `PayTask.paidForTests` is unset, the payment reports a cancellation and no order
		// is saved.
		awaitToast("用户中途取消支付");
		assertTrue(store().marriageOrders.isEmpty());

		// The static flag makes the payment succeed; the booking is then stored and the screen
		// finishes.
		PayTask.paidForTests = true;
		click(wedding, R.id.payLayout);
		await("booked", wedding::isFinishing);
		assertEquals(1, store().marriageOrders.size());
		Store.MarriageOrder o = store().marriageOrders.get(0);
		// The company id is 0, and the start address is the current place's name read earlier.
		assertEquals("2 4 8 2 400.0 0 " + startName + " 深圳图书馆", o.brandId + " " + o.carModelId + " " + o.colorId + " " + o.num + " "
				+ o.bargainMoney + " " + o.companyId + " " + o.startAddr + " " + o.endAddr);
	}

	@Test
	public void historyEmptyOrRefused() throws Exception {
		// This passenger has no orders, so the list shows its empty layout.
		Store.Passenger p = logIn("13800138005");
		MyOrderHistoryListActivity history = open(MyOrderHistoryListActivity.class);
		await("nothing to show", () -> history.findViewById(R.id.nonContentLayout).getVisibility() == View.VISIBLE);
		// The backend answers no_data when a history exists for nobody, and login_error when the
		// password is wrong.
		assertEquals("no_data", backend(auth("/taxi_passenger/history_orders.faces", p.phoneNum)));
		assertEquals("login_error", backend("/taxi_passenger/history_orders.faces?phoneNum=" + p.phoneNum + "&password=x"));
	}

	@Test
	public void carpoolRefusals() throws Exception {
		logIn(PHONE);
		// An unknown carpool id makes the detail screen toast and finish straight away.
		OrderPinCheDetail unknown = open(OrderPinCheDetail.class, new Intent().putExtra("orderPinCheId", "99"));
		await("no such carpool", unknown::isFinishing);
		assertEquals("没有该订单。", ShadowToast.getTextOfLatestToast());

		Store.Passenger p = store().passengerByPhone(PHONE);
		// Base query for paying a carpool seat with pay type C; each call below adds the order,
		// the seat count and the price.
		String pay = auth("/taxi_passenger/order_pay.faces", PHONE) + "&orderType=p&payModel=order_pinche_price&payType=C";
		// Carpool 1 has two seats left, so a request for three is refused.
		assertEquals("seats left: 2", "error", backend(pay + "&orderId=1&curPeopleCount=3&payPrice=180"));
		assertEquals("wrong price", "error", backend(pay + "&orderId=3&curPeopleCount=1&payPrice=10"));
		// The right price for carpool 3 is accepted once; a second join by the same passenger is
		// refused.
		assertEquals("ok", backend(pay + "&orderId=3&curPeopleCount=1&payPrice=55"));
		assertEquals("joins once", "error", backend(pay + "&orderId=3&curPeopleCount=1&payPrice=55"));
		assertEquals("has left", "error", backend(pay + "&orderId=4&curPeopleCount=1&payPrice=80"));
		String cancel = auth("/taxi_passenger/cancelPinche.faces", PHONE) + "&orderPinchePassengerId=";
		// The seat just bought with pay type C is the last seat record, and cancelling it is
		// refused.
		int cash = last(store().pincheSeats).id;
		assertEquals("paid in cash", "error", backend(cancel + cash));
		assertEquals("carpool has left", "error", backend(cancel + 2));
		assertEquals("another's seats", "error", backend(cancel + 1));
		// None of the refused calls, nor the accepted one, changes the wallet balance of 50.
		assertEquals(50, p.balance, 0.001);
		assertEquals("login_error", backend("/taxi_passenger/orderPinCheList.faces?phoneNum=" + PHONE + "&password=x&dataType=all"));
	}

	// ---- helpers

	/** An earlier order of the passenger, made hoursAgo, paid paidHoursAgo (0: unpaid) when finished. */
	static Store.Order trip(Store.Passenger p, long hoursAgo, int status, int driverId, long paidHoursAgo) {
		// `order` creates a store order for this passenger; the fields below fill it in.
		Store.Order o = order(p.id);
		o.carTypeId = 1;
		o.status = status;
		o.driverId = driverId;
		o.startAddr = "深圳北站";
		o.endAddr = "深圳湾公园";
		// hoursAgo is turned into milliseconds, 3 600 000 per hour, before now; for example 2
		// hours gives now − 7 200 000.
		o.createTime = System.currentTimeMillis() - hoursAgo * 3600000L;
		// Only finished trips carry a fare of 30; any other status has 0.
		o.fare = status == Store.FINISHED ? 30 : 0;
		// A paid time of 0 leaves payTime, payType and payPrice unset, which marks the trip
		// unpaid. A paid trip is charged its fare, so a paid unfinished trip would show a price of
		// 0.
		if (paidHoursAgo > 0) {
			o.payTime = System.currentTimeMillis() - paidHoursAgo * 3600000L;
			o.payType = "M";
			o.payPrice = o.fare;
		}
		return o;
	}

	/** Rows of a list with a header, as its adapter has them. */
	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Before the first load the adapter is not yet wrapped with the header, or is null, and
		// both cases count as 0 rows, so `await` can poll safely.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : 0;
	}

	static String rowText(ListView list, int i) {
		View r = row(list, i);
		// Driver, start, seats and price are joined with single spaces, matching the strings the
		// carpool assertions compare against.
		return text(r, R.id.driverNameTxt) + " " + text(r, R.id.startTxt) + " " + text(r, R.id.peopleCountTv) + " "
				+ text(r, R.id.priceTxt);
	}

	/** Drags the list down from its top and lets go. */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down 5 px from the top, moves to 40 and then to 300, and lifts at 300: a
		// 295 px pull with the release where the last move ended.
		float[] ys = { 5, 40, 300, 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Events are spaced 50 ms apart from a shared down time at x = 50, and each one is
			// recycled after dispatch.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Taps a wheel `steps` items below its middle, as a finger would, and lets it settle. */
	static void tapWheel(View wheel, int steps) {
		// One step is a fifth of the wheel's height below its middle; for a 500 px wheel, steps 1
		// gives 250 + 100 = 350.
		float y = wheel.getHeight() / 2f + steps * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0);
		wheel.dispatchTouchEvent(down);
		wheel.dispatchTouchEvent(up);
		// The wait lets the wheel finish scrolling before the choice is read.
		settle(600);
	}

	/** Opens a picker from the row, taps its wheel `steps` below the middle, confirms, and hands the choice back. */
	void pick(Activity from, int row, Class<? extends Activity> picker, int wheel, int steps) {
		click(from, row);
		IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
		Activity dialog = open(picker, asked.intent);
		// The pause comes before the tap, because `tapWheel` places the tap from the wheel's
		// height.
		settle(100);
		tapWheel(dialog.findViewById(wheel), steps);
		click(dialog, R.id.confirm);
		// The dialog's result reaches `from` under the request it was started with.
		back(dialog, from, asked);
	}

	/** Picks the carpool's seat count: the wheel's first (one seat), `steps` below it. */
	void seats(OrderPinCheDetail detail, int steps) {
		// Step 0 keeps one seat, and each step adds one.
		pick(detail, R.id.peopleCountBtn, SelectPeopleCountDialogActivity.class, R.id.wheel_view_sex, steps);
	}

	/** Opens carpool row i and waits for its detail. */
	OrderPinCheDetail openCarpool(OrderPincheListActivity carpools, ListView list, int i) throws Exception {
		shadowOf(list).performItemClick(i);
		OrderPinCheDetail detail = next(carpools, OrderPinCheDetail.class);
		// A filled start text shows that the carpool has loaded.
		await("detail", () -> text(detail, R.id.startTxt).length() > 0);
		return detail;
	}

	/** Leaves the detail by its back button (if still open) and gives the list its result. */
	static void backToList(OrderPincheListActivity carpools, OrderPinCheDetail detail) {
		// After a cancel the detail has already finished itself, so the back button is clicked
		// only when the screen is still open.
		if (!detail.isFinishing()) {
			click(detail, R.id.backLayout);
		}
		Intent asked = new Intent(carpools, OrderPinCheDetail.class);
		// Whatever result code and data the detail set are delivered to the list.
		shadowOf(carpools).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}
}
