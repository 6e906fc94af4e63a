/*
 * Runs a taxi trip through the passenger screens: waiting for a driver, riding, paying, rating and
 * viewing the finished order. Before each test the passenger is logged in and located. Orders are
 * placed by calling the backend's newOrder request directly and copying the order into MyApp, as
 * the confirm screen would. Backend /stub/driver paths take the driver's side: accepting,
 * finishing or cancelling. Tests then check both what the screens show and the fields of the
 * Store's order and passenger records. The helpers build signed request paths, look up the order
 * detail and wait for started screens.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evdevik.android.taxi.passenger.activity.DriverCancelOrderActivity;
import com.evdevik.android.taxi.passenger.activity.EvaluationAddActivity;
import com.evdevik.android.taxi.passenger.activity.NoGetOnReasonActivity;
import com.evdevik.android.taxi.passenger.activity.OrderDetailActivity;
import com.evdevik.android.taxi.passenger.activity.OrderGetOnActivity;
import com.evdevik.android.taxi.passenger.activity.OrderUpdatePriceActivity;
import com.evdevik.android.taxi.passenger.activity.OrderWaitingActivity;
import com.evdevik.android.taxi.passenger.activity.ShowHtml;
import com.evdevik.android.taxi.passenger.activity.WallectPayWayActivity;
import com.evdevik.android.taxi.passenger.activity.feedBackActivity;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J25 waiting for a driver, J26 the trip, J27 paying and rating, J28 the order's detail. */
public class TripTest extends AppTest {

	/**
	 * 林小姐 (PHONE) has a balance of 50, coupon money 30, 120 points. The trip goes from 福田站 to 华强北步行街;
	 * drivers 1 (张伟, 粤B12345) and 7 (孙杰) drive 舒适型 (car type 1) nearby.
	 */
	static final String[] TRIP = { "福田站", "22.541532", "114.066959", "华强北步行街", "22.547814", "114.096613" };

	/**
	 * Every test starts logged in and located; the request paths below are signed with the same
	 * phone.
	 */
	@Before
	public void loggedInAndLocated() throws Exception {
		logIn(PHONE);
		locate();
	}

