/*
 * Category banner page. Each page receives a list of categories and lays them out as a vertical
 * stack of rows, with four equal-width cells per row and a centered text view in each cell.
 * Tapping a cell sends message 4, with the category name and id, to the handler passed in.
 */
package com.lanvevex.xiangzhao.holder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.Holder;
import com.lanvevex.xiangzhao.model.XzCatalog;

import java.util.List;

/**
 * 首页分类Banner的一页: 最多8个分类, 每行4个; 点击分类发送 what=4 (catalogName, catalogId)
 */
public class NetworkCatagoryHolderView implements Holder<List<XzCatalog>> {

    /**
     * Each row has a weight sum of 4 and every cell weighs 1, so a short last row keeps its cells
     * at quarter width. For example, 6 items give one full row and a second row of 2 that fills
     * only the left half.
     */
    private static final int COLUMNS = 4;

    private Handler handler;
    private LinearLayout pageLayout;

    public NetworkCatagoryHolderView(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public View createView(Context context) {
        pageLayout = new LinearLayout(context);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        return pageLayout;
    }

    @Override
    public void UpdateUI(Context context, int position, List<XzCatalog> data) {
        // The banner can rebind a page it reuses, so old rows are removed first.
        pageLayout.removeAllViews();
        // Converts 90 dp to pixels, rounded to the nearest: density 2.75 gives 247.5 + 0.5 = 248.
        int rowHeight = (int) (90 * context.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout row = null;
        for (int i = 0; i < data.size(); i++) {
            // A new row starts at indexes 0, 4, 8 and so on. Index 0 always creates a row, so row
            // is set before any cell is added.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setWeightSum(COLUMNS);
                pageLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            }
            final XzCatalog catalog = data.get(i);
            TextView tvCatalog = new TextView(context);
            tvCatalog.setGravity(Gravity.CENTER);
            tvCatalog.setText(catalog.getCatalogname());
            tvCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 4;
                    Bundle bundle = new Bundle();
                    bundle.putString("catalogName", catalog.getCatalogname());
                    bundle.putString("catalogId", catalog.getId());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
            row.addView(tvCatalog, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
