/*
 * Renders one history order row from R.layout.history_order_list_block_view, with setters pushing
 * text into views looked up once in the constructor. orderId is kept alongside for callers to read
 * back. setResponse also decides whether the driver section is visible and whether the row is
 * clickable, and setClickable in turn shows or hides the arrow. setResponse reads the type text
 * already on screen, so callers must call setType before setResponse.
 */
package com.evdevik.android.taxi.passenger.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;

public class HistoryOrderListBlockView extends LinearLayout {

    private TextView tvType;
    private TextView tvTips;
    private TextView tvTime;
    private TextView tvResponse;
    private TextView tvDriverName;
    private TextView tvDriverPhone;
    private TextView tvWaitPos;
    private TextView tvDesPos;
    private TextView tvCommentFromDriver;
    private TextView tvCommentFromPassenger;
    private LinearLayout arrowContainer;
    private LinearLayout driverContainer;
    private LinearLayout commentContainer;

    private int orderId;

    public HistoryOrderListBlockView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.history_order_list_block_view, this);
        tvType = (TextView) findViewById(R.id.type);
        tvTips = (TextView) findViewById(R.id.tips);
        tvTime = (TextView) findViewById(R.id.time);
        tvResponse = (TextView) findViewById(R.id.response);
        tvDriverName = (TextView) findViewById(R.id.driver_name);
        tvDriverPhone = (TextView) findViewById(R.id.driver_phone);
        tvWaitPos = (TextView) findViewById(R.id.wait_pos);
        tvDesPos = (TextView) findViewById(R.id.des_pos);
        tvCommentFromDriver = (TextView) findViewById(R.id.tv_comment_from_driver);
        tvCommentFromPassenger = (TextView) findViewById(R.id.tv_comment_from_passenger);
        arrowContainer = (LinearLayout) findViewById(R.id.arrow_container);
        driverContainer = (LinearLayout) findViewById(R.id.driver_container);
        commentContainer = (LinearLayout) findViewById(R.id.arrow_container);
    }

    /**
     * Overrides the View method so that the clickable state and the arrow always match. INVISIBLE
     * keeps the arrow's space in the layout, unlike GONE.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (!clickable) {
            arrowContainer.setVisibility(INVISIBLE);
        } else {
            arrowContainer.setVisibility(VISIBLE);
        }
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setType(String text) {
        tvType.setText(text);
    }

    /**
     * The int is turned into its decimal text, so 3 becomes "3". Passing an int straight to
     * setText would make Android treat it as a string resource id.
     */
    public void setTips(int num) {
        tvTips.setText(String.valueOf(num));
    }

    public void setTime(String text) {
        tvTime.setText(text);
    }

    /**
     * Checks the text now displayed together with tvType. With response 无回应 and type 一键叫车, the
     * driver block goes GONE, which frees its space, and the row becomes unclickable. Any other
     * pair shows the driver block and makes the row clickable, overriding any earlier setClickable
     * call.
     */
    public void setResponse(String text) {
        tvResponse.setText(text);
        // an unanswered one-tap call has no driver to show
        if (tvResponse.getText().toString().equals("无回应") &&
                tvType.getText().toString().equals("一键叫车")) {
            driverContainer.setVisibility(GONE);
            setClickable(false);
        } else {
            driverContainer.setVisibility(VISIBLE);
            setClickable(true);
        }
    }

    public void setDriverName(String text) {
        tvDriverName.setText(text);
    }

    public void setDriverPhone(String text) {
        tvDriverPhone.setText(text);
    }

    public void setWaitPos(String text) {
        tvWaitPos.setText(text);
    }

    public void setDesPos(String text) {
        tvDesPos.setText(text);
    }

    public void setCommentFromDriver(String text) {
        tvCommentFromDriver.setText(text);
    }

    public void setCommentFromPassenger(String text) {
        tvCommentFromPassenger.setText(text);
    }

}
