/*
 * Drives the passenger app's chat with customer service under Robolectric against a stub backend,
 * and checks what the backend stores. Tests log in, start ServiceIm so it logs in to chat, and
 * open ActivityFormClient with the extras a notification carries. They then send and receive text
 * and voice and read both the screen's list and the store. The service field holds whichever
 * ServiceIm controller a test built, and logOut tears it down after every test. Order matters:
 * inChat (or logInToChat) comes before the chat screen opens, and ready comes before typing or
 * recording.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.WallectPayWayActivity;
import com.evdevik.android.taxi.passenger.im.ActivityFormClient;
import com.evdevik.android.taxi.passenger.im.ActivityMsgRecord;
import com.evdevik.android.taxi.passenger.im.Msg;
import com.evdevik.android.taxi.passenger.im.ServiceIm;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J70 chat with customer service over XMPP (ServiceIm, ActivityFormClient, ActivityMsgRecord), J71 the WeChat callback. */
public class ChatTest extends AppTest {
	/**
	 * Customer service's phone. The chat partner's id is this number followed by "p".
	 */
	static final String SERVICE = "13800000000";

	/**
	 * Built by logInToChat or by wrongPasswordKeepsTheAppOutOfChat; it stays null in tests that
	 * never start ServiceIm, which is why logOut checks it.
	 */
	private ServiceController<ServiceIm> service;

	@After
	public void logOut() {
		app().logout();
		// The reconnection thread is read by reflection and interrupted before the service is
		// destroyed, so it cannot keep running into the next test.
		if (service != null) {
			((Thread) ReflectionHelpers.getField(service.get(), "reconnection")).interrupt();
			service.destroy();
		}
	}

	@Test
	public void j70ChatWithCustomerService() throws Exception {
		// Full flow: the home screen learns the service account and starts ServiceIm, an incoming
		// message opens the chat, two replies are sent and backed up, a live reply arrives, and
		// the record screen mirrors the list.
		logIn(PHONE);
		HomeActivity home = open(HomeActivity.class);
		await("customer-service account", () -> SERVICE.equals(app().getSystemChatInfoPhone()));
		Intent started;
		// Services started by the home screen come off a queue one at a time; others are skipped
		// until ServiceIm's intent appears or the queue runs out (null), which the assert catches.
		do {
			started = shadowOf(home).getNextStartedService();
		} while (started != null && !started.getComponent().getClassName().equals(ServiceIm.class.getName()));
		assertTrue("ServiceIm started", started != null);
		// ServiceIm is started with the very intent the home screen used.
		logInToChat(started);
		assertEquals(R.drawable.female, shadowOf(app().getDrawableOutGoing()).getCreatedFromResId()); // 林小姐's own picture

		assertEquals("ok", backend("/stub/service/send?phone=" + PHONE + "&text=" + q("您好，这里是客服")));
		// The screen is opened with the intent of the first notification, as tapping it would.
		ActivityController<ActivityFormClient> screen = Robolectric.buildActivity(ActivityFormClient.class, notified(1)).setup();
		ActivityFormClient chat = screen.get();
		assertEquals("客服", text(chat, R.id.title));
		assertEquals(Arrays.asList("IN 您好，这里是客服"), texts(chat));

		ready(chat);
		type(chat, R.id.formclient_text, "我的发票什么时候寄出？");
		click(chat, R.id.formclient_btsend);
		type(chat, R.id.formclient_text, "谢谢");
		click(chat, R.id.formclient_btsend);
		assertEquals(Arrays.asList("IN 您好，这里是客服", "OUT 我的发票什么时候寄出？", "OUT 谢谢"), texts(chat));
		// Only the two outgoing messages are backed up. In chats, index 0 is the incoming
		// greeting, 1 the first question and 2 "谢谢", so index 2 is the last sent.
		await("backups", () -> store().savedChats.size() == 2);
		Store.ChatMessage desk = store().chats.get(2);
		assertEquals(PHONE + "p", desk.from);
		assertEquals(SERVICE + "p", desk.to);
		assertEquals("谢谢", desk.body);
		assertEquals("我的发票什么时候寄出？", store().savedChats.get(0).body);

		// a second message while the chat is open goes straight into it
		backend("/stub/service/send?phone=" + PHONE + "&text=" + q("已寄出，请留意快递"));
		await("reply shown", () -> texts(chat).size() == 4);
		assertEquals("IN 已寄出，请留意快递", texts(chat).get(3));

		click(chat, R.id.btn_menu_record);
		ActivityMsgRecord record = next(chat, ActivityMsgRecord.class);
		assertEquals("客服 聊天记录", text(record, R.id.title));
		assertEquals("/1", text(record, R.id.tv_total_page_num));
		assertEquals(texts(chat), rows((ListView) record.findViewById(R.id.listview)));
		record.finish();
		// A full pause, stop, restart and resume must neither drop nor repeat rows, so the count
		// stays at four.
		screen.pause().stop().restart().start().resume();
		assertEquals(4, texts(chat).size());
	}

