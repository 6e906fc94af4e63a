/*
 * Shows a list of MbModule entries in a RecyclerView, one inflated row per entry with an icon, a
 * name and an optional count. The caller passes the list and context at construction and registers
 * a callback through setClickLister. Tapping a row reports its position and module to that
 * callback. The list reference is stored as given, so the caller must notify the adapter after
 * changing it.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.MbModule;

import java.util.List;

public class AdapterMbHome extends RecyclerView.Adapter<AdapterMbHome.ViewHolderMbHome>{

    /**
     * Indexed by adapter position; getItemCount returns its size, so it must not be null.
     */
    private List<MbModule> moduleList;
    private OnRvItemClick mRvItemClick;
    private Context mContext;

    public AdapterMbHome(List<MbModule> moduleList, Context mContext) {
        this.moduleList = moduleList;
        this.mContext = mContext;
    }

    /**
     * 设置点击监听事件
     */
    public void setClickLister(OnRvItemClick onRvItemClick) {
        mRvItemClick = onRvItemClick;
    }

    /**
     * 点击事件
     */
    public interface OnRvItemClick {
        void onItemClick(int position,MbModule module);
    }

    public class ViewHolderMbHome extends RecyclerView.ViewHolder {

        private TextView moduleText,moduleMbCount;
        private ImageView moduleImage;
        private LinearLayout moudleLlItem;

        public ViewHolderMbHome(View itemView) {
            super(itemView);
            moduleText = (TextView) itemView.findViewById(R.id.tv_text_module);
            moduleImage = (ImageView) itemView.findViewById(R.id.iv_mb_home_module);
            moduleMbCount = (TextView) itemView.findViewById(R.id.tv_mb_module);
            moudleLlItem = (LinearLayout) itemView.findViewById(R.id.ll_mb_home_item);
        }
    }

    @Override
    public ViewHolderMbHome onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adpter_mb_home_item, parent, false);
        return new ViewHolderMbHome(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderMbHome holder, final int position) {
        final MbModule mbModule = moduleList.get(position);
        if (mbModule != null){
            // A count of 3 shows "3个". A count of 0 clears the text.
            if (mbModule.getMbCount() != 0) {
                String number = mbModule.getMbCount() + "个";
                holder.moduleMbCount.setText(number);
            } else {
                holder.moduleMbCount.setText("");
            }
            holder.moduleImage.setImageDrawable(mContext.getResources().getDrawable(mbModule.getMoudleDrawable()));
            holder.moduleText.setText(mbModule.getMoudleName());
        }
        // The listener captures the position from this bind, so it reports that position until the
        // row is bound again.
        holder.moudleLlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRvItemClick.onItemClick(position,mbModule);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moduleList.size();
    }
}
