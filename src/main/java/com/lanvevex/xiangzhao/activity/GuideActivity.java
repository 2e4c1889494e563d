/*
 * Full-screen guide made of two swipeable GuideFragment pages, with a row of dots that marks the
 * current page. initGuideFragment builds the fragment list, hands it to the pager adapter, and
 * adds one dot per fragment. PointsOnPageChangeListener then repaints the dots on each page
 * change. Dot index i corresponds to page index i, because both lists are built from the same
 * fragment count.
 */
package com.lanvevex.xiangzhao.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GuideActivity extends FragmentActivity {

    private ViewPager viewPager;
    private GuidePagerAdapter guidePagerAdapter;
    private LinearLayout dotsLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, and the fullscreen flag hides the
        // status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        super.onCreate(savedInstanceState);
        initGuideFragment();
    }

    /**
     * This list is shared by reference with GuidePagerAdapter, so the pager and the dot loop see
     * the same pages.
     */
    List<Fragment> fragments = new Vector<Fragment>();
    private List<ImageView> dots = new ArrayList<ImageView>();

    public void initGuideFragment() {

        // The first page passes 0 and false for the last two arguments; only the second page gets
        // an extra icon resource and true.
        fragments.add(GuideFragment.newInstance(
                R.mipmap.guide_01, 0, false));
        fragments.add(GuideFragment.newInstance(
                R.mipmap.guide_02, R.mipmap.gudide_into_icon, true));

        guidePagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(guidePagerAdapter);
        viewPager.setOnPageChangeListener(new PointsOnPageChangeListener());
        dotsLinearLayout=(LinearLayout)findViewById(R.id.guide_indicator);
        //循环添加引导圆点
        for (int i = 0; i < fragments.size(); i++) {
            ImageView dotImageView = new ImageView(this);
            // These LayoutParams sizes and margins are raw pixels, not dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(15, 0, 15, 0);
            dotImageView.setLayoutParams(lp);
            if (i == 0) {
                dotImageView.setBackgroundResource(R.mipmap.ic_dot_selected);
            } else {
                dotImageView.setBackgroundResource(R.mipmap.ic_dot_default);
            }
            dotsLinearLayout.addView(dotImageView);
            dots.add(dotImageView);
        }

    }

    /**
     * Serves pages straight from the list it was given; the page count is the list size.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public GuidePagerAdapter(FragmentManager fm,
                                 @NonNull List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        public List<Fragment> getFragments() {
            return fragments;
        }
    }


    class PointsOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Repaints every dot so that only the one at the selected position shows the selected
         * image.
         */
        @Override
        public void onPageSelected(int position) {

            for (int i = 0; i < dots.size(); i++) {
                if (i == position) {
                    dots.get(i).setBackgroundResource(R.mipmap.ic_dot_selected);
                } else {
                    dots.get(i).setBackgroundResource(R.mipmap.ic_dot_default);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
