/*
 * Robolectric tests that drive the passenger app's money screens against the in-process backend
 * and check both the views and the backend's Store records. Each test logs a seeded passenger in,
 * opens a screen, waits for its data to load, then acts through clicks and typing. When a screen
 * starts another screen for a result, the test opens that screen from the captured intent and
 * hands its result back by hand, so the first screen reloads. Payment succeeds only after
 * `PayTask.paidForTests` is set, so each payment is tried once unpaid and once paid. The last
 * tests send bad requests straight to the backend and check they are refused.
 */
package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.evdevik.android.taxi.passenger.activity.AccountDetailListActivity;
import com.evdevik.android.taxi.passenger.activity.BalanceIntroductionsActivity;
import com.evdevik.android.taxi.passenger.activity.ChangeIntegralActivity;
import com.evdevik.android.taxi.passenger.activity.MyCoupon;
import com.evdevik.android.taxi.passenger.activity.DonateCouponActivity;
import com.evdevik.android.taxi.passenger.activity.IntegralDetailListActivity;
import com.evdevik.android.taxi.passenger.activity.MyAccountActivity;
import com.evdevik.android.taxi.passenger.activity.MyIntegralActivity;
import com.evdevik.android.taxi.passenger.activity.MyTaxActivity;
import com.evdevik.android.taxi.passenger.activity.MyTaxRecordListActivity;
import com.evdevik.android.taxi.passenger.activity.MyWallentActivity;
import com.evdevik.android.taxi.passenger.activity.RechargeActivity;
import com.evdevik.android.taxi.passenger.activity.ShareInviteActivity;
import com.evdevik.android.taxi.passenger.activity.ShowHtml;
import com.evdevik.android.taxi.passenger.activity.WallectPayWayActivity;
import com.evdevik.android.taxi.passenger.activity.WalletActivity;

import backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J40 account, J41 wallet, J42 recharge, J43 points, J44 coupons, J45 invoices, J46 share invite. */
public class MoneyTest extends AppTest {

	/** Seeded: 林小姐 (PHONE: balance 50, coupons 30, 120 points, 12 coins), 周先生 (VIP, 860 points, invited two), 吴女士. */
	static final String ZHOU = "13800138003", WU = "13800138004";

	/**
	 * Reads the account screen once it has loaded, then checks that the points row opens the
	 * points screen with the point count passed as the "integral" extra.
	 */
	@Test
	public void j40AccountOverview() throws Exception {
		logIn(PHONE);
		MyAccountActivity account = open(MyAccountActivity.class);
		// Every figure is filled by the same load, so waiting on the coin count alone is enough
		// before the other texts are read.
		await("account info", () -> text(account, R.id.myIconText).equals("12个"));
		assertEquals("50", text(account, R.id.walletMoneyText));
		assertEquals("30", text(account, R.id.couponCountText));
		assertEquals("120", text(account, R.id.integralText));
		click(account, R.id.integralLayout);
		// `forResult` returns the intent started for a result under that request code, so the
		// extra shows what the points screen will be given.
		assertEquals("120", forResult(account, MyIntegralActivity.class, 1580).intent.getStringExtra("integral"));
	}

