/*
 * Home advertisement banner page. Each page has one center-cropped image view, loaded from the
 * advert's url appended to the server address and FILE, with the banner image options.
 */
package com.lanvevex.xiangzhao.holder;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.model.XzAdvertis;

/**
 * 首页广告Banner的页面, 显示广告图片
 */
public class NetworkImageHomeHolderView implements Holder<XzAdvertis> {

    private ImageView imageView;

    // 广告页面不发送消息: 首页的 handler 只处理定位(3)和分类点击(4)
    public NetworkImageHomeHolderView(Handler handler) {
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, XzAdvertis data) {
        // The page data carries only a path, so the prefix is added here. For example, a url of
        // /ad.png becomes SERVER followed by FILE/ad.png.
        ImageLoader.getInstance().displayImage(Constants.SERVER + "FILE" + data.getUrl(), imageView,
                Constants.imegeBannerOptions);
    }
}
