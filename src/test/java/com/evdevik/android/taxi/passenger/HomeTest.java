/*
 * Drives the home screen and the screens reached from it under Robolectric: map cars per tab,
 * marker info windows, the boarding-point picker, the advert, the service-closed notice,
 * membership, messages and the left menu. It also makes backend calls that must be refused. The
 * device position comes from a system property that `LocationClient` reads (the default is used
 * when it is unset), and `device` parses it in the same "lat,lng" form. `devicePosition` clears it
 * after each test, so a position set by one test cannot move the next. Payment goes through
 * `PayTask.paidForTests`, and picker results are handed back with `back` or faked with `pick`.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiTable;
import com.evdevik.android.taxi.passenger.activity.ActivityBusiness;
import com.evdevik.android.taxi.passenger.activity.ActivityCollectList;
import com.evdevik.android.taxi.passenger.activity.ActivityLogin;
import com.evdevik.android.taxi.passenger.activity.ActivityProvince;
import com.evdevik.android.taxi.passenger.activity.ApplyVipActivity;
import com.evdevik.android.taxi.passenger.activity.ClosePassengerMsg;
import com.evdevik.android.taxi.passenger.activity.MyCoupon;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.MBHome;
import com.evdevik.android.taxi.passenger.activity.MessageListActivity;
import com.evdevik.android.taxi.passenger.activity.MyAccountActivity;
import com.evdevik.android.taxi.passenger.activity.MyIntegralActivity;
import com.evdevik.android.taxi.passenger.activity.MyOptionLocationActivity;
import com.evdevik.android.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.evdevik.android.taxi.passenger.activity.MySettingActivity;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmActivity;
import com.evdevik.android.taxi.passenger.activity.RechargeActivity;
import com.evdevik.android.taxi.passenger.activity.SelectBusinessDepartment;
import com.evdevik.android.taxi.passenger.activity.SelectCity;
import com.evdevik.android.taxi.passenger.activity.ShareInviteActivity;
import com.evdevik.android.taxi.passenger.activity.ShowHtml;
import com.evdevik.android.taxi.passenger.activity.VipInfoActivity;
import com.evdevik.android.taxi.passenger.activity.WalletActivity;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import backend.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 home map, J11 advert, J12 service notice, J13 VIP, J14 messages, J15 the left menu. */
public class HomeTest extends AppTest {

	/** 林小姐 (PHONE) is not a member and has three unread messages; 周先生 (id 3) is a member who invited 吴女士 and 郑先生. */
	static final String VIP_PHONE = "13800138003";

	@After
	public void devicePosition() {
		// `cityNotServedNotice` sets this property, so clearing it restores the default position
		// for the next test.
		System.clearProperty(LocationClient.POSITION_PROPERTY);
	}