	@Test
	public void j25WaitForADriver() throws Exception {
		Store.Order o = placeOrder();
		// No intent is given: the waiting screen reads the order placeOrder left in MyApp.
		OrderWaitingActivity waiting = open(OrderWaitingActivity.class, null);
		assertEquals("35.00元", text(waiting, R.id.priceTv));
		assertEquals("0元", text(waiting, R.id.tipTv));
		await("both drivers told", () -> "2".equals(text(waiting, R.id.pushDriverCount)));
		// Both nearby drivers of car type 1 are notified, in the order 1 then 7.
		assertEquals(Arrays.asList(1, 7), new ArrayList<Integer>(o.pushedTo));

		// a tip of 10
		click(waiting, R.id.tips_tv);
		click(waiting, R.id.tips_10);
		await("tip", () -> "10.00元".equals(text(waiting, R.id.tipTv)));
		// The tip is kept apart from the price, so the price label stays at 35.00元.
		assertEquals(10, o.tip, 0);
		assertEquals("35.00元", text(waiting, R.id.priceTv));

		// raise the price: first below the estimate, then 45 with the tip left as it was
		click(waiting, R.id.updatePriceLayout);
		IntentForResult raise = forResult(waiting, OrderUpdatePriceActivity.class, 1071);
		OrderUpdatePriceActivity price = open(OrderUpdatePriceActivity.class, raise.intent);
		// The raise screen fills its other-price box with the current tip of 10.
		assertEquals("10", text(price, R.id.otherPriceEdit));
		type(price, R.id.priceEdit, "30");
		click(price, R.id.updateLayout);
		// 30 is below the estimate of 35, so it is refused without a request.
		assertEquals("费用必须大于默认费用35.00元", ShadowToast.getTextOfLatestToast());
		click(price, R.id.price3Btn); // 3 picked, then the box chosen again: the box's tip stays
		// Focus goes back to the box after the 3 button; the tip check below shows the box's 10
		// wins over the button.
		price.findViewById(R.id.otherPriceEdit).requestFocus();
		type(price, R.id.priceEdit, "45");
		click(price, R.id.updateLayout);
		await("price raised", price::isFinishing);
		// The price becomes 45 and the tip stays 10.
		assertEquals(45, o.price, 0);
		assertEquals(10, o.tip, 0);
		// Handing the result back makes the waiting screen show the new price.
		shadowOf(waiting).receiveResult(raise.intent, shadowOf(price).getResultCode(), null);
		assertEquals("45.00元", text(waiting, R.id.priceTv));

		// driver 7 takes it: the poll finds the driver and the trip screen opens
		backend("/stub/driver/accept?orderId=" + o.id + "&driverId=7");
		// The screen finds the accepting driver by polling, so up to 15 s are allowed before the
		// trip screen must have started.
		Intent getOn = started(waiting, OrderGetOnActivity.class, 15000);
		// The taken order travels to the trip screen as the serializable "taxiOrder" extra, with
		// its driver filled in.
		TaxiOrder taken = (TaxiOrder) getOn.getSerializableExtra("taxiOrder");
		assertEquals(String.valueOf(o.id), taken.getOrderId());
		assertEquals("孙杰", taken.getDriver().getDriverName());
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void j26Trip() throws Exception {
		Store.Order o = placeOrder();
		backend("/stub/driver/accept?orderId=" + o.id + "&driverId=1");
		// The trip screen gets the same order detail the waiting screen would hand on.
		OrderGetOnActivity trip = open(OrderGetOnActivity.class, new Intent().putExtra("taxiOrder", detail(o)));
		assertEquals("等待接驾", text(trip, R.id.title));
		assertEquals("张师傅", text(trip, R.id.driverNameTv));
		// The plate is shown with its middle characters masked, followed by the driver's order
		// count.
		assertEquals("粤B**345  120单", text(trip, R.id.carCodeTv));
		// The distance view is filled in once the driver's position is known, so it is awaited.
		await("driver's distance", () -> trip.findViewById(R.id.distanct) != null);
		assertEquals("1.4", text(trip, R.id.distanct));
		assertTrue(text(trip, R.id.useTime).endsWith("分钟"));

		// on board
		click(trip, R.id.getOnLayout);
		// Boarding has to be confirmed in a dialog before the Store marks the order on board.
		clickIn(ShadowDialog.getLatestDialog(), R.id.submitLayout);
		await("on board", () -> trip.findViewById(R.id.getOnLayout).getVisibility() == View.GONE);
		assertEquals(Store.GETON, o.status);

		// the poll (15 s after the screen opens, then every 5 s) shows the trip under way, then the fare due once the driver ends it
		await("under way", () -> "行驶中".equals(text(trip, R.id.title)), 30000);
		assertEquals("0.0", text(trip, R.id.distanctTv));
		assertEquals(12, Double.parseDouble(text(trip, R.id.priceTv)), 1);
		backend("/stub/driver/finish?orderId=" + o.id + "&fare=38");
		// Once the driver finishes with a fare of 38, the trip screen opens the order detail by id
		// and closes itself.
		Intent detail = started(trip, OrderDetailActivity.class, 10000);
		assertEquals(String.valueOf(o.id), detail.getStringExtra("orderId"));
		assertTrue(trip.isFinishing());
		OrderDetailActivity due = open(OrderDetailActivity.class, detail);
		// The fare shows 38.0 because this order has no tip.
		await("fare due", () -> "38.0".equals(text(due, R.id.freTv)));
		assertEquals(View.VISIBLE, due.findViewById(R.id.bottomPayLayout).getVisibility());
		assertEquals("未付款", text(due, R.id.statusBtn));
	}

	@Test
	public void j27PayFromTheBalanceAndRate() throws Exception {
		Store.Order o = finishedTrip(38);
		// Points are read before paying so the gain can be checked: one point per unit paid, 40
		// here.
		int points = me().credits;
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderId", o.id + ""));
		// The due amount is the fare plus the tip from finishedTrip: 38 + 2 = 40.0.
		await("fare due", () -> "40.0".equals(text(detail, R.id.freTv)));
		click(detail, R.id.paySubmitLayout);
		IntentForResult payIntent = forResult(detail, WallectPayWayActivity.class, 910);
		WallectPayWayActivity pay = open(WallectPayWayActivity.class, payIntent.intent);
		assertEquals("40.0", text(pay, R.id.payPriceText));
		await("balance", () -> "余额：50".equals(text(pay, R.id.walletMoneyText)));

		// Alipay's stand-in leaves it unpaid
		click(pay, R.id.alipayLayout);
		click(pay, R.id.nextBtn);
		awaitToast("用户中途取消支付");
		// A payment that is broken off leaves the order with no pay time.
		assertEquals(0, o.payTime);

		click(pay, R.id.walletPayLayout);
		click(pay, R.id.nextBtn);
		await("paid", pay::isFinishing);
		// Paying from the wallet takes 50 - 40 = 10 off the balance and records pay type "M",
		// shown below as the wallet.
		assertEquals(10, me().balance, 0);
		assertEquals("M", o.payType);
		assertEquals(40, o.payPrice, 0);
		assertEquals(points + 40, me().credits);

		// then the rating
		back(pay, detail, payIntent);
		IntentForResult rateIntent = forResult(detail, EvaluationAddActivity.class, 40111);
		EvaluationAddActivity rate = open(EvaluationAddActivity.class, rateIntent.intent);
		click(rate, R.id.star4);
		click(rate, R.id.submitBtn);
		await("rated", rate::isFinishing);
		assertEquals(4, o.commentRank);
		shadowOf(detail).receiveResult(rateIntent.intent, shadowOf(rate).getResultCode(), null);
		await("shown", () -> "已评，4星".equals(text(detail, R.id.evaluationText)));
		assertEquals("钱包", text(detail, R.id.tvPayType));
		assertEquals("40.0", text(detail, R.id.tvPayPrice));
		// A paid and rated order no longer shows the pay bar.
		assertEquals(View.GONE, detail.findViewById(R.id.bottomPayLayout).getVisibility());
	}

	@Test
	public void j28OrderDetail() throws Exception {
		Store.Order o = finishedTrip(38);
		// The order is paid in cash through the backend before the screen opens, so the detail
		// shows it finished and paid in cash.
		backend(path("/taxi_passenger/order_pay.faces", "orderId", o.id + "", "payModel", "taxi_price", "payType", "C",
				"payPrice", "40"));
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderId", o.id + ""));
		await("detail", () -> "张师傅".equals(text(detail, R.id.nameText)));
		assertEquals("粤B**345", text(detail, R.id.carNumText));
		assertEquals("专车", text(detail, R.id.typeBtn));
		assertEquals("已完成", text(detail, R.id.statusBtn));
		assertEquals("华强北步行街", text(detail, R.id.endAddrText));
		assertEquals("现金", text(detail, R.id.tvPayType));
		// the track from the boarding point to the destination fills the map
		LatLng middle = ((MapView) detail.findViewById(R.id.bmapsView)).getMap().getMapStatus().target;
		// The map is centred on the midpoint of the start and end points, within 0.001 degrees.
		assertEquals((22.541532 + 22.547814) / 2, middle.latitude, 0.001);
		assertEquals((114.066959 + 114.096613) / 2, middle.longitude, 0.001);

		// the fee page
		click(detail, R.id.showPriceTv);
		Intent page = started(detail, ShowHtml.class, 1000);
		String url = page.getStringExtra("url");
		// Only the part of the fee page's URL from "/app/" is asked of the backend; the page lists
		// the 40.0 total.
		assertTrue(backend(url.substring(url.indexOf("/app/"))).contains("<td>合计</td><td>40.0元</td>"));

		// sharing gives 5% of what was paid back as coupon money, once
		click(detail, R.id.shareLayout);
		// Sharing starts a chooser for result with request code 916; its target is not checked.
		IntentForResult chooser = forResult(detail, null, 916);
		ShadowToast.reset();
		shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		await("shared", () -> o.shareTime != null);
		// Coupon money goes from 30 to 30 + 5% of 40 = 32.
		assertEquals(32, me().coupon, 0.001);
		settle(300);
		// Toasts were reset before the share result, so null means the share showed no message.
		assertNull(ShadowToast.getTextOfLatestToast());

		// call the driver
		click(detail, R.id.callLayout);
		AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the call dialog dials the driver's phone.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = started(detail, null, 1000);
		assertEquals("tel:13900000001", dial.getDataString());

		// a cancelled order: complain instead of calling
		Store.Order second = placeOrder();
		backend("/stub/driver/accept?orderId=" + second.id + "&driverId=7");
		backend(path("/taxi_passenger/cancel_order.faces", "orderId", second.id + "", "reason", "其他原因"));
		OrderDetailActivity gone = open(OrderDetailActivity.class, new Intent().putExtra("orderId", second.id + ""));
		// The order was accepted and then cancelled through the backend, so its detail shows it
		// cancelled.
		await("cancelled detail", () -> "已取消".equals(text(gone, R.id.statusBtn)));
		click(gone, R.id.callLayout);
		// For a cancelled order the call button's dialog leads to the complaint screen instead of
		// dialling.
		clickIn(ShadowDialog.getLatestDialog(), R.id.submitLayout);
		Intent complain = started(gone, feedBackActivity.class, 1000);
		feedBackActivity feedback = open(feedBackActivity.class, complain);
		type(feedback, R.id.mEditText1, "司机取消订单前让我等了很久");
		click(feedback, R.id.submitLayout);
		await("complaint sent", feedback::isFinishing);
		// The newest feedback record holds the complaint's order id and text.
		Store.Feedback f = last(store().feedbacks);
		assertEquals(second.id, f.orderId);
		assertEquals("司机取消订单前让我等了很久", f.content);
	}

	@Test
	public void waitingOrderCanBeCancelledButNotChangedOnceTaken() throws Exception {
		Store.Order o = placeOrder();
		OrderWaitingActivity waiting = open(OrderWaitingActivity.class, null);
		await("drivers told", () -> "2".equals(text(waiting, R.id.pushDriverCount)));
		// a raise given up keeps the order waiting
		click(waiting, R.id.updatePriceLayout);
		IntentForResult raise = forResult(waiting, OrderUpdatePriceActivity.class, 1071);
		// Giving up the raise with RESULT_CANCELED leaves the waiting screen open.
		shadowOf(waiting).receiveResult(raise.intent, Activity.RESULT_CANCELED, null);
		assertFalse(waiting.isFinishing());
		backend("/stub/driver/accept?orderId=" + o.id + "&driverId=1");
		click(waiting, R.id.tips_tv);
		click(waiting, R.id.tips_5);
		// Once a driver has taken the order, a tip change is refused and the tip stays 0.
		awaitToast("请求失败。");
		assertEquals(0, o.tip, 0);

		click(waiting, R.id.rightTv);
		clickIn(ShadowDialog.getLatestDialog(), R.id.submitLayout);
		await("cancelled", waiting::isFinishing);
		assertEquals(Store.CANCEL, o.status);
		// Cancelling frees the driver: the driver's order id goes back to 0.
		assertEquals(0, store().driver(1).orderId);
	}

	@Test
	public void tripCancelledWithAReasonOrByTheDriver() throws Exception {
		Store.Order first = placeOrder();
		backend("/stub/driver/accept?orderId=" + first.id + "&driverId=1");
		OrderGetOnActivity trip = open(OrderGetOnActivity.class, new Intent().putExtra("taxiOrder", detail(first)));
		click(trip, R.id.rightTv);
		// Cancelling on the trip screen asks for a reason first, with request code 911.
		IntentForResult why = forResult(trip, NoGetOnReasonActivity.class, 911);
		NoGetOnReasonActivity reason = open(NoGetOnReasonActivity.class, why.intent);
		click(reason, R.id.reason3Layout);
		click(reason, R.id.submitBtn);
		clickIn(ShadowDialog.getLatestDialog(), R.id.submitLayout);
		await("cancelled", reason::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reason).getResultCode());
		assertEquals(Store.CANCEL, first.status);
		// The third reason option is stored as the order's cancel reason.
		assertEquals("等太久了，取消打车", first.cancelReason);
		assertEquals(0, store().driver(1).orderId);
		shadowOf(trip).receiveResult(why.intent, Activity.RESULT_OK, null);
		// An OK result from the reason screen closes the trip screen.
		assertTrue(trip.isFinishing());

		// the driver of the next order gives it up; the IM service tells the open trip screen
		Store.Order second = placeOrder();
		backend("/stub/driver/accept?orderId=" + second.id + "&driverId=7");
		TaxiOrder taken = detail(second);
		OrderGetOnActivity next = open(OrderGetOnActivity.class, new Intent().putExtra("taxiOrder", taken));
		backend("/stub/driver/cancel?orderId=" + second.id);
		// The driver-cancel broadcast is sent by hand, carrying the order detail the backend now
		// returns.
		app().sendBroadcast(new Intent("receive_driver_cancel_order").putExtra("response_for_new_order",
				backend(orderDetailPath(second))));
		// The broadcast makes the trip screen open the driver-cancel notice with request code 18.
		IntentForResult notice = forResult(next, DriverCancelOrderActivity.class, 18);
		DriverCancelOrderActivity cancelled = open(DriverCancelOrderActivity.class, notice.intent);
		click(cancelled, R.id.iseeLayout);
		shadowOf(next).receiveResult(notice.intent, shadowOf(cancelled).getResultCode(), null);
		assertTrue(next.isFinishing());
		assertEquals(Store.DRIVER_CANCEL, second.status);
	}

