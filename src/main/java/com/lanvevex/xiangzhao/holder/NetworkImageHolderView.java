/*
 * Banner page for service detail pictures. Each page has one center-cropped image view, loaded
 * through the shared image loader from the full address given as page data, with the banner image
 * options.
 */
package com.lanvevex.xiangzhao.holder;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.common.Constants;

/**
 * 服务详情图片Banner的页面, 数据为图片的完整地址
 */
public class NetworkImageHolderView implements Holder<String> {

    private ImageView imageView;

    // 图片页面不发送消息, handler 不使用
    public NetworkImageHolderView(Handler handler) {
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // The address is passed as given; no server prefix is added.
        ImageLoader.getInstance().displayImage(data, imageView, Constants.imegeBannerOptions);
    }
}