	@Test
	public void j71WeChatCallbackCloses() {
		// An ACTION_VIEW intent with the _wxapi_command_type extra set to 2; the callback activity
		// must be finishing as soon as it opens.
		Intent fromWeChat = new Intent(Intent.ACTION_VIEW).putExtra("_wxapi_command_type", 2);
		WXEntryActivity callback = open(WXEntryActivity.class, fromWeChat);
		assertTrue(callback.isFinishing());
	}

	@Test
	public void voiceIsUploadedAndSentTooShortOneIsNot() throws Exception {
		ActivityFormClient chat = chatScreen();
		// The switch button swaps the text box for the hold-to-record button.
		click(chat, R.id.btn_switch);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_record).getVisibility());

		// A press and release with no time between them and no sound gives the too-short toast and
		// sends nothing.
		press(chat.findViewById(R.id.btn_record), MotionEvent.ACTION_DOWN);
		press(chat.findViewById(R.id.btn_record), MotionEvent.ACTION_UP);
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());

		press(chat.findViewById(R.id.btn_record), MotionEvent.ACTION_DOWN);
		speak(chat);
		idle(2500);
		press(chat.findViewById(R.id.btn_record), MotionEvent.ACTION_UP);
		await("voice sent", () -> store().chats.size() == 1);
		// The body is a three-character prefix plus the uploaded file name; substring(3) drops the
		// prefix, so "--*x" gives "x", and the next line checks the prefix.
		String file = store().chats.get(0).body.substring(3);
		assertEquals("--*" + file, store().chats.get(0).body);
		// The stored upload is the three bytes written by speak.
		assertEquals(3, store().voices.get(file).length);
		Msg sent = app().listMsg.get(0);
		assertTrue(sent.getIsVoice());
		assertEquals("2", sent.getStatus());

		// customer service answers with that recording: downloaded and shown as voice
		backend("/stub/service/send?phone=" + PHONE + "&voice=" + file);
		await("voice received", () -> app().listMsg.size() == 2);
		assertTrue(app().listMsg.get(1).getIsVoice());
		assertEquals(3, new File(app().listMsg.get(1).getMsg()).length());
	}

	@Test
	public void voiceUploadedWhileTheChatReloadsIsSentAndKept() throws Exception {
		inChat();
		ActivityController<ActivityFormClient> screen = controller(ActivityFormClient.class, chatIntent());
		ActivityFormClient chat = screen.get();
		ready(chat);
		click(chat, R.id.btn_switch);
		press(chat.findViewById(R.id.btn_record), MotionEvent.ACTION_DOWN);
		speak(chat);
		idle(2500);
		touch(chat.findViewById(R.id.btn_record), MotionEvent.ACTION_UP, 0, 0);
		// Runs only the finger-up task, so the recording stops and its upload starts while the
		// rest of the queue waits.
		shadowOf(Looper.getMainLooper()).runOneTask(); // finger-up: the recording stops and its upload starts
		String path = app().listMsg.get(0).getMsg();
		// the upload has answered, and the user looks away and back before the screen hears of it
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to 10 s until message 4007 is queued on the screen's handler
		// but not yet handled, so the pause and resume below happen first.
		while (!chat.handler.hasMessages(4007) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		screen.pause().resume();
		await("voice sent", () -> store().chats.size() == 1);
		screen.pause().resume();
		// After two reloads the list holds exactly one OUT row, the local file path: the voice is
		// neither lost nor doubled.
		assertEquals(Arrays.asList("OUT " + path), texts(chat));
		assertTrue(app().listMsg.get(0).getIsVoice());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		ActivityFormClient chat = chatScreen();
		// The send tap with an empty box must do nothing; 300 ms of settling gives any stray send
		// time to show.
		click(chat, R.id.formclient_btsend);
		settle(300);
		assertTrue(store().chats.isEmpty());
		assertTrue(texts(chat).isEmpty());
	}

	@Test
	public void wrongPasswordKeepsTheAppOutOfChat() throws Exception {
		logIn(PHONE);
		app().getCurPassenger().setPassword("0000");
		// The password was changed, so the chat login fails. A live reconnection thread shows the
		// service is waiting to retry, and the backend then refuses to deliver to this phone.
		service = Robolectric.buildService(ServiceIm.class, new Intent(app(), ServiceIm.class)).create().startCommand(0, 1);
		await("re-login waiting", () -> ((Thread) ReflectionHelpers.getField(service.get(), "reconnection")).isAlive());
		refused("/stub/service/send?phone=" + PHONE + "&text=hi");
	}

	@Test
	public void driverEventsReachTheAppFromTheServer() throws Exception {
		// Driver events arrive through the chat connection as broadcasts and never as chat
		// messages.
		inChat();
		Store.Order o = order(store().passengerByPhone(PHONE).id);
		o.type = "c";
		o.startAddr = "深圳北站";

		backend("/stub/driver/accept?orderId=" + o.id + "&driverId=1");
		await("accepted", () -> broadcast("reveive_driver_resopnse_success") != null);
		// The accept broadcast carries the order as JSON, with the accepting driver under driver3.
		JSONObject order = new JSONObject(broadcast("reveive_driver_resopnse_success").getStringExtra("response_for_new_order"));
		assertEquals(o.id, order.getInt("id"));
		assertEquals(1, order.getJSONObject("driver3").getInt("driverId"));

		backend("/stub/driver/cancel?orderId=" + o.id);
		await("cancelled", () -> broadcast("receive_driver_cancel_order") != null);
		assertTrue(store().chats.isEmpty());

		// a trip with a tip ended by its driver: the home screen opens the cashier with fare and tip, and the wallet pays it
		Store.Order trip = order(store().passengerByPhone(PHONE).id);
		trip.tip = 4;
		backend("/stub/driver/accept?orderId=" + trip.id + "&driverId=1");
		backend("/stub/driver/finish?orderId=" + trip.id + "&fare=30");
		// Fare 30 plus tip 4: the pay order is set first, and the cashier then shows "34.0".
		await("fare due", () -> app().getPayOrder() != null);
		HomeActivity home = open(HomeActivity.class);
		WallectPayWayActivity pay = next(home, WallectPayWayActivity.class);
		assertEquals("34.0", text(pay, R.id.payPriceText));
		click(pay, R.id.nextBtn);
		await("paid", pay::isFinishing);
		// Delta 0: the paid price must be exactly 34.
		assertEquals(34, trip.payPrice, 0);
	}

	// ---- helpers

	/** 林小姐 logged in, the customer-service account known (HomeActivity asks for it), ServiceIm logged in to chat. */
	void inChat() throws Exception {
		logIn(PHONE);
		// sysInfo gives the app the service account, which the home screen would otherwise fetch.
		sysInfo();
		logInToChat(new Intent(app(), ServiceIm.class));
	}

	/** In chat, the chat with customer service open as its notification opens it, once the screen has opened its chat. */
	ActivityFormClient chatScreen() throws Exception {
		inChat();
		ActivityFormClient chat = open(ActivityFormClient.class, chatIntent());
		ready(chat);
		return chat;
	}

	/** Runs ServiceIm as Android would for the intent, until it listens for chat messages. */
	void logInToChat(Intent intent) {
		// Flags 0 and start id 1. The await ends once ServiceIm has set chatManagerListener, and
		// 300 ms more lets the login settle.
		service = Robolectric.buildService(ServiceIm.class, intent).create().startCommand(0, 1);
		await("chat login", () -> ReflectionHelpers.getField(service.get(), "chatManagerListener") != null);
		settle(300);
	}

	/** The chat screen as the notification opens it (MyApp.sendNotification's extras). */
	static Intent chatIntent() {
		// The nickname becomes the screen title, USERID is this passenger's phone plus "p", and
		// the other user is the service account.
		return new Intent(app(), ActivityFormClient.class).putExtra("THE_OTHER_USER_NICKNAME", "客服")
				.putExtra("USERID", PHONE + "p").putExtra("THE_OTHER_USER_USERNAME", SERVICE)
				.putExtra("THE_OTHER_USER_USERTYPE", "1").putExtra("THE_OTHER_USER_USERID", 2);
	}

	/** Waits until the screen has opened its chat (on its own thread). */
	static void ready(ActivityFormClient chat) {
		// newchat is set on the screen's own thread, so it is polled by reflection.
		await("chat open", () -> ReflectionHelpers.getField(chat, "newchat") != null);
	}

	static List<String> texts(ActivityFormClient chat) {
		// Rows of the chat screen's message list, in display order.
		return rows((ListView) chat.findViewById(R.id.formclient_listview));
	}

	/** The messages a list shows: "IN text" or "OUT text". */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items that are not Msg are skipped. getFrom yields the "IN" or "OUT" seen in
			// the asserts.
			if (list.getAdapter().getItem(i) instanceof Msg) {
				Msg m = (Msg) list.getAdapter().getItem(i);
				out.add(m.getFrom() + " " + m.getMsg());
			}
		}
		return out;
	}

	/** The microphone: puts sound into the file being recorded. */
	static void speak(ActivityFormClient chat) throws IOException {
		// iRecAudioFile is the file the screen records into; writing three bytes stands in for
		// sound, and later tests check that size.
		try (FileOutputStream out = new FileOutputStream((File) ReflectionHelpers.getField(chat, "iRecAudioFile"))) {
			out.write(new byte[] { 1, 2, 3 });
		}
	}

	static Intent broadcast(String action) {
		// Broadcasts pile up over a test, so this returns the earliest one with the action, or
		// null if none was sent.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	static void refused(String path) throws Exception {
		try {
			// backend throws IOException when the stub refuses, so returning normally fails the
			// test.
			backend(path);
			fail("accepted " + path);
		} catch (IOException expected) {
			// 404 / 409
		}
	}
}
