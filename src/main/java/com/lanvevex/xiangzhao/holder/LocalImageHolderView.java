/*
 * Banner page for bundled images. createView makes one center-cropped image view, and UpdateUI
 * sets it from the drawable resource id given for each position.
 */
package com.lanvevex.xiangzhao.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.Holder;

/**
 * 本地图片Banner的页面, 数据为图片资源id
 */
public class LocalImageHolderView implements Holder<Integer> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}
