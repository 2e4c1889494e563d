/*
 * List adapter for service cards shown two per row. Each list element is one row: a map whose
 * "left" and "right" entries are card maps with title, subtitle, price and image. getView inflates
 * or reuses a row and binds both halves through one helper. The helper sets the texts, starts the
 * image load and attaches a click listener that sends the card's title to the given handler.
 */
package com.lanvevex.xiangzhao.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;

import java.util.List;
import java.util.Map;

/**
 * 服务卡片列表，每行左右两张卡片（title、subtitle、price、image）；点击卡片发送 what=1，带 title
 */
public class ServiceListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Map<String, Map<String, Object>>> list;
    private Handler handler;

    public ServiceListAdapter(Context context, List<Map<String, Map<String, Object>>> list, Handler handler) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // Counts rows, not cards: 5 row maps show 10 cards.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows are fully rebound below, so no text, image or listener from an earlier card
        // stays behind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_service, null);
        }
        bindCard(convertView, R.id.left_service_layout, R.id.left_item_title, R.id.left_item_subtitle,
                R.id.left_item_price, R.id.left_list_image, list.get(position).get("left"));
        bindCard(convertView, R.id.right_service_layout, R.id.right_item_title, R.id.right_item_subtitle,
                R.id.right_item_price, R.id.right_list_image, list.get(position).get("right"));
        return convertView;
    }

    /**
     * Values are shown through toString, so a numeric price such as 25.5 appears as "25.5" with no
     * formatting. The image value goes to the loader as a full address.
     */
    private void bindCard(View row, int layoutId, int titleId, int subtitleId, int priceId, int imageId,
                          final Map<String, Object> card) {
        ((TextView) row.findViewById(titleId)).setText(card.get("title").toString());
        ((TextView) row.findViewById(subtitleId)).setText(card.get("subtitle").toString());
        ((TextView) row.findViewById(priceId)).setText(card.get("price").toString());
        ImageLoader.getInstance().displayImage(card.get("image").toString(), (ImageView) row.findViewById(imageId),
                Constants.imegeServiceOptions);
        ((LinearLayout) row.findViewById(layoutId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // card is captured as final, so each listener sends the title of the card it was
                // bound with, even after the row is reused and rebound.
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("title", card.get("title").toString());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }
}
