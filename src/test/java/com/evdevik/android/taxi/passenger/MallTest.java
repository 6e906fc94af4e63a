package com.evdevik.android.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.evdevik.android.taxi.passenger.activity.ImagePagerActivity;
import com.evdevik.android.taxi.passenger.activity.MBCategory;
import com.evdevik.android.taxi.passenger.activity.MBHome;
import com.evdevik.android.taxi.passenger.activity.MBchangeCity;
import com.evdevik.android.taxi.passenger.activity.MBmyCoin;
import com.evdevik.android.taxi.passenger.activity.MBpassengerScore;
import com.evdevik.android.taxi.passenger.activity.MBshopDetail;
import com.evdevik.android.taxi.passenger.activity.MBshopOrderList;
import com.evdevik.android.taxi.passenger.activity.MbshopPay;
import com.evdevik.android.taxi.passenger.entity.ProductCategory;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.entity.ShopOrder;

import backend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J60 mall home, J61 shops, J62 pay a shop in coins, J63 mall city, J64 coins and scores.
 * Seeded: 林小姐 holds 12 coins and 50 yuan; she paid 川味人家 (not rated) and 潮汕牛肉火锅 (rated 5).
 */
public class MallTest extends AppTest {

	/**
	 * The screens' loads (AsyncTasks, run one after another) still under way finish within their test:
	 * answered later, they would reach the next test's stand-in and main looper (a stale wait dialog dismissed).
	 */
	@After
	public void finishLoads() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			FutureTask<Void> mark = new FutureTask<Void>(() -> { }, null);
			AsyncTask.SERIAL_EXECUTOR.execute(mark); // runs after every load queued before it
			mark.get(10, TimeUnit.SECONDS);
			if (main.isIdle()) {
				return;
			}
			main.idle(); // their answers, which may queue more
		}
	}

	@Test
	public void j60MallHome() throws Exception {
		logIn(PHONE);
		locate();
		MBHome home = open(MBHome.class);
		await("categories and coins", () -> text(home, R.id.category4Tv).equals("酒店住宿") && text(home, R.id.myCoinTv).equals("12个"));
		assertEquals("美食", text(home, R.id.category1Tv));
		assertEquals("深圳市", text(home, R.id.rightTv));
		await("adverts", () -> pager(home, R.id.smallViewPager).getAdapter() != null);
		assertEquals(2, pager(home, R.id.viewPager).getAdapter().getCount());
		assertEquals(2, ((android.view.ViewGroup) home.findViewById(R.id.small_dot_layout)).getChildCount());

		// the first big advert opens its shop, 川味人家, within 美食
		tapPage(pager(home, R.id.viewPager), 0);
		Intent shop = shadowOf(home).getNextStartedActivity();
		assertEquals(MBshopDetail.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopId"));
		assertEquals(1, ((ProductCategory) shop.getSerializableExtra("category")).getId());

		// a merchant logged in: the shop is read again; a shop that is gone logs the merchant out
		app().setCurShop(new Shop(new JSONObject(backend(auth("/app/miaobi/getShop.faces", PHONE) + "&shopId=5")).getJSONObject("shop")));
		store().shop(5).name = "海景大酒店";
		open(MBHome.class);
		await("shop read", () -> "海景大酒店".equals(app().getCurShop().getName()));
		store().shops.remove(store().shop(5));
		open(MBHome.class);
		await("merchant logged out", () -> !app().isShopLogin());
	}

	@Test
	public void j61ShopsOfACategory() throws Exception {
		logIn(PHONE);
		locate();
		MBHome home = open(MBHome.class);
		await("categories", () -> text(home, R.id.category1Tv).equals("美食"));
		click(home, R.id.category1Layout);
		MBCategory cat = next(home, MBCategory.class);
		await("nearest first", () -> names(cat).equals(Arrays.asList("星光KTV", "川味人家", "潮汕牛肉火锅", "海景酒店")));
		assertEquals("美食", text(cat, R.id.title));
		assertEquals("29%", rowText(cat, 0, R.id.categoryValueTxt));
		assertEquals("2km", rowText(cat, 3, R.id.distanceTv));
		assertEquals("3次", rowText(cat, 1, R.id.orderCountTv));

		sortBy(cat, 1);
		await("best rated first", () -> names(cat).equals(Arrays.asList("潮汕牛肉火锅", "川味人家", "海景酒店", "星光KTV")));
		assertEquals("好评优先 ", text(cat, R.id.curSortTypeTv));
		sortBy(cat, 2);
		await("most paid first", () -> names(cat).equals(Arrays.asList("川味人家", "潮汕牛肉火锅", "海景酒店", "星光KTV")));

		// 川味人家: its description, a text between the first two pictures; the second picture opens second
		ListView shops = list(cat);
		assertTrue("a sorted list takes taps", shops.isEnabled());
		shops.performItemClick(null, 1, 0);
		MBshopDetail detail = next(cat, MBshopDetail.class);
		assertEquals("川味人家", text(detail, R.id.title));
		ListView desc = (ListView) detail.findViewById(R.id.listView);
		await("description", () -> desc.getAdapter() != null && desc.getAdapter().getCount() == 4);
		assertEquals("营业时间10:00-22:00，大厅可容纳80人就餐", text(row(desc, 1), R.id.contentTv));
		assertTrue(row(desc, 2).findViewById(R.id.picImage).performClick());
		ImagePagerActivity pictures = next(detail, ImagePagerActivity.class);
		assertEquals(1, ((ViewPager) pictures.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/3", text(pictures, R.id.indicator));
		assertEquals(Arrays.asList("/upload/shop/1_1.png", "/upload/shop/1_2.png", "/upload/shop/1_3.png"),
				pictures.getIntent().getStringArrayListExtra("image_urls"));

		// navigation: without the map app the stand-in refuses as the SDK does, and the app offers it
		click(detail, R.id.naviLayout);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void j62PayAShopInCoins() throws Exception {
		Store.Passenger lin = logIn(PHONE);
		MbshopPay pay = payScreen(12);
		assertEquals("喵币抵扣20%", text(pay, R.id.percentTv));

		type(pay, R.id.payPriceEdit, "3o");
		click(pay, R.id.payBtn);
		assertEquals("请输入正确的消费金额。", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.payPriceEdit, "100");
		click(pay, R.id.payBtn);
		assertEquals("钱包余额不足，请使用其他支付。", ShadowToast.getTextOfLatestToast());

		type(pay, R.id.payPriceEdit, "30");
		assertEquals("使用6个（共12个）", text(pay, R.id.mbCountTv));
		assertEquals("24.00", text(pay, R.id.payPriceTv));
		click(pay, R.id.payBtn);
		await("paid", pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(6, lin.coins);
		assertEquals(26, lin.balance, 0.001);
		Store.ShopOrder o = last(store().shopOrders);
		assertEquals(Arrays.asList(lin.id, 1, 1, 30.0, 6, 24.0, "M"),
				Arrays.asList(o.passengerId, o.shopId, o.categoryId, o.totalPay, o.mbCoinPay, o.payPrice, o.payType));
		assertEquals(210 + 30, store().shop(1).money, 0.001);

		// the rest by Alipay, once paid there, at a share of 29 % and with coins enough: the wallet stays as it is
		PayTask.paidForTests = true;
		store().shop(1).rates[0] = 0.29;
		lin.coins = 40;
		MbshopPay again = payScreen(40);
		assertEquals("喵币抵扣29%", text(again, R.id.percentTv));
		click(again, R.id.alipayLayout);
		type(again, R.id.payPriceEdit, "100");
		click(again, R.id.payBtn);
		await("paid by Alipay", again::isFinishing);
		assertEquals(11, lin.coins);
		assertEquals(26, lin.balance, 0.001);
		assertEquals(Arrays.asList(100.0, 29, 71.0, "A"), Arrays.asList(last(store().shopOrders).totalPay,
				last(store().shopOrders).mbCoinPay, last(store().shopOrders).payPrice, last(store().shopOrders).payType));
	}

	@Test
	public void j63MallCity() throws Exception {
		logIn(PHONE);
		// nowhere located and no city visited yet: nothing to confirm
		MBchangeCity none = open(MBchangeCity.class);
		assertEquals("", text(none, R.id.curCityTv));
		click(none, R.id.rightTv);
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		assertFalse(none.isFinishing());

		locate();
		MBHome home = open(MBHome.class);
		await("categories", () -> text(home, R.id.category1Tv).equals("美食"));
		click(home, R.id.rightTv);
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		MBchangeCity city = open(MBchangeCity.class, asked.intent);
		assertEquals("深圳市", text(city, R.id.locationCityTv));
		AbsListView hot = (AbsListView) city.findViewById(R.id.hotCityGridView);
		assertEquals(7, hot.getAdapter().getCount());
		type(city, R.id.cityEdit, "广");
		ListView found = (ListView) city.findViewById(R.id.searchListView);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("广州市", text(row(found, 1), R.id.cityNameText));
		found.performItemClick(row(found, 1), 1, 0);
		assertEquals("广州市", text(city, R.id.curCityTv));
		click(city, R.id.rightTv);
		assertTrue(city.isFinishing());
		shadowOf(home).receiveResult(asked.intent, shadowOf(city).getResultCode(), null);
		assertEquals("广州市", text(home, R.id.rightTv));

		// the shops of the visit city
		click(home, R.id.category1Layout);
		MBCategory cat = next(home, MBCategory.class);
		await("广州's shops", () -> names(cat).equals(Arrays.asList("粤味茶楼")));
		MBchangeCity again = open(MBchangeCity.class);
		assertEquals(1, ((AbsListView) again.findViewById(R.id.visitCityGridView)).getAdapter().getCount());
		assertEquals("广州市", text(again, R.id.curCityTv));
	}

	@Test
	public void j64CoinsAndScore() throws Exception {
		logIn(PHONE);
		MBmyCoin coins = open(MBmyCoin.class);
		await("coins", () -> text(coins, R.id.coinTv).equals("12个"));
		click(coins, R.id.activityLayout);
		assertTrue(shadowOf(coins).getNextStartedActivity().getStringExtra("url").endsWith("/taxi_passenger/newsShow.faces?newsId=11"));
		click(coins, R.id.rightTv);
		MBshopOrderList orders = next(coins, MBshopOrderList.class);
		await("orders", () -> names(orders).equals(Arrays.asList("潮汕牛肉火锅", "川味人家")));
		assertEquals(View.VISIBLE, row(list(orders), 1 + 0).findViewById(R.id.scoreLayout).getVisibility());
		View unrated = row(list(orders), 1 + 1);
		assertEquals(View.VISIBLE, unrated.findViewById(R.id.waitScoreTv).getVisibility());
		assertEquals("￥50.0", text(unrated, R.id.totalPriceTv));

		assertTrue(unrated.findViewById(R.id.passengerScoreBtn).performClick());
		IntentForResult asked = shadowOf(orders).getNextStartedActivityForResult();
		MBpassengerScore score = open(MBpassengerScore.class, asked.intent);
		assertEquals("川味人家", text(score, R.id.shopNameTv));
		click(score, R.id.submitBtn);
		assertEquals("请至少选择一颗星", ShadowToast.getTextOfLatestToast());
		click(score, R.id.star2);
		assertEquals("2分", text(score, R.id.scoreTv));
		click(score, R.id.submitBtn);
		await("rated", score::isFinishing);
		assertEquals("评分成功。", ShadowToast.getTextOfLatestToast());
		assertEquals(2, store().shopOrders.get(3).passengerScore);
		// 川味人家's score: (4 + 4 + 2) / 3, rounded
		assertEquals(3, store().shopScore(store().shop(1)));

		back(score, orders, asked);
		await("list reloaded", () -> names(orders).size() == 2
				&& row(list(orders), 2).findViewById(R.id.scoreLayout).getVisibility() == View.VISIBLE);
	}

	/** The stand-in refuses a payment the passenger can no longer make, and a second score of one order. */
	@Test
	public void refusedPaymentAndScore() throws Exception {
		Store.Passenger lin = logIn(PHONE);
		MbshopPay pay = payScreen(12);
		lin.coins = 0; // spent meanwhile on another phone
		type(pay, R.id.payPriceEdit, "30");
		click(pay, R.id.payBtn);
		awaitToast("支付失败，请稍后再试。");
		assertEquals(6, store().shopOrders.size());
		assertEquals(50, lin.balance, 0.001);

		// a score screen left open for an order rated meanwhile (潮汕牛肉火锅, 5)
		JSONObject answer = new JSONObject(backend(auth("/app/miaobi/getShopOrderList.faces", PHONE) + "&curPage=1&pageSize=10"));
		Intent intent = new Intent(app(), MBpassengerScore.class)
				.putExtra("shopOrder", new ShopOrder(answer.getJSONArray("shopOrderList").getJSONObject(0)));
		MBpassengerScore score = open(MBpassengerScore.class, intent);
		click(score, R.id.star3);
		click(score, R.id.submitBtn);
		awaitToast("保存失败");
		assertFalse(score.isFinishing());
		assertEquals(5, last(store().shopOrders).passengerScore);
	}

	/** A list that reaches its end or is refused completes, so a later pull still refreshes. */
	@Test
	public void listsCompleteAtTheEndAndOnRefusal() throws Exception {
		logIn(PHONE);
		locate();
		Intent intent = new Intent(app(), MBCategory.class)
				.putExtra("category", new ProductCategory(new JSONObject("{\"id\":3,\"name\":\"丽人美发\"}")));
		MBCategory cat = open(MBCategory.class, intent);
		await("one shop", () -> names(cat).equals(Arrays.asList("悦美美发")));
		cat.onLoadMore();
		awaitToast("没有更多了");
		cat.onRefresh();
		await("refreshed", () -> names(cat).size() == 1);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// opened without a category: nothing to load, and a pull does not fail
		MBCategory bare = open(MBCategory.class);
		bare.onRefresh();
		assertEquals(View.VISIBLE, bare.findViewById(R.id.nonContentLayout).getVisibility());

		// a passenger whose password changed meanwhile: the order list is refused, shows none, and can be pulled again
		store().passengerByPhone(PHONE).password = Store.md5Upper("changed");
		MBshopOrderList orders = open(MBshopOrderList.class);
		await("refused", () -> orders.findViewById(R.id.nonContentLayout).getVisibility() == View.VISIBLE);
		orders.onRefresh();
		await("refused again", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.nonContentLayout).getVisibility());
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	/** 川味人家 opened from its advert (shopId and 美食), described, then 买单 with the coins read. */
	MbshopPay payScreen(int coins) throws Exception {
		locate();
		Intent intent = new Intent(app(), MBshopDetail.class).putExtra("shopId", "1")
				.putExtra("category", new ProductCategory(new JSONObject("{\"id\":1,\"name\":\"美食\"}")));
		MBshopDetail detail = open(MBshopDetail.class, intent);
		ListView desc = (ListView) detail.findViewById(R.id.listView);
		await("shop and description", () -> text(detail, R.id.title).equals("川味人家") && desc.getAdapter() != null);
		click(detail, R.id.payBtn);
		MbshopPay pay = next(detail, MbshopPay.class);
		await("coins", () -> text(pay, R.id.mbCountTv).equals("使用0个（共" + coins + "个）"));
		return pay;
	}

	static ViewPager pager(Activity a, int id) {
		return (ViewPager) a.findViewById(id);
	}

	static void tapPage(ViewPager pager, int position) {
		assertTrue(((View) pager.getAdapter().instantiateItem(pager, position)).performClick());
	}

	static void sortBy(MBCategory cat, int position) {
		click(cat, R.id.selectSortLayout);
		ListView sorts = (ListView) cat.findViewById(R.id.sortListView);
		sorts.performItemClick(row(sorts, position), position, 0);
	}

	/** The names (nameTxt) of a pull list's rows. */
	static List<String> names(Activity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter(a).getCount(); i++) {
			out.add(rowText(a, i, R.id.nameTxt));
		}
		return out;
	}
}