	@Test
	public void j10MapCarsPerTabMarkersAndBoardingPoint() throws Exception {
		logIn(PHONE);
		HomeActivity home = home();
		// The address shown is the first named place that `PoiTable` finds within radius 5000 of
		// the default position.
		assertEquals(nearestPlace(LocationClient.DEFAULT_POSITION), text(home, R.id.addressTv));
		// The express tab is selected first and shows all four seeded cars; the served-city toast
		// must not appear.
		awaitCars(home, "张伟", "李娜", "王强", "孙杰");
		assertFalse("the seeded city is served", ShadowToast.showedToast("当前城市尚未开通"));

		click(home, R.id.chuzhu_rb);
		awaitCars(home, "刘洋", "陈静");
		click(home, R.id.daijia_rb);
		awaitCars(home, "赵磊");
		// The pause lets the previous tab's load finish before switching, so a late result cannot
		// draw cars on the carpool tab.
		settle(300);
		click(home, R.id.pinche_rb);
		assertNull("no cars drawn for carpools", home.carMarkerList);

		// a car's info window, and the order it offers
		click(home, R.id.zc_rb);
		awaitCars(home, "张伟", "李娜", "王强", "孙杰");
		// The first driver in the app's list is the one whose marker is tapped; its info window
		// shows the name, two spaces, and the count of completed orders.
		Driver nearest = app().getCurDriverList().get(0);
		tap(home, home.carMarkerList.get(0).getPosition());
		MapView map = (MapView) home.findViewById(R.id.bmapsView);
		assertEquals(nearest.getDriverNameFirst() + "  " + nearest.getSucOrderCount() + "单", text(map, R.id.infoName));
		assertEquals("我要\n专车", text(map, R.id.infoOperate));
		// The window's first child is the order button; it starts the confirm screen with that
		// driver set on the current order.
		assertTrue(map.getChildAt(0).performClick());
		assertEquals(OrderComfirmActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(nearest.getDriverId(), app().getCurTaxiOrder().getDriver().getDriverId());

		// dragged away, then back with the locate button
		drag(map, 120, 80);
		assertEquals(View.VISIBLE, home.findViewById(R.id.locationLayout).getVisibility());
		LatLng moved = map.getMap().getMapStatus().target;
		assertTrue(Math.abs(moved.latitude - device().latitude) > 1e-5);
		click(home, R.id.locationLayout);
		settle(300);
		// The locate button recentres exactly on the device position and resets the address.
		assertEquals(device().latitude, map.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(nearestPlace(LocationClient.DEFAULT_POSITION), text(home, R.id.addressTv));

		// the boarding point chosen by hand: my position's window -> MyOptionLocationActivity
		tap(home, device());
		assertTrue(map.getChildAt(0).performClick());
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MyOptionLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(901, pick.requestCode);
		MyOptionLocationActivity option = open(MyOptionLocationActivity.class, pick.intent);
		type(option, R.id.keywordEdit, "图书馆");
		ListView list = (ListView) option.findViewById(R.id.listView);
		await("suggestions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		await("place chosen", option::isFinishing);
		back(option, home, pick);
		// The chosen place becomes the address, cars are loaded again around it, and its latitude
		// is stored on the current address.
		await("boarding point", () -> "深圳图书馆".equals(text(home, R.id.addressTv)));
		await("cars near it", () -> home.carMarkerList != null && !home.carMarkerList.isEmpty());
		assertEquals(22.550751, Double.parseDouble(app().getCurAddressInfo().getLati()), 1e-4);
	}

	@Test
	public void j11AdvertTextImageAndLink() throws Exception {
		HomeActivity home = home();
		// This test runs without logging in; the advert is the first row of the store's advert
		// table.
		await("advert", () -> text(home, R.id.AdContentText).length() > 0);
		Map<String, String> ad = store().rows("advert").get(0);
		assertEquals(ad.get("AdContent"), text(home, R.id.AdContentText));
		assertEquals(View.VISIBLE, home.findViewById(R.id.closeAdImage).getVisibility());
		click(home, R.id.AdContentLayout);
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link is the local server's base joined with the advert's AdHttp path.
		assertEquals("http://localhost:18080" + ad.get("AdHttp"), link.getDataString());
		click(home, R.id.closeAdImage);
		assertEquals(View.GONE, home.findViewById(R.id.ADLayout).getVisibility());

		// a newer advert made of pictures: the first one becomes the banner
		Map<String, String> pictures = new LinkedHashMap<String, String>(ad);
		// AdType "1" marks a picture advert, whose AdContent is a comma-separated list of image
		// URLs. A freshly opened home screen draws the picture as a bitmap background and clears
		// the text.
		pictures.put("AdType", "1");
		pictures.put("AdContent", "http://localhost:18080/common/image.faces?tel=" + PHONE + ",http://localhost:18080/none.png");
		store().rows("advert").add(pictures);
		HomeActivity again = home();
		await("picture banner", () -> again.findViewById(R.id.ADLayout).getBackground() instanceof BitmapDrawable);
		assertEquals("", text(again, R.id.AdContentText));
	}

	@Test
	public void j12ServiceClosedNoticeUntilReopened() throws Exception {
		// The flag is set before home opens, so its first system check starts the notice screen
		// with the configured message.
		store().sys.put("closePassenger", "true");
		logIn(PHONE);
		HomeActivity home = home();
		await("notice", () -> shadowOf(home).peekNextStartedActivity() != null);
		ClosePassengerMsg notice = next(home, ClosePassengerMsg.class);
		assertEquals(store().sys.get("closePassengerMsg"), text(notice, R.id.closePassengerMsgTv));
		assertTrue(app().isClosePassenger());

		store().sys.put("closePassenger", "false");
		// The 15000 ms timeout leaves margin over the poll interval; the notice must finish once
		// the flag turns false.
		await("reopened within the 10 s poll", () -> !app().isClosePassenger() && notice.isFinishing(), 15000);
	}

	@Test
	public void j13MemberBadgeInfoInviteesAndBusiness() throws Exception {
		logIn(VIP_PHONE);
		HomeActivity home = home();
		// Only a member gets this badge text; clicking it opens the membership info.
		await("member badge", () -> "尊贵会员".equals(text(home, R.id.vipApplTxt)));
		click(home, R.id.vipApplTxt);
		VipInfoActivity info = next(home, VipInfoActivity.class);
		await("dates", () -> text(info, R.id.endDateTxt).length() > 0);
		Store.Passenger p = store().passengerByPhone(VIP_PHONE);
		// The start and end dates shown are the store's strings, unchanged.
		assertEquals(p.vipStart, text(info, R.id.startDateTxt));
		assertEquals(p.vipEnd, text(info, R.id.endDateTxt));
		ExpandableListView levels = (ExpandableListView) info.findViewById(R.id.firstList);
		// The invitees form one group with two children, the member's two invitees.
		await("invitees", () -> levels.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(2, levels.getExpandableListAdapter().getChildrenCount(0));
		View first = levels.getExpandableListAdapter().getChildView(0, 0, false, null, levels);
		assertEquals("吴女士", text(first, R.id.nameText));
		assertEquals("2015-10-08", text(first, R.id.timeText));
		click(info, R.id.businessBtn);
		Intent business = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivityBusiness.class.getName(), business.getComponent().getClassName());
		// The extra defaults to true here, so reading false proves the screen set it explicitly.
		assertFalse(business.getBooleanExtra("driver", true));
	}

	@Test
	public void j14MessagesBadgeReadOneIgnoreAll() throws Exception {
		logIn(PHONE);
		// A controller is kept so the home screen can be paused and resumed later, which makes it
		// count the unread messages again.
		ActivityController<HomeActivity> controller = controller(HomeActivity.class, null);
		HomeActivity home = controller.get();
		await("badge", () -> home.findViewById(R.id.msgCountTv).getVisibility() == View.VISIBLE);
		assertEquals("3", text(home, R.id.msgCountTv));
		click(home, R.id.msgLayout);
		MessageListActivity messages = next(home, MessageListActivity.class);
		ListView rows = list(messages);
		// Three messages plus two non-message positions; `titles` skips those, which have null
		// items.
		await("messages", () -> rows.getAdapter().getCount() == 3 + 2);
		assertEquals(Arrays.asList("春运出行季活动", "您的优惠券即将到期", "喵币商城上线啦"), titles(rows));

		// Position 1 is the first message; it opens the HTML page for message 3, and reading it
		// removes it from the list.
		shadowOf(rows).performItemClick(1);
		Intent page = shadowOf(messages).getNextStartedActivity();
		assertEquals(ShowHtml.class.getName(), page.getComponent().getClassName());
		assertEquals("春运出行季活动", page.getStringExtra("title"));
		assertEquals("http://localhost:18080/taxi_passenger/msgShow.faces?msgId=3", page.getStringExtra("url"));
		assertTrue(backend("/taxi_passenger/msgShow.faces?msgId=3").contains("每单立减10元"));
		await("read one", () -> titles(rows).size() == 2);
		assertEquals(Collections.singleton(3), store().passengerByPhone(PHONE).readMessages);

		click(messages, R.id.rightTv);
		await("all ignored", () -> messages.findViewById(R.id.nonContentLayout).getVisibility() == View.VISIBLE);
		// Both sides are put into `TreeSet`s, so the comparison ignores order.
		assertEquals(new TreeSet<Integer>(Arrays.asList(1, 2, 3)), new TreeSet<Integer>(store().passengerByPhone(PHONE).readMessages));
		controller.pause().resume();
		await("badge gone", () -> home.findViewById(R.id.msgCountTv).getVisibility() == View.GONE);
	}

	@Test
	public void j15MenuItemsOpenTheirScreensAfterLogin() throws Exception {
		// Twelve menu items; while logged out, each one opens the login screen.
		int[] items = { R.id.useRecordLayout, R.id.accountLayout, R.id.walletLayout, R.id.helpLayout, R.id.msgLayout,
				R.id.collectLayout, R.id.shareLayout, R.id.shopLayout, R.id.setLayout, R.id.vipApplTxt, R.id.rightLayout,
				R.id.loginLayout };
		HomeActivity out = home();
		assertEquals(View.VISIBLE, out.findViewById(R.id.loginLayout).getVisibility());
		for (int item : items) {
			click(out, item);
			assertEquals(ActivityLogin.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		}
		// The coupon item opens its own screen even when logged out.
		click(out, R.id.couponLayout);
		assertEquals(MyCoupon.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		logIn(PHONE);
		HomeActivity in = home();
		assertEquals(View.VISIBLE, in.findViewById(R.id.profileLayout).getVisibility());
		assertEquals("林小姐", text(in, R.id.nameText));
		Class<?>[] screens = { MyOrderHistoryListActivity.class, WalletActivity.class, RechargeActivity.class,
				MyIntegralActivity.class, MessageListActivity.class, ActivityCollectList.class, ShareInviteActivity.class,
				MBHome.class, MySettingActivity.class, ApplyVipActivity.class, MyAccountActivity.class };
		// Only the first eleven items are matched to screens; `loginLayout`, the twelfth, is not
		// checked once logged in. The drawer is opened again before each click.
		for (int i = 0; i < screens.length; i++) {
			click(in, R.id.leftBtn);
			click(in, items[i]);
			assertEquals(screens[i].getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void cityNotServedNotice() throws Exception {
		// A position outside the seeded service area gives the not-served toast and an empty
		// driver list.
		System.setProperty(LocationClient.POSITION_PROPERTY, "39.915,116.404");
		open(HomeActivity.class);
		await("notice", () -> ShadowToast.showedToast("当前城市尚未开通"));
		assertTrue(app().getCurDriverList().isEmpty());
	}

	@Test
	public void joinVipFromThePromotion() throws Exception {
		logIn(PHONE);
		// The flag makes the home screen show the membership promotion dialog, whose join button
		// starts the application.
		app().setShowIndexAdvert(true);
		HomeActivity home = home();
		assertEquals("开通会员", text(home, R.id.vipApplTxt));
		AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(promo.getWindow().findViewById(R.id.joinVipBtn).performClick());
		ApplyVipActivity apply = next(home, ApplyVipActivity.class);
		// The fee shown is 365.
		await("fee", () -> "365".equals(text(apply, R.id.vipPriceTxt)));
		type(apply, R.id.editUsername, "林晓");
		click(apply, R.id.zoneLayout);
		pickRow(apply, SelectCity.class, R.id.list_view, "深圳市");
		assertEquals("深圳市", text(apply, R.id.zoneTxt));
		click(apply, R.id.partmentLayout);
		pickRow(apply, SelectBusinessDepartment.class, R.id.my_driving_school_list, "南山服务部");
		// Paying before the notice box is ticked only shows the agree-first toast.
		click(apply, R.id.payLayout);
		assertEquals("请阅读并同意会员须知", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.noticeCheckBox).performClick();
		// Coupon money is read before paying, so the joining bonus can be checked as +100.
		double coupon = store().passengerByPhone(PHONE).coupon;
		PayTask.paidForTests = true;
		click(apply, R.id.payLayout);
		await("joined", apply::isFinishing);
		assertEquals("恭喜您已成为会员！", ShadowToast.getTextOfLatestToast());
		Store.Passenger p = store().passengerByPhone(PHONE);
		assertTrue(p.vip);
		assertEquals("南山服务部", p.vipDepartment);
		assertEquals("林晓", p.vipName);
		assertTrue(app().getCurPassenger().isVip());
		assertEquals("the joining coupon", coupon + 100, p.coupon, 0.001);
	}

	@Test
	public void memberAppliesForAServiceDepartment() throws Exception {
		logIn(VIP_PHONE);
		ActivityBusiness business = open(ActivityBusiness.class, new Intent(app(), ActivityBusiness.class).putExtra("driver", false));
		// The application form is shown once the department data has loaded, with its name and the
		// 3000.00 cost.
		await("application form", () -> business.findViewById(R.id.applyDetaptView).getVisibility() == View.VISIBLE);
		assertEquals("华南事业部", text(business, R.id.businessnameTv));
		assertEquals("3000.00元", text(business, R.id.costText));
		type(business, R.id.nameEdit, "周建国");
		click(business, R.id.payBtn);
		// Paying without photos fails on the front photo first.
		assertEquals("请选择身份证正面照片!", ShadowToast.getTextOfLatestToast());
		for (int side : new int[] { R.id.identPositiveImage, R.id.oppositeImage }) {
			// The answer intent carries no data; the bitmap is set on the app beforehand for each
			// side.
			app().setSelectAlbumPhotoBitmap(Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888));
			pick(business, side, new Intent());
		}
		click(business, R.id.provinceLayout);
		IntentForResult askProvince = shadowOf(business).getNextStartedActivityForResult();
		ActivityProvince province = open(ActivityProvince.class, askProvince.intent);
		// Confirming without turning the wheel chooses the first entry of the province array.
		click(province, R.id.confirm);
		back(province, business, askProvince);
		assertEquals(app().getResources().getStringArray(R.array.picker_province)[0],
				text(business, R.id.provinceText));
		click(business, R.id.cityLayout);
		pickRow(business, SelectCity.class, R.id.list_view, "深圳市");
		PayTask.paidForTests = true;
		click(business, R.id.payBtn);
		// The new department is under review and is named after the applicant.
		await("under review", () -> "审核中".equals(text(business, R.id.statusNameTxt)));
		assertEquals("周建国服务部", text(business, R.id.departNameTv));
		Store.Department d = last(store().departments);
		// The owner is passenger 3, the member, and the department keeps the city and the amount
		// paid.
		assertEquals(3, d.ownerId);
		assertEquals("深圳市", d.city);
		assertEquals(3000, d.payPrice, 0.001);
		// A second application from the same member is refused.
		assertEquals("error", backend(auth("/taxi_passenger/saveBusinessDepartment.faces", VIP_PHONE)
				+ "&name=x&province=x&city=x&pic1base64=AA&pic2base64=AA&payPrice=3000"));
	}

	@Test
	public void messagePagesAndRefusals() throws Exception {
		// Nine more messages with ids 100 to 108; with the three seeded ones, this passenger has
		// twelve.
		for (int i = 0; i < 9; i++) {
			Store.Message m = new Store.Message();
			m.id = 100 + i;
			m.passengerId = 1;
			m.title = "通知" + i;
			m.createTime = "2016-01-2" + i + " 10:00";
			m.html = "<p>通知</p>";
			store().messages.add(m);
		}
		logIn(PHONE);
		MessageListActivity messages = open(MessageListActivity.class);
		ListView rows = list(messages);
		await("page 1", () -> rows.getAdapter().getCount() == 10 + 2);
		// The message with the latest time string, i = 8, comes first.
		assertEquals("通知8", titles(rows).get(0));
		messages.onLoadMore();
		// The second page adds the last two messages: 12 plus the two extra positions.
		await("page 2", () -> rows.getAdapter().getCount() == 12 + 2);
		messages.onLoadMore();
		settle(500);
		assertEquals("no page 3", 12, titles(rows).size());

		// another passenger's message cannot be marked; a wrong login is refused
		assertEquals("error", backend(auth("/taxi_passenger/readMessage.faces", PHONE) + "&msgId=999"));
		assertEquals("login_error", backend("/taxi_passenger/getMessageList.faces?phoneNum=" + PHONE + "&password=x"));
		// An unknown passenger id gets an unread count of "0".
		assertEquals("0", backend("/taxi_passenger/getNoReadMsgCount.faces?passengerId=77"));
	}

	// ---- helpers

	static LatLng device() {
		// Parses "lat,lng" from the position property, or from the default when it is unset.
		String[] f = System.getProperty(LocationClient.POSITION_PROPERTY, LocationClient.DEFAULT_POSITION).split(",");
		return new LatLng(Double.parseDouble(f[0]), Double.parseDouble(f[1]));
	}

	static String nearestPlace(String position) {
		String[] f = position.split(",");
		// The first result from `PoiTable` within radius 5000 gives the expected name.
		return PoiTable.near(new LatLng(Double.parseDouble(f[0]), Double.parseDouble(f[1])), 5000).get(0).name;
	}

	/** Waits until the map shows a marker for each of these drivers and the app lists just them. */
	static void awaitCars(HomeActivity home, String... names) {
		// Names are compared as sets, so order does not matter, but the marker count must equal
		// the number of names passed.
		Set<String> want = new TreeSet<String>(Arrays.asList(names));
		await("cars " + want, () -> {
			List<Driver> cars = app().getCurDriverList();
			Set<String> got = new TreeSet<String>();
			// A null driver list counts as empty, so polling can start before the first load.
			for (Driver d : cars == null ? new ArrayList<Driver>() : cars) {
				got.add(d.getDriverName());
			}
			return got.equals(want) && home.carMarkerList != null && home.carMarkerList.size() == names.length;
		});
	}

	/** A finger's tap on the map just above the point (a marker's icon stands on its point). */
	static void tap(HomeActivity home, LatLng at) {
		MapView map = (MapView) home.findViewById(R.id.bmapsView);
		Point p = map.getMap().getProjection().toScreenLocation(at);
		// Both the down and the up land at the same point, which the map takes as a tap.
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - 3);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y - 3);
		settle(100);
	}

	static void drag(MapView map, int dx, int dy) {
		// The drag starts at the map's centre and ends offset by (dx, dy); the pause lets the map
		// settle.
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(map, MotionEvent.ACTION_UP, x + dx, y + dy);
		settle(300);
	}

	/** The titles of the message rows, top first. */
	static List<String> titles(ListView rows) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item != null) {
				// Every non-null item is cast to `Msg`, so this only works on the message list.
				out.add(((com.evdevik.android.taxi.passenger.entity.Msg) item).getTitle());
			}
		}
		return out;
	}

	/** In the list picker just asked for, taps the row of that name and hands its answer back. */
	void pickRow(Activity screen, Class<? extends Activity> picker, int list, String name) {
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
		Activity shown = open(picker, asked.intent);
		ListView rows = (ListView) shown.findViewById(list);
		await("rows", () -> rows.getAdapter().getCount() > 0);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built afresh, so its click handler comes from `getView`; clicking the
			// matching row must finish the picker.
			View row = rows.getAdapter().getView(i, null, rows);
			if (name.equals(text(row, R.id.mycityName))) {
				row.performClick();
			}
		}
		// If no row matched, the picker stays open and this assertion names the missing entry.
		assertTrue(name + " listed", shown.isFinishing());
		back(shown, screen, asked);
	}

	/** Clicks the row that opens a picker and answers it as the picker does when a row is chosen. */
	static void pick(Activity screen, int row, Intent answer) {
		click(screen, row);
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// No picker is opened; the screen receives RESULT_OK with the given answer, under the
		// request it made.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
	}
}