	/**
	 * Checks the wallet's detail list, its paging and refresh, a top-up paid through the cashier
	 * screen, the top-up limit and the balance notes page.
	 */
	@Test
	public void j41WalletDetailsAndTopUp() throws Exception {
		Store.Passenger lin = logIn(PHONE);
		MyWallentActivity wallet = open(MyWallentActivity.class);
		await("balance", () -> text(wallet, R.id.moneyTv).equals("50.0"));
		click(wallet, R.id.detailBtn);
		AccountDetailListActivity details = next(wallet, AccountDetailListActivity.class);
		await("details", () -> rows(details) == 4);
		assertEquals("50.0元", text(details, R.id.credit));
		assertEquals("出租车车费", rowText(details, 0, R.id.remarkTV));
		assertEquals("25.0", rowText(details, 0, R.id.amountTxt));
		assertEquals("充值", rowText(details, 3, R.id.operateTv));
		// Clears earlier toasts, so the toast awaited next must come from the load-more call.
		ShadowToast.reset();
		details.onLoadMore();
		awaitToast("没有更多数据了");
		details.onRefresh();
		// Refresh shows a progress dialog; once it closes the list must still hold 4 rows, which
		// shows the rows were reloaded and not appended twice.
		await("refreshed", () -> !ShadowDialog.getLatestDialog().isShowing() && rows(details) == 4);
		// `String.valueOf` lets a null latest toast pass the match instead of throwing.
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).matches("加载数据失败.*|正在加载更多.*"));

		// the menu's wallet: a top-up of 50 through the cashier, Alipay unpaid, then paid
		WalletActivity menu = open(WalletActivity.class);
		await("balance", () -> text(menu, R.id.balanceText).equals("50"));
		click(menu, R.id.price50Btn);
		click(menu, R.id.rechargeBtn);
		IntentForResult r = forResult(menu, WallectPayWayActivity.class, 1366);
		assertEquals("50", r.intent.getStringExtra("payPrice"));
		WallectPayWayActivity pay = open(WallectPayWayActivity.class, r.intent);
		// `paidForTests` is still false here, so the payment reports a cancel and the balance must
		// stay 50.
		click(pay, R.id.nextBtn);
		awaitToast("用户中途取消支付");
		assertEquals(50, lin.balance, 0);
		PayTask.paidForTests = true;
		click(pay, R.id.nextBtn);
		await("paid", pay::isFinishing);
		// 50 + 50 paid + a 2.5 bonus gives 102.5; the bonus matches the 5% rate that j42 shows for
		// ordinary users.
		assertEquals(102.5, lin.balance, 0.001);
		// Hands the payment screen's result back to the wallet screen, which then reloads its
		// balance.
		back(pay, menu, r);
		await("refreshed", () -> text(menu, R.id.balanceText).equals("102.5"));

		// 1200 is over the 1000 limit, so the recharge is refused with a toast and no payment
		// screen is needed.
		type(menu, R.id.otherPriceEdit, "1200");
		click(menu, R.id.rechargeBtn);
		assertEquals("金额不能大于1000", ShadowToast.getTextOfLatestToast());
		click(menu, R.id.balanceLayout);
		BalanceIntroductionsActivity notes = next(menu, BalanceIntroductionsActivity.class);
		assertTrue(shadowOf((WebView) notes.findViewById(R.id.web)).getLastLoadedUrl().endsWith("newsId=7"));
		// The same newsId page is fetched from the backend to show it serves the notes the web
		// view points at.
		assertTrue(backend("/taxi_passenger/newsShow.faces?newsId=7").contains("余额说明"));
	}

	/**
	 * Checks a recharge through the recharge screen: the bonus rate, an amount typed into the
	 * dialog, one cancelled payment, then a paid one that adds a recharge row and a bonus row.
	 */
	@Test
	public void j42RechargeWithBonusOnlyOncePaid() throws Exception {
		Store.Passenger lin = logIn(PHONE);
		// Without the bonus ratios loaded, the rate text and the bonus amount checked below would
		// not be filled.
		sysInfo(); // the bonus ratios
		MyWallentActivity wallet = open(MyWallentActivity.class);
		click(wallet, R.id.rechargeBtn);
		IntentForResult r = forResult(wallet, RechargeActivity.class, 3);
		RechargeActivity recharge = open(RechargeActivity.class, r.intent);
		await("balance", () -> text(recharge, R.id.moneyTv).equals("50"));
		assertEquals("普通用户充值赠送5.0%", text(recharge, R.id.noVipRadio));
		click(recharge, R.id.btn300);
		assertEquals("充值金额：300元", text(recharge, R.id.showChargePriceTv));
		click(recharge, R.id.rechargeValue);
		AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(other).getView()).setText("88.8");
		// The typed amount only applies when the dialog's positive button is pressed; `idle(0)`
		// then runs the posted work that updates the screen.
		other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// 88.8 × 5% = 4.44, the bonus shown for this amount.
		assertEquals("赠送：4.44元", text(recharge, R.id.givePriveTv));
		click(recharge, R.id.rechargeBtn);
		awaitToast("用户中途取消支付");
		// The row count is taken after the cancelled payment, so the check below counts only rows
		// written by the paid one.
		int before = store().accountDetails.size();
		assertEquals(50, lin.balance, 0);
		PayTask.paidForTests = true;
		click(recharge, R.id.rechargeBtn);
		await("paid", recharge::isFinishing);
		// 50 + 88.8 + 4.44 = 143.24.
		assertEquals(143.24, lin.balance, 0.001);
		assertEquals(before + 2, store().accountDetails.size());
		// The bonus is the second of the two new rows, after the recharge row itself.
		Store.AccountDetail bonus = store().accountDetails.get(before + 1);
		assertEquals(Store.RECHARGE_BONUS, bonus.operate);
		assertEquals(4.44, bonus.income, 0.001);
		// Hands the recharge screen's result code back to the wallet screen, which then shows the
		// new balance.
		shadowOf(wallet).receiveResult(r.intent, shadowOf(recharge).getResultCode(), null);
		await("refreshed", () -> text(wallet, R.id.moneyTv).equals("143.24"));
	}

	/**
	 * Checks the points screen with a passenger holding 860 points: the detail list, the rules
	 * page, and an exchange of all points to an Alipay account after one mismatched confirmation.
	 */
	@Test
	public void j43PointsDetailsRulesAndExchange() throws Exception {
		Store.Passenger zhou = logIn(ZHOU);
		MyIntegralActivity points = open(MyIntegralActivity.class);
		await("points", () -> text(points, R.id.integralTxt).equals("860"));
		click(points, R.id.rightTv);
		IntegralDetailListActivity list = next(points, IntegralDetailListActivity.class);
		assertEquals("860", text(list, R.id.credit));
		await("rows", () -> rows(list) == 6);
		assertEquals("代驾车费165元", rowText(list, 0, R.id.operateDetailTv));
		// The click goes to the points screen, which stays usable in Robolectric while the detail
		// list is open.
		click(points, R.id.rulesTv);
		assertTrue(next(points, ShowHtml.class).getIntent().getStringExtra("url").endsWith("newsShow.faces?newsId=4"));

		click(points, R.id.rechargeBtn);
		IntentForResult r = forResult(points, ChangeIntegralActivity.class, 1580);
		ChangeIntegralActivity change = open(ChangeIntegralActivity.class, r.intent);
		type(change, R.id.editAlipay, "zhou@example.com");
		type(change, R.id.editConfirmAlipay, "zhou@example.cn");
		type(change, R.id.editUsername, "周先生");
		click(change, R.id.changeBtn);
		// The two account fields differ, so the exchange is refused with an alert and nothing is
		// written.
		assertEquals("支付宝账号俩次填写不一致!", alert());
		type(change, R.id.editConfirmAlipay, "zhou@example.com");
		click(change, R.id.changeBtn);
		await("exchanged", change::isFinishing);
		assertEquals("成功提交", alert());
		// The whole balance of 860 points is exchanged, leaving 0 on the passenger and one
		// exchange record.
		assertEquals(0, zhou.credits);
		Store.PointsExchange x = store().pointsExchanges.get(0);
		assertEquals(860, x.points);
		assertEquals("zhou@example.com", x.alipayAccount);
		shadowOf(points).receiveResult(r.intent, shadowOf(change).getResultCode(), null);
		await("refreshed", () -> text(points, R.id.integralTxt).equals("0"));
	}

	/**
	 * Checks giving coupon money: a phone number the backend does not know fails and changes
	 * nothing, then 12.5 goes to a known passenger, who sees it as a received row.
	 */
	@Test
	public void j44CouponsGivenToAnotherPhone() throws Exception {
		Store.Passenger lin = logIn(PHONE);
		MyCoupon coupons = open(MyCoupon.class);
		await("coupons", () -> rows(coupons) == 3);
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.donateCouponLayout).getVisibility());
		assertEquals("-10.0元", rowText(coupons, 0, R.id.priceTv));
		click(coupons, R.id.donateCouponLayout);
		IntentForResult r = forResult(coupons, DonateCouponActivity.class, 100);
		DonateCouponActivity give = open(DonateCouponActivity.class, r.intent);
		await("coupon money", () -> text(give, R.id.donateCoupontv).equals("可赠送优惠券：30元"));
		type(give, R.id.phoneNumEdit, "13912345678");
		type(give, R.id.moneyEdit, "5");
		click(give, R.id.sumbtLayout);
		awaitToast("赠送失败。");
		// The failed gift leaves the coupon money at 30.
		assertEquals(30, lin.coupon, 0);
		type(give, R.id.phoneNumEdit, WU);
		type(give, R.id.moneyEdit, "12.5");
		click(give, R.id.sumbtLayout);
		await("given", give::isFinishing);
		// 30 − 12.5 = 17.5 left to the giver, and the receiver holds exactly 12.5.
		assertEquals(17.5, lin.coupon, 0.001);
		assertEquals(12.5, store().passengerByPhone(WU).coupon, 0.001);
		shadowOf(coupons).receiveResult(r.intent, shadowOf(give).getResultCode(), null);
		// The list grows from 3 to 4 rows, with the gift as the newest row at the top.
		await("refreshed", () -> rows(coupons) == 4);
		assertEquals("转赠", rowText(coupons, 0, R.id.operateTv));

		logIn(WU);
		MyCoupon theirs = open(MyCoupon.class);
		await("received", () -> rows(theirs) == 1);
		assertEquals("获赠", rowText(theirs, 0, R.id.operateTv));
		assertEquals("12.5元", rowText(theirs, 0, R.id.priceTv));
	}

	/**
	 * Checks an invoice request, its validation and its record, then that the invoiceable amount
	 * drops and a request above it is refused.
	 */
	@Test
	public void j45InvoiceRequestAndRecords() throws Exception {
		logIn(PHONE);
		MyTaxActivity tax = open(MyTaxActivity.class);
		await("invoiceable", () -> text(tax, R.id.ableTaxMoneyTxt).equals("100"));
		assertEquals(PHONE, text(tax, R.id.phoneNumTxt));
		tax.findViewById(R.id.slideSwitch).performClick();
		type(tax, R.id.editTaxNum, "2");
		type(tax, R.id.editTaxMoneyOfone, "30");
		// 2 invoices × 30 each gives a total of 60.
		assertEquals("60", text(tax, R.id.totalTaxMoneyTxt));
		type(tax, R.id.editTaitou, "林小姐");
		type(tax, R.id.editAddress, "深圳市南山区科技园1号");
		click(tax, R.id.submitLayout);
		// The contact name is still empty, so the request is refused before anything is sent.
		assertEquals("联系人必须填写", alert());
		type(tax, R.id.editNickname, "林小姐");
		click(tax, R.id.submitLayout);
		await("requested", tax::isFinishing);
		assertEquals("成功提交。", alert());
		Store.TaxRecord t = last(store().taxRecords);
		assertEquals(60, t.totalPrice, 0);
		assertEquals(2, t.num);
		assertEquals(PHONE, t.contactMobile);
		assertEquals("深圳市南山区科技园1号", t.address);

		MyTaxActivity again = open(MyTaxActivity.class);
		// 100 − 60 already requested leaves 40 invoiceable.
		await("invoiceable", () -> text(again, R.id.ableTaxMoneyTxt).equals("40"));
		type(again, R.id.editInputTaxMoney, "50");
		click(again, R.id.submitLayout);
		// 50 is more than the 40 left, so the request is refused with an alert.
		assertEquals("金额不能大于可开发票金额!", alert());
		click(again, R.id.taxNoticeImage);
		assertTrue(backend(forResult(again, ShowHtml.class, 101).intent.getStringExtra("url").substring(22)).contains("发票使用说明"));
		click(again, R.id.rightTv);
		IntentForResult r = forResult(again, MyTaxRecordListActivity.class, 101);
		MyTaxRecordListActivity records = open(MyTaxRecordListActivity.class, r.intent);
		await("records", () -> rows(records) == 1);
		assertEquals("抬头:林小姐", rowText(records, 0, R.id.taitouTxt));
		assertEquals("联系电话:" + PHONE, rowText(records, 0, R.id.contactMobileTxt));
		assertEquals("待开票", rowText(records, 0, R.id.statusTxt));
	}

	/**
	 * Checks the invite screen: the invite code and its QR image, the invite count, the share text
	 * with its link, and copying the code.
	 */
	@Test
	public void j46ShareInvite() throws Exception {
		logIn(ZHOU);
		ShareInviteActivity share = open(ShareInviteActivity.class);
		assertEquals("100003", text(share, R.id.invitationCodeTxt));
		assertNotNull(((ImageView) share.findViewById(R.id.qrImageView)).getDrawable());
		await("invited", () -> text(share, R.id.inviteCountBtn).contains("已邀请2人"));
		click(share, R.id.inviteCountBtn);
		// The share goes through a chooser, so the text is read from the intent wrapped in
		// `EXTRA_INTENT`.
		Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String words = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(words.contains("100003"));
		// The link in the share text, from "/app/" onward, is fetched from the backend, and the
		// page must show the same code.
		assertTrue(backend(words.substring(words.indexOf("/app/"))).contains("邀请码：<b>100003</b>"));
		click(share, R.id.codeBtn);
		assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * An empty "integral" extra makes the points screen fetch the count itself; with 120 points
	 * the exchange is refused both on screen and by the backend, and the points are kept.
	 */
	@Test
	public void pointsBelow500AreNotExchangedAndAnEmptyPointsTextIsFetched() throws Exception {
		logIn(PHONE);
		Intent i = new Intent(app(), MyIntegralActivity.class).putExtra("integral", "");
		MyIntegralActivity points = open(MyIntegralActivity.class, i);
		await("points", () -> text(points, R.id.integralTxt).equals("120"));
		click(points, R.id.rechargeBtn);
		assertEquals("积分不够", ShadowToast.getTextOfLatestToast());
		assertEquals("error", backend(auth("/taxi_passenger/changeIntegral.faces", PHONE) + "&alipayAcount=a&username=b"));
		assertEquals(120, store().passengerByPhone(PHONE).credits);
	}

	/**
	 * A passenger with no records gets the empty notice, and the backend refuses a wrong password,
	 * gifts, invoices and a negative recharge for that passenger, leaving the balance at 0.
	 */
	@Test
	public void emptyListsShowTheirNoticeAndTheStandInRefusesBadRequests() throws Exception {
		Store.Passenger wu = logIn(WU);
		AccountDetailListActivity details = open(AccountDetailListActivity.class);
		await("empty notice", () -> details.findViewById(R.id.nonContentLayout).getVisibility() == View.VISIBLE);
		assertEquals("login_error", backend("/taxi_passenger/getAccountInfo.faces?phoneNum=" + WU + "&password=x"));
		assertEquals("error", backend(auth("/taxi_passenger/giveCoupon.faces", WU) + "&toPhoneNum=" + PHONE + "&money=1"));
		assertEquals("error", backend(auth("/taxi_passenger/taxRequest.faces", WU)
				+ "&totalMoney=10&num=1&price=10&taxTitle=a&contactor=b&address=c"));
		assertEquals("error", backend(auth("/taxi_passenger/updateAcountByRecharge.faces", WU) + "&payType=A&payPrice=-5"));
		assertEquals(0, wu.balance, 0);
	}

	// ---- helpers

	/** The text of the alert (ActivityAlertDialog) the app opened last. */
	static String alert() {
		// The app shows alerts by starting `ActivityAlertDialog`; the next started intent is taken
		// and removed from the queue, so each call reads a newer alert.
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no alert", i);
		return i.getStringExtra("alert_text");
	}
}
