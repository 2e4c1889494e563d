/*
 * Count badge drawn as a small bold white TextView laid over another view. setTargetView wraps the
 * target in a new FrameLayout that takes the target's old place and params and puts the badge on
 * top, and gravity and margins are then set through FrameLayout.LayoutParams. Setting the count
 * updates both the text and the visibility.
 */
package com.lanvevex.xiangzhao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：盖在目标控件上，数量为0时隐藏
 */
public class BadgeView extends TextView {

    private int badgeCount;

    public BadgeView(Context context) {
        super(context);
        // FrameLayout params from the start, because setBadgeGravity and setBadgeMargin cast
        // getLayoutParams() to that type.
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
        // Starts hidden, with count 0.
        setBadgeCount(0);
    }

    /**
     * 圆角背景，radius单位dip
     */
    public void setBackground(int dipRadius, int badgeColor) {
        float radius = dip2Px(dipRadius);
        // Eight values, an x and a y radius for each of the four corners.
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // Null inset and inner radii give a filled shape with no hole.
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radiusArray, null, null));
        background.getPaint().setColor(badgeColor);
        // Takes two ints, so this method is an overload, not an override, of
        // View.setBackground(Drawable).
        setBackgroundDrawable(background);
    }

    /**
     * 角标在目标控件上的位置，如 Gravity.TOP|Gravity.RIGHT
     */
    public void setBadgeGravity(int gravity) {
        // The params are set again after the change so the new gravity is applied.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * 角标外边距，单位dip
     */
    public void setBadgeMargin(int leftDipMargin, int topDipMargin, int rightDipMargin, int bottomDipMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Each margin goes through dip2Px, so 4 dip at density 2 becomes 8 px.
        params.leftMargin = dip2Px(leftDipMargin);
        params.topMargin = dip2Px(topDipMargin);
        params.rightMargin = dip2Px(rightDipMargin);
        params.bottomMargin = dip2Px(bottomDipMargin);
        setLayoutParams(params);
    }

    /**
     * 设置数量，小于等于0时隐藏角标
     */
    public void setBadgeCount(int count) {
        badgeCount = count;
        setText(String.valueOf(count));
        // Negative counts also hide the badge, although their text is still set.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * 把角标盖在目标控件上：目标控件在原父控件中的位置换成一个FrameLayout，里面放目标控件和角标
     */
    public void setTargetView(View target) {
        ViewGroup parentContainer = (ViewGroup) target.getParent();
        // Index and params are read before removal, since both are lost once the target is
        // detached.
        int groupIndex = parentContainer.indexOfChild(target);
        ViewGroup.LayoutParams targetLayoutParams = target.getLayoutParams();
        // target must have a ViewGroup parent, or the cast and this call fail.
        parentContainer.removeView(target);

        FrameLayout badgeContainer = new FrameLayout(getContext());
        // The container takes the target's slot and params, so siblings keep their layout.
        parentContainer.addView(badgeContainer, groupIndex, targetLayoutParams);
        // The target fills the container, which now has the target's old size.
        badgeContainer.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so the badge draws above the target; the badge must not already have a
        // parent, or addView throws.
        badgeContainer.addView(this);
    }

    private int dip2Px(float dip) {
        // Rounds to the nearest pixel, as AppUtils.dip2px does.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
