/*
 * Shows the stored chat history with one contact, page by page, from the local_msg table. onCreate
 * reads the contact from the intent extras, counts the matching rows to get the page total and
 * opens the last page, which holds the newest messages because rows are read in ascending id
 * order. The previous and next buttons and the page-number field all go through showPage, which
 * reruns the query with a new offset and refills the list that AdapterMsg shares with this
 * activity. Leaving the screen stops any voice clip the adapter is playing.
 */
package com.evdevik.android.taxi.passenger.im;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 与某个联系人的全部聊天记录，从本地local_msg表分页读出（每页20条，先显示最新一页）。
 * 由ActivityFormClient启动，extras: USERID, THE_OTHER_USERNAME, THE_OTHER_USERTYPE,
 * THE_OTHER_USER_NICKNAME。
 */
public class ActivityMsgRecord extends Activity {
	/**
	 * Rows per page; both the page count in onCreate and the LIMIT offset in showPage depend on
	 * it.
	 */
	private final static int NUM_PER_PAGE = 20;

	private TextView tvTitle;
	private LinearLayout backLayout;
	private ListView listview;
	private Button btnPrevious;
	private Button btnNext;
	private EditText curPageEdit;
	private TextView totalPageTv;

	private MyApp myApp;
	private AdapterMsg adapter;
	/**
	 * Shared with AdapterMsg by reference: showPage clears and refills this same list and then
	 * notifies the adapter, so the field must never be given a new list.
	 */
	private List<Msg> list = new ArrayList<Msg>();
	private String pUSERID;
	private String userName;
	private String userType;
	private String myUserId;
	/**
	 * Pages are numbered from 1, and once showPage has run curPage lies in 1..totalPage.
	 */
	private int curPage = 1;
	private int totalPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_record);
		myApp = (MyApp) getApplication();

		pUSERID = getIntent().getStringExtra("USERID");
		userName = getIntent().getStringExtra("THE_OTHER_USERNAME");
		userType = getIntent().getStringExtra("THE_OTHER_USERTYPE");
		String nickName = getIntent().getStringExtra("THE_OTHER_USER_NICKNAME");
		// Messages are stored per logged-in passenger, so this id is the third query argument next
		// to the contact's name and type.
		myUserId = myApp.getCurPassenger().getId() + "";

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText((nickName == null ? "" : nickName) + " 聊天记录");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		listview = (ListView) findViewById(R.id.listview);
		btnPrevious = (Button) findViewById(R.id.btn_previous);
		btnNext = (Button) findViewById(R.id.btn_next);
		curPageEdit = (EditText) findViewById(R.id.et_current_page_num);
		totalPageTv = (TextView) findViewById(R.id.tv_total_page_num);

		Drawable drawableInComing = myApp.getDrawableInComing();
		// For this one contact the incoming avatar is the app's launcher icon instead of the
		// shared one from MyApp.
		if (userName.contains(myApp.getSystemChatInfoPhone()) && userType.equals("1")) {
			drawableInComing = getResources().getDrawable(R.drawable.ic_launcher);
		}
		adapter = new AdapterMsg(this, list, drawableInComing, myApp.getDrawableOutGoing());
		listview.setAdapter(adapter);

		setListeners();
		// Ceiling division kept at least 1: 45 rows give (45 + 19) / 20 = 3 pages and 40 rows give
		// 2, while 0 rows give 0, which is raised to 1 so an empty history still shows page 1 of
		// 1.
		totalPage = Math.max(1, (countMessages() + NUM_PER_PAGE - 1) / NUM_PER_PAGE);
		showPage(totalPage);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curPage > 1) {
					showPage(curPage - 1);
				} else {
					myApp.displayToast("已经是第一页");
				}
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curPage < totalPage) {
					showPage(curPage + 1);
				} else {
					myApp.displayToast("已经是最后一页");
				}
			}
		});
		// 输入页码后按完成键跳到该页
		curPageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the done and go keys jump; returning false for any other action leaves it
				// to the field's default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
					int page;
					try {
						page = Integer.parseInt(curPageEdit.getText().toString().trim());
					} catch (NumberFormatException e) {
						// Anything that is not a whole number becomes 0, which the range check
						// rejects, so the toast shows and the field is reset to the current page.
						page = 0;
					}
					if (page < 1 || page > totalPage) {
						myApp.displayToast("请输入1到" + totalPage + "之间的页码");
						curPageEdit.setText("" + curPage);
					} else {
						showPage(page);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The three placeholders take, in this order, the contact's name, the contact's type and the
	 * current passenger's id; countMessages and showPage pass their arguments in that same order.
	 */
	private String selection() {
		return Constant.TABLE_COL.USER_ID + "=? and " + Constant.TABLE_COL.USER_TYPE + "=? and "
				+ Constant.TABLE_COL.MY_USER_ID + "=?";
	}

	private int countMessages() {
		DatabaseHelper dh = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			dh = new DatabaseHelper(this, "suoxun_database", 1);
			db = dh.getReadableDatabase();
			c = db.query("local_msg", new String[] { Constant.TABLE_COL.ID }, selection(),
					new String[] { userName, userType, myUserId }, null, null, null);
			return c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed count falls back to 0, so onCreate shows a single empty page.
			return 0;
		} finally {
			// Each call opens its own helper, and cursor, database and helper are closed here even
			// when the query throws.
			if (c != null) c.close();
			if (db != null) db.close();
			if (dh != null) dh.close();
		}
	}

	/** 读出第page页（按id从旧到新） */
	private void showPage(int page) {
		// curPage is set before the query, so a failed read still leaves the page field showing
		// the requested page over an empty or partial list.
		curPage = page;
		list.clear();
		DatabaseHelper dh = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			dh = new DatabaseHelper(this, "suoxun_database", 1);
			db = dh.getReadableDatabase();
			// The limit string is "offset,count": page 3 gives "40,20", rows 41 to 60 of this
			// contact's messages in id order; with 45 rows only 41 to 45 come back.
			c = db.query("local_msg", new String[] { Constant.TABLE_COL.ID, Constant.TABLE_COL.SOURCE_TYPE,
					Constant.TABLE_COL.USER_ID, Constant.TABLE_COL.MSG_TYPE, Constant.TABLE_COL.MSG_CONTENT,
					Constant.TABLE_COL.UNREAD, Constant.TABLE_COL.TIME }, selection(),
					new String[] { userName, userType, myUserId }, null, null, Constant.TABLE_COL.ID + " asc",
					((page - 1) * NUM_PER_PAGE) + "," + NUM_PER_PAGE);
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex(Constant.TABLE_COL.ID));
				String sourceType = c.getString(c.getColumnIndex(Constant.TABLE_COL.SOURCE_TYPE));
				String userId = c.getString(c.getColumnIndex(Constant.TABLE_COL.USER_ID));
				String msgType = c.getString(c.getColumnIndex(Constant.TABLE_COL.MSG_TYPE));
				String content = c.getString(c.getColumnIndex(Constant.TABLE_COL.MSG_CONTENT));
				String unRead = c.getString(c.getColumnIndex(Constant.TABLE_COL.UNREAD));
				String time = c.getString(c.getColumnIndex(Constant.TABLE_COL.TIME));
				// 1 收到的消息，其他为自己发出的；消息类型2为语音
				if ("1".equals(sourceType)) {
					// Received messages keep the sender id from the row and their unread flag;
					// sent ones are attributed to the USERID extra and are never unread.
					list.add(new Msg(id, userId, content, TimeRender.formatDate(time), "IN",
							"2".equals(msgType), "1".equals(unRead), time));
				} else {
					list.add(new Msg(id, pUSERID, content, TimeRender.formatDate(time), "OUT",
							"2".equals(msgType), false, time));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
			if (db != null) db.close();
			if (dh != null) dh.close();
		}
		adapter.notifyDataSetChanged();
		curPageEdit.setText("" + curPage);
		totalPageTv.setText("/" + totalPage);
		// Scrolls back to the first row of the newly loaded page.
		listview.setSelection(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the adapter's MediaPlayer so a clip does not keep playing after the screen goes
		// to the background.
		adapter.stopPlaying();
	}
}
