/*
 * Drives the passenger app's profile, settings, saved-address, offline-map and network-notice
 * screens under Robolectric against the in-process backend (backend.Store and backend.Main), and
 * checks both what the screens show and what the backend stored. Each test builds screens with
 * helpers inherited from AppTest (open, click, type, next, await, idle) and follows started
 * activities by taking them from Robolectric's shadow queues, so the order of clicks and queue
 * reads matters. The helpers at the end turn the one-wheel dialogs, fake connectivity changes and
 * set the running-task list the app reads.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.evdevik.android.taxi.passenger.activity.ActivityAbout;
import com.evdevik.android.taxi.passenger.activity.ActivityAlertDialog;
import com.evdevik.android.taxi.passenger.activity.ActivityChangePhoneNumber;
import com.evdevik.android.taxi.passenger.activity.ActivityPhoneNumber;
import com.evdevik.android.taxi.passenger.activity.CurVersionInfoActivity;
import com.evdevik.android.taxi.passenger.activity.DownloadCityActivity;
import com.evdevik.android.taxi.passenger.activity.EditAddressActivity;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.MyAddressActivity;
import com.evdevik.android.taxi.passenger.activity.MyContactActivity;
import com.evdevik.android.taxi.passenger.activity.MyProfileActivity;
import com.evdevik.android.taxi.passenger.activity.MySettingActivity;
import com.evdevik.android.taxi.passenger.activity.NewVersionActivity;
import com.evdevik.android.taxi.passenger.activity.ReserveEndPlaceActivity;
import com.evdevik.android.taxi.passenger.activity.SelectAgeDialogActivity;
import com.evdevik.android.taxi.passenger.activity.SelectSexDialogActivity;
import com.evdevik.android.taxi.passenger.activity.ShowHtml;
import com.evdevik.android.taxi.passenger.activity.feedBackActivity;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.example.timepicker.SexPicker;
import com.example.wheel.WheelView;

import java.util.Collections;
import java.util.List;

import backend.Main;
import backend.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J06 phone number, J07 profile, J08 about, J50 settings, J51 addresses, J52 offline maps, J53 network notice. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	/**
	 * Number the phone is changed to; the tests expect the backend to treat it as unregistered,
	 * unlike 13800138003.
	 */
	static final String NEW_PHONE = "13912345678";
	/** 深圳市 in the offline city list. */
	static final int SHENZHEN = 340;

	/**
	 * Runs after every test so that a Shenzhen download begun in j52 does not carry over, where
	 * getUpdateInfo(SHENZHEN) would no longer be null.
	 */
	@After
	public void noOfflineMap() {
		new MKOfflineMap().remove(SHENZHEN);
	}

	@Test
	public void j06ChangePhoneNumber() throws Exception {
		logIn(PHONE);
		sysParams();
		ActivityController<MyProfileActivity> profileScreen = controller(MyProfileActivity.class, null);
		MyProfileActivity profile = profileScreen.get();
		click(profile, R.id.phoneLayout);
		// Built by hand with its controller kept, unlike next(), so the screen can later be taken
		// through stop, restart and resume to prove it shows the new number.
		ActivityController<ActivityPhoneNumber> numberScreen = Robolectric.buildActivity(ActivityPhoneNumber.class,
				shadowOf(profile).getNextStartedActivity()).setup();
		ActivityPhoneNumber number = numberScreen.get();
		assertEquals("您当前的手机号为  " + PHONE, text(number, R.id.phoneTv));

		click(number, R.id.btn_phone);
		ActivityChangePhoneNumber change = next(number, ActivityChangePhoneNumber.class);
		type(change, R.id.phoneEdit, NEW_PHONE);
		click(change, R.id.codeTv);
		awaitToast("验证码已发送");
		assertEquals(View.VISIBLE, change.findViewById(R.id.timeTv).getVisibility());
		// The code is read from the backend's map of sent codes, so the test does not depend on
		// how codes are made.
		type(change, R.id.codeEdit, store().smsCodes.get(NEW_PHONE));
		click(change, R.id.btn_phone);
		awaitToast("更换成功");
		assertTrue(change.isFinishing());

		// the stand-in, the stored passenger and the screens behind have the new number
		assertEquals(NEW_PHONE, store().passenger(1).phoneNum);
		// The old number no longer finds anyone, so the number was moved rather than added.
		assertNull(store().passengerByPhone(PHONE));
		assertEquals(NEW_PHONE, app().getCurPassenger().getPhoneNum());
		// The label only passes the check below if the screen refreshes it on one of these
		// lifecycle callbacks, not just when first created.
		numberScreen.pause().stop().restart().start().resume();
		assertEquals("您当前的手机号为  " + NEW_PHONE, text(number, R.id.phoneTv));
		numberScreen.pause().stop().destroy();
		profileScreen.pause().stop().restart().start().resume();
		assertEquals(NEW_PHONE, text(profile, R.id.phoneNumText));
		// later requests send the new number: the stand-in takes the profile saved with it
		click(profile, R.id.submitBtn);
		awaitToast("信息已经保存");
	}

	@Test
	public void j07EditProfileAvatarNameSexAgeShownAgainAfterRestart() throws Exception {
		// me is the backend's live record, so later checks read what the server holds; sex and age
		// are cleared so the age label starts empty.
		Store.Passenger me = store().passengerByPhone(PHONE);
		me.sex = "";
		me.age = "";
		logIn(PHONE);
		MyProfileActivity profile = open(MyProfileActivity.class);
		assertEquals("林小姐", text(profile, R.id.nameEdit));
		assertEquals("", text(profile, R.id.ageText));

		// the name typed first, kept through the avatar: a photo taken with the camera, cropped square and uploaded
		type(profile, R.id.nameEdit, "林晓");
		click(profile, R.id.profileLayout);
		// A 400×300 photo cropped square keeps the shorter side, which is why the stored avatar is
		// 300 wide.
		takePhoto(profile, 400, 300, Color.rgb(0x33, 0x99, 0xcc));
		// Waits for both sides: the backend holds a picture path and the app's current passenger
		// has taken that same path.
		await("avatar uploaded", () -> !me.iconPath.isEmpty() && me.iconPath.equals(app().getCurPassenger().getIconPath()));
		assertEquals(300, avatar(me).getWidth());

		// sex and age from their wheels, then saved
		click(profile, R.id.sexLayout);
		// Request code 1582 and wheel item 1, which the label check below shows as 女.
		choose(profile, SelectSexDialogActivity.class, 1582, 1);
		assertEquals("女", text(profile, R.id.genderText));
		click(profile, R.id.ageLayout);
		// The age wheel's index is the age minus 16, so 29 is item 13; the label check confirms
		// the wheel starts at 16.
		choose(profile, SelectAgeDialogActivity.class, 1583, 29 - 16);
		assertEquals("29", text(profile, R.id.ageText));
		click(profile, R.id.submitBtn);
		awaitToast("信息已经保存");
		assertTrue(profile.isFinishing());
		assertEquals("林晓 女 29", me.name + " " + me.sex + " " + me.age);

		// after a restart (memory gone, prefs kept) the screen shows them again, avatar too
		ReflectionHelpers.setField(app(), "curPassenger", null);
		MyProfileActivity again = open(MyProfileActivity.class);
		assertEquals("林晓 女 29", text(again, R.id.nameEdit) + " " + text(again, R.id.genderText) + " " + text(again, R.id.ageText));
		// The avatar loads asynchronously, so this polls until the image view holds a bitmap 300
		// wide, the uploaded picture.
		await("avatar shown", () -> {
			Drawable d = ((ImageView) again.findViewById(R.id.myIconImgeView)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300;
		});
	}

	@Test
	public void j08AboutVersionInfoAndCheckForANewVersion() throws Exception {
		ActivityAbout about = open(ActivityAbout.class);
		// The title shows the version with a leading space, the version screen without.
		assertEquals(" V1.0", text(about, R.id.title_version));
		click(about, R.id.versionInfoLayout);
		assertEquals("V1.0", text(next(about, CurVersionInfoActivity.class), R.id.versionText));

		click(about, R.id.checkNewLayout);
		awaitToast("已经是最新版本。");
		// With no newer version published, the check starts no screen.
		assertNull(shadowOf(about).getNextStartedActivity());

		// Publishes version 1.1 in the backend; the same click must then offer it.
		newVersion("1.1", "新增常用地址和离线地图");
		click(about, R.id.checkNewLayout);
		// The check is asynchronous; peek leaves the intent queued so next() can still take it.
		await("new version offered", () -> shadowOf(about).peekNextStartedActivity() != null);
		NewVersionActivity offer = next(about, NewVersionActivity.class);
		assertEquals("1.1", text(offer, R.id.versionText));
		assertEquals("新增常用地址和离线地图", text(offer, R.id.updateMsgText));
	}

	@Test
	public void j50SettingsSoundPagesContactFeedbackAbout() throws Exception {
		logIn(PHONE);
		MySettingActivity settings = open(MySettingActivity.class);
		ToggleButton sound = (ToggleButton) settings.findViewById(R.id.slideSwitch);
		// Sound starts on; the click turns it off in the app, and a freshly opened screen must
		// show it off.
		assertTrue(sound.isChecked());
		sound.performClick();
		assertFalse(app().getSoundOnOff());
		MySettingActivity reopened = open(MySettingActivity.class);
		assertFalse(((ToggleButton) reopened.findViewById(R.id.slideSwitch)).isChecked());

		// Each help page is loaded from the backend by news id: 5 for help, 3 for the agreement.
		page(settings, R.id.usinghelp, "使用帮助", 5);
		page(settings, R.id.user_agreement, "用户协议", 3);
		click(settings, R.id.contactLayout);
		assertEquals("联系客服", text(next(settings, MyContactActivity.class), R.id.title));

		click(settings, R.id.feedbackLayout);
		feedBackActivity feedback = next(settings, feedBackActivity.class);
		type(feedback, R.id.mEditText1, "司机很准时，希望增加夜间优惠。");
		// The typed text is 15 characters, so 200 − 15 = 185 remain.
		assertEquals("还可以输入185字", text(feedback, R.id.mTextView1));
		click(feedback, R.id.submitLayout);
		awaitToast("提交成功。");
		assertTrue(feedback.isFinishing());
		Store.Feedback sent = store().feedbacks.get(0);
		// Passenger 1 and order 0: opened from settings, the feedback concerns no order.
		assertEquals("1 0 司机很准时，希望增加夜间优惠。", sent.passengerId + " " + sent.orderId + " " + sent.content);

		// Each remaining row only opens its screen; next() fails if another class was started.
		click(settings, R.id.about_tim_cat);
		next(settings, ActivityAbout.class);
		click(settings, R.id.address_book);
		next(settings, MyAddressActivity.class);
		click(settings, R.id.downloadLayout);
		next(settings, DownloadCityActivity.class);
	}

	@Test
	public void j51SavedAddressesBySuggestionOrCurrentPlaceOfferedByThePlacePickers() throws Exception {
		// Gives the app a current location, which the suggestion search and the current-address
		// row need.
		locate();
		MyAddressActivity book = open(MyAddressActivity.class);
		click(book, R.id.homeLayout);
		EditAddressActivity home = edit(book);
		assertEquals("家", text(home, R.id.addressTypeText));
		pickSuggestion(home, "平安");
		returnTo(book, home);
		String homeName = saved("home").getName();
		assertTrue(homeName, homeName.contains("平安国际金融中心"));
		// The book cuts names to 12 characters plus "...", the destination picker below to 14.
		assertEquals(shortName(homeName, 12), text(book, R.id.homeText));

		click(book, R.id.companyLayout);
		EditAddressActivity company = edit(book);
		assertEquals("公司", text(company, R.id.addressTypeText));
		// The company page fills in the current address from the location, so saving it must store
		// that exact text.
		String here = text(company, R.id.curAddressText);
		assertFalse(here.isEmpty());
		click(company, R.id.curAddressLayout);
		returnTo(book, company);
		assertEquals(here, saved("company").getName());
		assertEquals(shortName(here, 12), text(book, R.id.companyText));

		// editing home again replaces it
		click(book, R.id.homeLayout);
		EditAddressActivity again = edit(book);
		pickSuggestion(again, "深圳北");
		returnTo(book, again);
		// Still two addresses, so the second home replaced the first rather than being added.
		assertEquals(2, app().getLocalAddress().size());
		assertTrue(saved("home").getName().contains("深圳北"));

		// the destination picker offers them
		ReserveEndPlaceActivity picker = open(ReserveEndPlaceActivity.class,
				new Intent(app(), ReserveEndPlaceActivity.class).putExtra("placeType", "end"));
		assertEquals(shortName(saved("home").getName(), 14), text(picker, R.id.homeText));
		assertEquals(shortName(here, 14), text(picker, R.id.companyText));
	}

	@Test
	public void j52OfflineMapsDownloadWithProgressPauseAndDownloadedList() throws Exception {
		locate();
		DownloadCityActivity maps = open(DownloadCityActivity.class);
		ListView all = (ListView) maps.findViewById(R.id.cityExpandable);
		int cities = all.getAdapter().getCount();
		assertEquals("广东省", text(shownRow(all, 4), R.id.cityNameText));
		// Row 4 is a province; clicking it expands it in place, adding its 6 cities as rows.
		assertTrue(all.performItemClick(shownRow(all, 4), 4, 0));
		assertEquals(cities + 6, all.getAdapter().getCount());

		ListView here = (ListView) maps.findViewById(R.id.curCityList);
		assertEquals("深圳市 32.1M", text(shownRow(here, 0), R.id.cityNameText) + " " + text(shownRow(here, 0), R.id.sizeText));
		// no network: refused
		inFront(new ComponentName(app(), DownloadCityActivity.class));
		network(false);
		shownRow(here, 0).findViewById(R.id.statusLayout).performClick();
		assertEquals(app().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// Refused with no network, the city is never registered for download.
		assertNull(new MKOfflineMap().getUpdateInfo(SHENZHEN));
		network(true);

		shownRow(here, 0).findViewById(R.id.statusLayout).performClick();
		// After 3 seconds the ratio must lie strictly between 0 and 100: started but not finished.
		idle(3000);
		int ratio = new MKOfflineMap().getUpdateInfo(SHENZHEN).ratio;
		assertTrue("ratio " + ratio, ratio > 0 && ratio < 100);
		assertEquals("正在下载" + ratio + "%", text(shownRow(here, 0), R.id.ratioText));

		// the download manager tab: paused, then resumed to the end
		click(maps, R.id.downloadedBtn);
		ListView downloading = (ListView) maps.findViewById(R.id.downloadingList);
		assertEquals(View.VISIBLE, maps.findViewById(R.id.downloadingLayout).getVisibility());
		assertEquals("深圳市 正在下载" + ratio + "%", text(shownRow(downloading, 0), R.id.cityNameText) + " " + text(shownRow(downloading, 0), R.id.ratioText));

		shownRow(downloading, 0).findViewById(R.id.statusLayout).performClick();
		idle(3000);
		// Paused, the ratio stays where it was 3 seconds earlier.
		assertEquals("暂停中" + ratio + "%", text(shownRow(downloading, 0), R.id.ratioText));
		shownRow(downloading, 0).findViewById(R.id.statusLayout).performClick();
		// 20 more seconds are allowed for the resumed download to reach 100.
		idle(20000);
		assertEquals(100, new MKOfflineMap().getUpdateInfo(SHENZHEN).ratio);
		// With nothing left downloading, the downloading section hides and the city moves to the
		// downloaded list.
		assertEquals(View.GONE, maps.findViewById(R.id.downloadingLayout).getVisibility());
		ListView downloaded = (ListView) maps.findViewById(R.id.downloadedList);
		assertEquals("深圳市", text(shownRow(downloaded, 0), R.id.cityNameText));
		click(maps, R.id.cityListBtn);
		assertEquals(View.VISIBLE, shownRow(here, 0).findViewById(R.id.finishText).getVisibility());
	}

	@Test
	public void j53NetworkLostNoticeOnceWhileTheAppIsInFront() {
		// The app's own home screen is on top, so the lost network must raise the alert, started
		// from the application context.
		inFront(new ComponentName(app(), HomeActivity.class));
		network(false);
		Intent alert = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActivityAlertDialog.class.getName(), alert.getComponent().getClassName());
		ActivityAlertDialog notice = open(ActivityAlertDialog.class, alert);
		assertEquals(app().getString(R.string.network_not_available_hint), text(notice, R.id.messageTv));
		click(notice, R.id.btn_alert);
		assertTrue(notice.isFinishing());

		// A second loss without a restore raises nothing, a restore raises nothing, and a loss
		// after a restore raises the alert again.
		network(false);
		assertNull("only once", shadowOf(app()).getNextStartedActivity());
		network(true);
		assertNull(shadowOf(app()).getNextStartedActivity());
		network(false);
		assertEquals(ActivityAlertDialog.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		network(true);
		// With the launcher on top the loss raises no alert.
		inFront(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		network(false);
		assertNull("not while another app is in front", shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void phoneChangeRefusesBadOrTakenNumbersAndWrongCodesAndTellsOfNetworkErrors() throws Exception {
		logIn(PHONE);
		sysParams();
		ActivityChangePhoneNumber change = open(ActivityChangePhoneNumber.class);
		// Seven digits fail the local format check, so the toast is there at once without waiting
		// for a reply.
		type(change, R.id.phoneEdit, "1391234");
		click(change, R.id.codeTv);
		assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());
		// A number the backend already holds is refused by the server, and no code is stored for
		// it.
		type(change, R.id.phoneEdit, "13800138003");
		click(change, R.id.codeTv);
		awaitToast("手机已注册");
		assertNull(store().smsCodes.get("13800138003"));

		type(change, R.id.phoneEdit, NEW_PHONE);
		click(change, R.id.codeTv);
		awaitToast("验证码已发送");
		// Types a code sure to differ from the one sent: "1111" if the real code is "0000", else
		// "0000".
		type(change, R.id.codeEdit, "0000".equals(store().smsCodes.get(NEW_PHONE)) ? "1111" : "0000");
		click(change, R.id.btn_phone);
		awaitToast("验证码错误");
		assertEquals(PHONE, store().passenger(1).phoneNum);
		assertEquals(PHONE, app().getCurPassenger().getPhoneNum());

		// Stops the backend, so the next code request fails with a network error.
		Main.stop();
		click(change, R.id.codeTv);
		awaitToast("请求失败，请稍后再试");
	}

	@Test
	public void profileSaveIsRefusedWithCredentialsTheServerNoLongerTakes() throws Exception {
		logIn(PHONE);
		// Changing the stored password hash makes the app's saved credentials out of date.
		store().passengerByPhone(PHONE).password = Store.md5Upper("changed elsewhere");
		MyProfileActivity profile = open(MyProfileActivity.class);
		type(profile, R.id.nameEdit, "林晓");
		click(profile, R.id.submitBtn);
		awaitToast("登录失败");
		// The refused save keeps the screen open and changes the name neither in the backend nor
		// in the app.
		assertFalse(profile.isFinishing());
		assertEquals("林小姐", store().passengerByPhone(PHONE).name);
		assertEquals("林小姐", app().getCurPassenger().getName());
	}

	@Test
	public void feedbackNeedsTextKeepsTo200CharactersAndConcernsOnlyOwnOrders() throws Exception {
		logIn(PHONE);
		// Order 1 belongs to the logged-in passenger, order 3 to another, in the backend's data.
		int mine = order(1).id, someoneElses = order(3).id;
		feedBackActivity empty = open(feedBackActivity.class);
		click(empty, R.id.submitLayout);
		assertEquals("请输入意见内容", ShadowToast.getTextOfLatestToast());
		// pasted at the cursor: what goes past 200 characters is cut off
		EditText box = (EditText) empty.findViewById(R.id.mEditText1);
		// Inserting 55 copies of a 4-character string, 220 characters, at the cursor acts like a
		// paste; the box keeps only the first 200.
		box.getText().insert(box.getSelectionStart(), String.join("", Collections.nCopies(55, "太慢了！")));
		assertEquals(200, text(empty, R.id.mEditText1).length());
		assertEquals("还可以输入0字", text(empty, R.id.mTextView1));

		feedBackActivity other = feedback(someoneElses, "车内有异味");
		click(other, R.id.submitLayout);
		// The backend refuses feedback on another passenger's order; only the own order's feedback
		// is stored.
		awaitToast("请求失败。");
		feedBackActivity own = feedback(mine, "车内有异味");
		click(own, R.id.submitLayout);
		awaitToast("提交成功。");
		assertEquals(1, store().feedbacks.size());
		assertEquals(mine, store().feedbacks.get(0).orderId);
	}

	@Test
	public void addressNeedsALocatedPlaceAndFindsNothingForUnknownNames() throws Exception {
		MyAddressActivity book = open(MyAddressActivity.class);
		click(book, R.id.otherLayout);
		EditAddressActivity other = edit(book);
		assertEquals("其他", text(other, R.id.addressTypeText));
		click(other, R.id.curAddressLayout);
		// Nothing was located yet, so choosing the current place is refused with a toast at once.
		assertEquals("无当前位置，请先定位您的位置。", ShadowToast.getTextOfLatestToast());
		locate();
		type(other, R.id.keywordEdit, "没有这个地方");
		settle(300);
		ListAdapter found = ((ListView) other.findViewById(R.id.listView)).getAdapter();
		// An unknown name leaves the list with no adapter or an empty one, and nothing is saved.
		assertTrue(found == null || found.getCount() == 0);
		assertFalse(other.isFinishing());
		assertTrue(app().getLocalAddress().isEmpty());
	}

	// ---- helpers

	/** A dialog of one wheel started for a result: the user turns it to the item and confirms. */
	void choose(Activity from, Class<? extends Activity> type, int requestCode, int item) {
		// Checks that the screen started the dialog with this request code, then opens the dialog
		// from that intent.
		IntentForResult asked = forResult(from, type, requestCode);
		Activity dialog = open(type, asked.intent);
		WheelView wheel = ((SexPicker) dialog.findViewById(R.id.sex_picker)).mWheelSex;
		// At most 20 taps; each tap is offset from the middle by the distance to the target,
		// clamped to two rows of height/5, so from 0 toward 13 it taps at 0.9 of the height and
		// moves up to two rows.
		for (int i = 0; i < 20 && wheel.getCurrentValue() != item; i++) {
			// a tap on an item below or above the middle one turns the wheel to it
			float y = wheel.getHeight() / 2f + Math.max(-2, Math.min(2, item - wheel.getCurrentValue())) * wheel.getHeight() / 5f;
			touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y);
			touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y);
			// Lets the wheel's scroll finish before its current value is read again.
			idle(1000);
		}
		click(dialog, R.id.confirm);
		// Delivers the dialog's result back to the screen that asked for it.
		back(dialog, from, asked);
	}

	/** The uploaded avatar of the passenger, as the stand-in serves it. */
	static Bitmap avatar(Store.Passenger p) {
		// The backend keeps pictures as PNG bytes keyed by the icon path the passenger record
		// holds.
		byte[] png = store().pictures.get(p.iconPath);
		return android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	/** ShowHtml opened by a settings row: its title and the stand-in's page it loads. */
	void page(MySettingActivity settings, int row, String title, int newsId) throws Exception {
		click(settings, row);
		ShowHtml page = next(settings, ShowHtml.class);
		assertEquals(title, text(page, R.id.title));
		// The WebView's last loaded URL must be the backend page with this news id.
		String url = shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(app().getString(R.string.api_http_url) + "/taxi_passenger/newsShow.faces?newsId=" + newsId, url);
		// Fetches that path from the backend and checks the page's heading is the same title as
		// the screen.
		assertTrue(backend(url.substring(url.indexOf("/taxi_passenger"))).contains("<h3>" + title + "</h3>"));
	}

	/** feedBackActivity as the order screens open it, with the text typed. */
	feedBackActivity feedback(int orderId, String content) {
		// The order id travels as a string under feedBackActivity.ID.
		Intent i = new Intent(app(), feedBackActivity.class).putExtra(feedBackActivity.ID, String.valueOf(orderId));
		feedBackActivity screen = open(feedBackActivity.class, i);
		type(screen, R.id.mEditText1, content);
		return screen;
	}

	EditAddressActivity edit(MyAddressActivity book) {
		// Peeks, leaving the intent queued; returnTo takes it later to deliver the result, so edit
		// must come before returnTo.
		IntentForResult asked = shadowOf(book).peekNextStartedActivityForResult();
		assertEquals(300, asked.requestCode);
		return open(EditAddressActivity.class, asked.intent);
	}

	/** Types a keyword and takes the first suggestion; the address is saved and the page closes. */
	static void pickSuggestion(EditAddressActivity edit, String keyword) {
		type(edit, R.id.keywordEdit, keyword);
		ListView list = (ListView) edit.findViewById(R.id.listView);
		await("suggestions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Clicks the first suggestion, which saves the address and closes the page asynchronously.
		list.performItemClick(shownRow(list, 0), 0, 0);
		await("saved", edit::isFinishing);
	}

	static void returnTo(MyAddressActivity book, EditAddressActivity edit) {
		back(edit, book, shadowOf(book).getNextStartedActivityForResult());
	}

	/**
	 * Returns the first saved address of the type; a missing one fails the test with its type
	 * named.
	 */
	static AddressInfo saved(String type) {
		for (AddressInfo a : app().getLocalAddress()) {
			if (type.equals(a.getType())) {
				return a;
			}
		}
		throw new AssertionError("no " + type + " address saved");
	}

	static String shortName(String name, int max) {
		// For example, a 16-character name with max 12 becomes its first 12 characters and "...".
		return name.length() > max ? name.substring(0, max) + "..." : name;
	}

	/** The list's row at the position, as laid out on screen. */
	static View shownRow(ListView list, int position) {
		// Lets pending layout run; the child index is relative to the first visible row, so a row
		// scrolled off is null and fails.
		idle(50);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("row " + position + " shown", row != null);
		return row;
	}

	static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; otherwise a connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The broadcast lets the app's receivers react; idling delivers it before the test checks.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(50);
	}

	/** The system's list of running tasks, the given activity on top. */
	static void inFront(ComponentName top) {
		// A single task whose top activity is the given component.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		List<ActivityManager.RunningTaskInfo> tasks = Collections.singletonList(task);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}
}
