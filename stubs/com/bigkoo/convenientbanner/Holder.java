package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ConvenientBanner library (not served by any registry): one page of a banner.
 * createView makes the page's view; UpdateUI then shows the data at that position in it.
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
