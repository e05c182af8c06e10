/*
 * Feeds a RecyclerView that repeats one text row after row, each with an optional live tag and a
 * spacer view. Callers should set the width and the live flag before setMarqueeStr, because only
 * setMarqueeStr notifies the list.
 */
package jp.co.syvovio.news24.view.common;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.syvovio.news24.R;

public class MarqueeAdapter extends RecyclerView.Adapter<MarqueeAdapter.MarqueeHolder> {

    private int screenWidth;
    private String marqueeStr;
    private boolean haveLive;

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public MarqueeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_marquee_layout, null);
        return new MarqueeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MarqueeHolder holder, int position) {
        // Zero means the width was never set, so the spacer keeps its layout width. The cast
        // requires the spacer's parent to be a LinearLayout.
        if (screenWidth != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder
                    .marginView.getLayoutParams();
            layoutParams.width = screenWidth;
            holder.marginView.setLayoutParams(layoutParams);
        }
        holder.bindData();
    }

    @Override
    public int getItemCount() {
        // A null or empty text gives no rows. Otherwise Integer.MAX_VALUE rows make the list
        // practically endless, each showing the same text.
        return TextUtils.isEmpty(marqueeStr) ? 0 : Integer.MAX_VALUE;
    }

    public void setMarqueeStr(String marqueeStr) {
        this.marqueeStr = marqueeStr;
        // Also an empty text, whose count of zero the list has to hear of.
        notifyDataSetChanged();
    }

    public void setLiveTag(boolean haveLive) {
        this.haveLive = haveLive;
    }

    public class MarqueeHolder extends RecyclerView.ViewHolder {

        private NotoSansRegular marqueeTv;
        private View liveView;
        private View marginView;

        public MarqueeHolder(View itemView) {
            super(itemView);
            marqueeTv = itemView.findViewById(R.id.item_marquee_tv);
            liveView = itemView.findViewById(R.id.item_marquee_live);
            marginView = itemView.findViewById(R.id.item_marquee_margin_view);
        }

        /**
         * Reads the adapter's fields when the row is bound. Rows bound before a setLiveTag call
         * keep the old tag until they are bound again.
         */
        public void bindData() {
            marqueeTv.setText(marqueeStr);
            liveView.setVisibility(haveLive ? View.VISIBLE : View.GONE);
        }
    }
}
