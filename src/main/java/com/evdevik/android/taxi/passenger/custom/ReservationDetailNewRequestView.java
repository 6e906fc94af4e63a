/*
 * Builds one request card from R.layout.reservation_request_block_view, looking up its child views
 * once in the constructor. Text fields are filled by setters that pass their argument straight to
 * setText. The two image views are handed out through getters, so callers set the picture and
 * gender icon themselves.
 */
package com.evdevik.android.taxi.passenger.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;

public class ReservationDetailNewRequestView extends LinearLayout {

    private ImageView image;
    private TextView tvName;
    private ImageView genderImage;
    private TextView tvType;
    private TextView tvDistance;
    private TextView tvLabel;
    private TextView tvOneSentence;

    public ImageView getGenderImage() {
        return genderImage;
    }

    public ImageView getImage() {
        return image;
    }

    /**
     * The child views exist only after inflate has attached the layout to this view, so the
     * lookups must follow it. A missing id leaves its field null until the matching setter or
     * caller uses it.
     */
    public ReservationDetailNewRequestView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.reservation_request_block_view, this);
        image = (ImageView) findViewById(R.id.image);
        tvName = (TextView) findViewById(R.id.name);
        genderImage = (ImageView) findViewById(R.id.icon_gender);
        tvType = (TextView) findViewById(R.id.type);
        tvDistance = (TextView) findViewById(R.id.distance);
        tvLabel = (TextView) findViewById(R.id.label);
        tvOneSentence = (TextView) findViewById(R.id.request_one_sentence);

    }

    public void setName(String text) {
        tvName.setText(text);
    }

    public void setType(String text) {
        tvType.setText(text);
    }

    public void setDistance(String text) {
        tvDistance.setText(text);
    }

    public void setLabel(String text) {
        tvLabel.setText(text);
    }

    public void setOneSentence(String text) {
        tvOneSentence.setText(text);
    }

}