	@Test
	public void paymentsRatingsAndCancelsAreRefusedWhenNotDue() throws Exception {
		// Fare 58 plus tip 2 makes 60, more than the balance of 50.
		Store.Order o = finishedTrip(58);
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderId", o.id + ""));
		await("fare due", () -> "60.0".equals(text(detail, R.id.freTv)));
		click(detail, R.id.paySubmitLayout);
		IntentForResult payIntent = forResult(detail, WallectPayWayActivity.class, 910);
		WallectPayWayActivity pay = open(WallectPayWayActivity.class, payIntent.intent);
		await("balance", () -> "余额：50".equals(text(pay, R.id.walletMoneyText)));
		// With no payment way picked, Next is refused for the short balance.
		click(pay, R.id.nextBtn);
		assertEquals("钱包余额不足，请使用其他支付。", ShadowToast.getTextOfLatestToast());

		// paid in cash; a second payment and a second rating are refused
		click(pay, R.id.cashLayout);
		click(pay, R.id.nextBtn);
		await("paid", pay::isFinishing);
		assertEquals("C", o.payType);
		// Paying in cash leaves the wallet balance at 50.
		assertEquals(50, me().balance, 0);
		WallectPayWayActivity again = open(WallectPayWayActivity.class, payIntent.intent);
		click(again, R.id.cashLayout);
		click(again, R.id.nextBtn);
		// The same order cannot be paid twice: the backend refuses the second payment.
		awaitToast("支付失败，请稍后再试。");
		EvaluationAddActivity rate = open(EvaluationAddActivity.class, new Intent().putExtra("orderId", o.id + ""));
		click(rate, R.id.submitBtn);
		await("rated", rate::isFinishing);
		// Submitting with no star picked records a rank of 1.
		assertEquals(1, o.commentRank);
		EvaluationAddActivity rateAgain = open(EvaluationAddActivity.class, new Intent().putExtra("orderId", o.id + ""));
		click(rateAgain, R.id.star5);
		click(rateAgain, R.id.submitBtn);
		awaitToast("请求失败。");
		// A second rating is refused and the first rank stays.
		assertEquals(1, o.commentRank);

		// a trip under way cannot be cancelled
		Store.Order next = placeOrder();
		backend("/stub/driver/accept?orderId=" + next.id + "&driverId=7");
		backend(path("/taxi_passenger/confirm_get_on.faces", "orderId", next.id + ""));
		NoGetOnReasonActivity reason = open(NoGetOnReasonActivity.class, new Intent().putExtra("orderId", next.id + ""));
		// Toasts are reset so the awaited refusal comes from this cancel.
		ShadowToast.reset();
		click(reason, R.id.submitBtn);
		clickIn(ShadowDialog.getLatestDialog(), R.id.submitLayout);
		awaitToast("请求失败。");
		// The order is already on board, so the cancel is refused and its status is unchanged.
		assertEquals(Store.GETON, next.status);
	}

