/*
 * Turns a list of Msg objects into chat rows and plays voice messages. getView picks the incoming
 * or outgoing half of one recycled row layout, and bind fills it with text or a voice button.
 * Tapping a voice button calls play, which releases any earlier player before starting a new one,
 * remembers the playing message for the playing indicator and marks an unread received clip as
 * read. The list belongs to the activity that passes it in; the adapter reads it and changes only
 * a message's unread flag.
 */
package com.evdevik.android.taxi.passenger.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * 聊天消息列表Adapter（ActivityFormClient、ActivityMsgRecord）：收到的消息在左、发出的在右，
 * 文字直接显示，语音点按播放（msg为本地文件路径），未读语音播放后标为已读。
 * 发出消息的状态：1 发送中，2 已发送，3 发送失败。
 */
public class AdapterMsg extends BaseAdapter {
	private Context context;
	private LayoutInflater layout;
	private List<Msg> list;
	private Drawable drawableInComing;
	private Drawable drawableOutGoing;
	private MyApp myApp;
	/**
	 * Only the player started by the latest play call; stopPlaying releases it and sets it back to
	 * null.
	 */
	private MediaPlayer mp;
	/** 正在播放的语音消息 */
	private Msg playingMsg;

	public AdapterMsg(Context context, List<Msg> list, Drawable drawableInComing, Drawable drawableOutGoing) {
		this.context = context;
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.drawableInComing = drawableInComing;
		this.drawableOutGoing = drawableOutGoing;
		this.myApp = (MyApp) context.getApplicationContext();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is refilled.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled through the ViewHolder kept in the view tag, so each branch below sets
		// every visibility it uses; a recycled row may still show another message's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.formclient_chat, null);
			holder.dateTv = (TextView) convertView.findViewById(R.id.formclient_row_date);
			holder.incoming = convertView.findViewById(R.id.incoming_msg);
			holder.incomingImage = (ImageView) convertView.findViewById(R.id.incoming_msg_image);
			holder.incomingTxt = (TextView) convertView.findViewById(R.id.incoming_msg_txt);
			holder.incomingVoice = convertView.findViewById(R.id.incoming_msg_voice);
			holder.incomingPlaying = convertView.findViewById(R.id.incoming_msg_voice_playing);
			holder.incomingUnread = convertView.findViewById(R.id.incoming_msg_voice_unread);
			holder.outgoing = convertView.findViewById(R.id.outgoing_msg);
			holder.outgoingImage = (ImageView) convertView.findViewById(R.id.outgoing_msg_image);
			holder.outgoingTxt = (TextView) convertView.findViewById(R.id.outgoing_msg_txt);
			holder.outgoingVoice = convertView.findViewById(R.id.outgoing_msg_voice);
			holder.outgoingPlaying = convertView.findViewById(R.id.outgoing_msg_voice_playing);
			holder.outgoingSending = convertView.findViewById(R.id.pb_outgoing_voice_sending);
			holder.outgoingFail = convertView.findViewById(R.id.iv_outgoing_voice_fail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Msg msg = list.get(position);
		holder.dateTv.setText(msg.getDate());
		boolean isVoice = Boolean.TRUE.equals(msg.getIsVoice());
		if ("IN".equals(msg.getFrom())) {
			holder.incoming.setVisibility(View.VISIBLE);
			holder.outgoing.setVisibility(View.GONE);
			if (drawableInComing != null) {
				holder.incomingImage.setImageDrawable(drawableInComing);
			}
			bind(msg, isVoice, holder.incomingTxt, holder.incomingVoice, holder.incomingPlaying);
			// The unread dot appears only on received voice messages still flagged unread.
			holder.incomingUnread.setVisibility(isVoice && Boolean.TRUE.equals(msg.getIsUnRead())
					? View.VISIBLE : View.GONE);
		} else {
			holder.incoming.setVisibility(View.GONE);
			holder.outgoing.setVisibility(View.VISIBLE);
			if (drawableOutGoing != null) {
				holder.outgoingImage.setImageDrawable(drawableOutGoing);
			}
			bind(msg, isVoice, holder.outgoingTxt, holder.outgoingVoice, holder.outgoingPlaying);
			// Status 1 shows the spinner and 3 the failure icon; status 2 or any other value hides
			// both.
			holder.outgoingSending.setVisibility("1".equals(msg.getStatus()) ? View.VISIBLE : View.GONE);
			holder.outgoingFail.setVisibility("3".equals(msg.getStatus()) ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	private void bind(final Msg msg, boolean isVoice, TextView txt, View voice, View playing) {
		// Compared by reference: only the exact Msg object passed to play shows the playing
		// indicator.
		playing.setVisibility(msg == playingMsg ? View.VISIBLE : View.GONE);
		if (isVoice) {
			txt.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
			// The listener is set again on each bind so a recycled row plays the message it now
			// shows.
			voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					play(msg);
				}
			});
		} else {
			voice.setVisibility(View.GONE);
			txt.setVisibility(View.VISIBLE);
			txt.setText(msg.getMsg());
		}
	}

	/** 播放语音；聊天界面不在前台（canPlay为false）时不播放 */
	private void play(Msg msg) {
		// When the adapter belongs to ActivityFormClient and canPlay is false the tap is ignored;
		// other hosts such as ActivityMsgRecord have no such check.
		if (context instanceof ActivityFormClient && !((ActivityFormClient) context).canPlay) {
			return;
		}
		// Releasing the earlier player first keeps at most one clip started by this adapter
		// playing.
		stopPlaying();
		try {
			mp = new MediaPlayer();
			mp.setDataSource(msg.getMsg());
			// prepare reads the local file synchronously; a missing or unreadable path throws here
			// and lands in the catch.
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					// When a clip ends by itself the indicator is cleared, but the player is kept
					// until the next play or stopPlaying.
					playingMsg = null;
					notifyDataSetChanged();
				}
			});
			mp.start();
			playingMsg = msg;
			if (context instanceof ActivityFormClient) {
				// 聊天界面onPause时释放
				((ActivityFormClient) context).mp = mp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the player is released and the unread flag below is left unchanged.
			stopPlaying();
			myApp.displayToast("语音文件不存在！");
			return;
		}
		// Only after a successful start is a received unread clip marked read, first in memory and
		// then, when the message has a positive id, through MyApp.
		if ("IN".equals(msg.getFrom()) && Boolean.TRUE.equals(msg.getIsUnRead())) {
			msg.setIsUnRead(false);
			if (msg.getId() != null && msg.getId() > 0) {
				myApp.updateMsgRead(msg.getId());
			}
		}
		notifyDataSetChanged();
	}

	/** 停止并释放正在播放的语音 */
	public void stopPlaying() {
		// Does not refresh the list; a caller that needs the playing indicator hidden at once must
		// call notifyDataSetChanged itself.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		playingMsg = null;
	}

	static class ViewHolder {
		TextView dateTv, incomingTxt, outgoingTxt;
		ImageView incomingImage, outgoingImage;
		View incoming, incomingVoice, incomingPlaying, incomingUnread;
		View outgoing, outgoingVoice, outgoingPlaying, outgoingSending, outgoingFail;
	}
}
