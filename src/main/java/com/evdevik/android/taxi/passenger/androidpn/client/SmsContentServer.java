/*
 * On each change notification it queries the SMS inbox newest first and reads the top message's
 * body. It writes the first standalone run of 4 to 6 digits into the code field and leaves the
 * field alone when there is none.
 */
package com.evdevik.android.taxi.passenger.androidpn.client;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收件箱有新短信时取最新一条，把其中的验证码（4到6位连续数字）填入输入框。
 * The observer runs on the handler's thread, so the caller's UI handler lets it set the text.
 */
public class SmsContentServer extends ContentObserver {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * The lookarounds reject runs inside longer numbers: in "code 123456 ref 12345678" it matches
	 * 123456, while "12345678" alone gives no match.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final Activity activity;
	private final EditText codeEdit;

	public SmsContentServer(Activity activity, Handler handler, EditText codeEdit) {
		super(handler);
		this.activity = activity;
		this.codeEdit = codeEdit;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(SMS_INBOX, new String[] { "body" }, null, null,
				"date desc");
		// The resolver may return null; the change is then ignored.
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				// A null body is matched as an empty string, so nothing is written.
				Matcher m = CODE.matcher(body == null ? "" : body);
				if (m.find()) {
					codeEdit.setText(m.group());
				}
			}
		} finally {
			// Closing in finally releases the cursor even if reading the column throws.
			cursor.close();
		}
	}
}