	// ---- helpers

	static Store.Passenger me() {
		return store().passengerByPhone(PHONE);
	}

	/**
	 * A 专车 order of car type 1 estimated at 35, placed as the confirm screen's newOrder.faces
	 * places it, and left in MyApp as the confirm screen leaves it.
	 */
	static Store.Order placeOrder() throws Exception {
		// The backend answers "ok," followed by the new order's id.
		String answer = backend(path("/taxi_passenger/newOrder.faces", "type", "b", "carTypeId", "1", "price", "35",
				"startAddr", TRIP[0], "startLati", TRIP[1], "startLongti", TRIP[2],
				"endAddr", TRIP[3], "endLati", TRIP[4], "endLongti", TRIP[5]));
		assertTrue(answer, answer.startsWith("ok,"));
		// The order is copied into MyApp with the fields the waiting and trip screens read, price
		// and total both at the estimate of 35.
		TaxiOrder t = new TaxiOrder();
		t.setOrderId(answer.substring(3));
		t.setType("b");
		t.setCarTypeId("1");
		t.setStartAddr(TRIP[0]);
		t.setStartLat(TRIP[1]);
		t.setStartLng(TRIP[2]);
		t.setEndAddr(TRIP[3]);
		t.setEndLat(TRIP[4]);
		t.setEndLng(TRIP[5]);
		t.setPrice(35);
		t.setCountPrice(35);
		app().setCurTaxiOrder(t);
		// The Store's own record is returned, so later checks on its fields see what the backend
		// changed.
		return store().order(Integer.parseInt(t.getOrderId()));
	}

	/** An order with a tip of 2 that driver 1 took, drove and ended with the fare. */
	static Store.Order finishedTrip(double fare) throws Exception {
		Store.Order o = placeOrder();
		// The tip is set while the order is still waiting; it is added to the fare when payment is
		// due.
		backend(path("/taxi_passenger/updateOrderTip.faces", "orderId", o.id + "", "tip", "2"));
		backend("/stub/driver/accept?orderId=" + o.id + "&driverId=1");
		backend(path("/taxi_passenger/confirm_get_on.faces", "orderId", o.id + ""));
		backend("/stub/driver/finish?orderId=" + o.id + "&fare=" + fare);
		return o;
	}

	/** The order as orderDetail.faces gives it to the app (what the waiting screen hands on). */
	static TaxiOrder detail(Store.Order o) throws Exception {
		// Builds the app's order from the detail JSON.
		return new TaxiOrder(new JSONObject(backend(orderDetailPath(o))));
	}

	static String orderDetailPath(Store.Order o) throws Exception {
		return path("/taxi_passenger/orderDetail.faces", "orderId", o.id + "");
	}

	/** A request of the passenger: path?phoneNum&password&the given names and values. */
	static String path(String path, String... nameValues) throws Exception {
		// Starts from the passenger's signed path; names and values must come in pairs, since the
		// loop reads i + 1 for each name.
		StringBuilder sb = new StringBuilder(auth(path, PHONE));
		for (int i = 0; i < nameValues.length; i += 2) {
			sb.append('&').append(nameValues[i]).append('=').append(q(nameValues[i + 1]));
		}
		return sb.toString();
	}

	static void clickIn(Dialog dialog, int id) {
		assertNotNull(dialog);
		// The dialog must be showing, and performClick returns true only if the view had a click
		// listener.
		assertTrue(dialog.findViewById(id).performClick());
		// Lets work posted by the click run before the caller checks its effect.
		settle(0);
	}

	/** The activity the given one started (type null: any), within the time. */
	static Intent started(Activity from, Class<?> type, long millis) {
		// Peeks first so the wait does not consume the intent, then takes it, so the same start is
		// not found twice.
		assertTrue("nothing started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, millis));
		Intent i = shadowOf(from).getNextStartedActivity();
		if (type != null) {
			// With a null type any started activity is accepted, as for the chooser and the
			// dialer.
			assertEquals(type.getName(), i.getComponent().getClassName());
		}
		return i;
	}
}
