/*
 * Feeds a home-screen ListView from one shared list of mixed objects. Row 0 is an advertisement
 * carousel, row 1 is a paged carousel of catalog grids, and every later row is an XzDoubleService
 * showing two services side by side. getItemViewType picks the layout by position alone, so the
 * caller must put the objects in that order. getView inflates or reuses a row, binds its data, and
 * hands the constructor's Handler to the carousel page holders. Service cells carry their
 * XzService as the view tag and share one click listener, set through setServiceClickListener, so
 * that listener can read the tapped service from the clicked view.
 */
package com.lanvevex.xiangzhao.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.holder.NetworkCatagoryHolderView;
import com.lanvevex.xiangzhao.holder.NetworkImageHomeHolderView;
import com.lanvevex.xiangzhao.model.XzAdvertis;
import com.lanvevex.xiangzhao.model.XzCatalog;
import com.lanvevex.xiangzhao.model.XzDoubleService;
import com.lanvevex.xiangzhao.model.XzService;
import com.lanvevex.xiangzhao.util.AppUtils;
import com.lanvevex.xiangzhao.util.MapUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter {

    /**
     * The pattern keeps at least one integer digit and always two decimals: 1.5 becomes "1.50" and
     * 850 becomes "850.00".
     */
    final DecimalFormat doubleDf = new DecimalFormat("######0.00");

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Static, so every HomeListAdapter shares one list; constructing a new adapter replaces the
     * rows seen by any existing one.
     */
    private static List<Object> list;

    /**
     * Passed unchanged to each NetworkImageHomeHolderView and NetworkCatagoryHolderView this
     * adapter creates.
     */
    private Handler weakReferenceHandler;

    /**
     * Overwritten on each service-row bind, so these hold only the services of the row bound most
     * recently.
     */
    XzService leftService = null;
    XzService rightService = null;


    /**
     * Shared by both cells of every service row; getView attaches whatever value this field holds
     * at bind time, so set it before rows are bound.
     */
    private View.OnClickListener serviceClickListener;


    public View.OnClickListener getServiceClickListener() {
        return serviceClickListener;
    }

    public void setServiceClickListener(View.OnClickListener serviceClickListener) {
        this.serviceClickListener = serviceClickListener;
    }


    /**
     * The list is stored by reference, so later changes to it show once the ListView rebinds.
     */
    public HomeListAdapter(Context context, List<Object> list, Handler handler) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        HomeListAdapter.list = list;
        this.weakReferenceHandler = handler;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts (advertisement carousel, catalog carousel and two-service row) match the
        // values 0, 1 and 2 returned by getItemViewType.
        return 3;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty ListView instead of throwing.
        return list != null ? list.size() : 0;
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
    public int getItemViewType(int position) {
        // The type depends on position only: position 0 gives 0, 1 gives 1, and 5 gives 2,
        // whatever object the list holds there.
        int p;
        if (position == 0) {
            p = 0;
        } else if (position == 1) {
            p = 1;
        } else {
            p = 2;
        }
        return p;
    }

    static class BannerHolder {
        public ConvenientBanner<XzAdvertis> convenientBanner;
    }

    static class GridViewHolder {
        public GridView categoryGridView;
    }

    static class ServiceListHolder {
        public TextView leftTitle;
        public TextView leftSubTitle;
        public TextView leftPrice;
        public TextView leftDesc;
        public ImageView leftImageView;
        public TextView leftItemDistince;
        public LinearLayout leftLinearLayout;

        public TextView rightTitle;
        public TextView rightSubTitle;
        public TextView rightPrice;
        public ImageView rightImageView;
        public TextView rightItemDistince;
        public LinearLayout rightLinearLayout;
    }


    static class CatagoryBannerHolder {
        public ConvenientBanner<List<List<Map<String, Object>>>> catagoryConvenientBanner;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Calls toString on the element, so a null entry throws here before any binding.
        Log.i("com.xz", "getView--" + list.get(position).toString());

        int type = getItemViewType(position);
        switch (type) {
            // Position 0 must hold a List<XzAdvertis>; the cast is unchecked, so a wrong element
            // type fails only once the carousel reads it.
            case 0:
                BannerHolder bannerHolder;
                // The row is inflated again on every bind, so a refresh shows the new ads.
                convertView = null;
                if (convertView == null) {
                    bannerHolder = new BannerHolder();
                    convertView = layoutInflater.inflate(R.layout.item_banner_home, null);
                    bannerHolder.convenientBanner = (ConvenientBanner) convertView.findViewById(R.id.convenientBanner);
                    bannerHolder.convenientBanner.setPages(
                            new CBViewHolderCreator<NetworkImageHomeHolderView>() {
                                @Override
                                public NetworkImageHomeHolderView createHolder() {
                                    return new NetworkImageHomeHolderView(weakReferenceHandler);
                                }
                            }, (List<XzAdvertis>) list.get(position))
                            .setPageIndicator(new int[]{R.mipmap.ic_dot_default, R.mipmap.ic_dot_selected})
                            .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
                } else {
                    bannerHolder = (BannerHolder) convertView.getTag();
                }

                break;
            case 1:
                CatagoryBannerHolder catagoryBannerHolder;
                // Used only to size the carousel; the same element goes to setPages below under a
                // different generic type, which compiles because both casts are unchecked.
                List<List<XzCatalog>> catalogPages = (List<List<XzCatalog>>) list.get(position);


                // The row is inflated again on every bind, so a refresh shows the new catalogs.
                convertView = null;
                if (convertView == null) {
                    catagoryBannerHolder = new CatagoryBannerHolder();
                    convertView = layoutInflater.inflate(R.layout.item_banner_homecatagory, null);
                    catagoryBannerHolder.catagoryConvenientBanner = (ConvenientBanner) convertView.findViewById(R.id.catagoryConvenientBanner);
                    if (catalogPages.size() > 0) {
                        // one row of categories fits in 90dp, more need two rows
                        if (catalogPages.get(0) != null && catalogPages.get(0).size() <= 4) {
                            // For example, a first page of 4 catalogs gets 90dp, while one of 5,
                            // or a null first page, gets 180dp; only the first page is checked, so
                            // it sets the height for every page.
                            catagoryBannerHolder.catagoryConvenientBanner.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(context, 90.0f)));
                        } else {
                            catagoryBannerHolder.catagoryConvenientBanner.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(context, 180.0f)));
                        }

                        catagoryBannerHolder.catagoryConvenientBanner.setPages(
                                new CBViewHolderCreator<NetworkCatagoryHolderView>() {
                                    @Override
                                    public NetworkCatagoryHolderView createHolder() {
                                        return new NetworkCatagoryHolderView(context, weakReferenceHandler);
                                    }
                                }, (List<List<List<Map<String, Object>>>>) list.get(position))
                                .setPageIndicator(new int[]{R.mipmap.ic_dot_default, R.mipmap.ic_dot_selected})
                                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
                    } else {
                        // With no pages the carousel is hidden and takes no space, instead of
                        // showing an empty carousel.
                        catagoryBannerHolder.catagoryConvenientBanner.setVisibility(View.GONE);
                    }
                } else {
                    catagoryBannerHolder = (CatagoryBannerHolder) convertView.getTag();
                }
                break;

            default:
                ServiceListHolder holder;
                // Service rows are the only type that reuses convertView; they find their views
                // once and cache them in the tag.
                if (convertView == null) {
                    holder = new ServiceListHolder();
                    convertView = layoutInflater.inflate(R.layout.item_list_service, null);
                    holder.leftTitle = (TextView) convertView.findViewById(R.id.left_item_title);
                    holder.leftSubTitle = (TextView) convertView.findViewById(R.id.left_item_subtitle);
                    holder.leftPrice = (TextView) convertView.findViewById(R.id.left_item_price);
                    holder.leftImageView = (ImageView) convertView.findViewById(R.id.left_list_image);
                    holder.leftLinearLayout = (LinearLayout) convertView.findViewById(R.id.left_service_layout);

                    holder.rightTitle = (TextView) convertView.findViewById(R.id.right_item_title);
                    holder.rightSubTitle = (TextView) convertView.findViewById(R.id.right_item_subtitle);
                    holder.rightPrice = (TextView) convertView.findViewById(R.id.right_item_price);
                    holder.rightImageView = (ImageView) convertView.findViewById(R.id.right_list_image);
                    holder.rightLinearLayout = (LinearLayout) convertView.findViewById(R.id.right_service_layout);

                    holder.leftItemDistince = (TextView) convertView.findViewById(R.id.left_item_distance);
                    holder.rightItemDistince = (TextView) convertView.findViewById(R.id.right_item_distance);
                    convertView.setTag(holder);
                } else {
                    holder = (ServiceListHolder) convertView.getTag();
                }

                // Both cells are made visible again because a reused row may have had its right
                // cell hidden by an earlier bind.
                holder.rightLinearLayout.setVisibility(View.VISIBLE);
                holder.leftLinearLayout.setVisibility(View.VISIBLE);

                String imageLeftUrl = "";
                // Every position from 2 on must hold an XzDoubleService; any other type fails this
                // cast outside the try block.
                leftService = ((XzDoubleService) list.get(position)).getLeftService();
                if (leftService != null) {
                    // Any exception while binding this cell is swallowed, so the fields set before
                    // it keep their new values and the rest keep what the reused row last showed.
                    try {
                        holder.leftTitle.setText(leftService.getServicename());
                        // A service without a shop shows no shop name.
                        holder.leftSubTitle.setText(leftService.getServiceShop() == null ? "" : leftService.getServiceShop().getShopname());
                        // A null unit leaves just the price and a trailing space; for example, a
                        // price of 30 with no unit shows "30 ".
                        holder.leftPrice.setText(leftService.getServiceprice() + " " + ((leftService.getServiceunitid() == null) ? "" : leftService.getServiceunitid()));

                        if (leftService.getListImages() != null && leftService.getListImages().size() > 0) {

                            // Only the first image is shown; its stored path is appended to the
                            // server base and the "FILE" segment.
                            imageLeftUrl = Constants.SERVER + "FILE" + leftService.getListImages().get(0).getUrl();
                        }
                        // Even with no image the loader gets a request, with an empty URI, so a
                        // reused cell does not keep the previous service's picture.
                        if (imageLeftUrl.trim().length() > 0) {
                            ImageLoader.getInstance().displayImage(imageLeftUrl,
                                    holder.leftImageView, Constants.imegeServiceOptions);
                        } else {
                            ImageLoader.getInstance().displayImage("",
                                    holder.leftImageView, Constants.imegeServiceOptions);
                        }

                        // Requires the context's Application to be MyApplication.
                        double mylat = ((MyApplication) context.getApplicationContext()).getLat();
                        double mylon = ((MyApplication) context.getApplicationContext()).getLon();
                        // A latitude or longitude of exactly zero counts as an unknown location,
                        // as does a service without coordinates; either case shows the placeholder
                        // text with N.
                        if (mylat != 0 && mylon != 0 && leftService.getLat() != null && leftService.getLon() != null) {
                            // The result is treated as metres: 1500 passes juli > 1000 and shows
                            // 1500 / 1000 as "1.50" with the kilometre suffix, while 850 and
                            // exactly 1000 stay in metres as "850.00" and "1000.00".
                            double juli = MapUtils.getDistance(mylat, mylon, leftService.getLat(), leftService.getLon());
                            if (juli > 1000) {
                                holder.leftItemDistince.setText("距您 " + doubleDf.format(juli / 1000) + "千米");
                            } else {
                                holder.leftItemDistince.setText("距您 " + doubleDf.format(juli) + "米");
                            }
                        } else {
                            holder.leftItemDistince.setText("距您 N 米");
                        }

                        // The tag carries the service itself, so the shared listener can tell
                        // which cell of which row was tapped from the view it receives.
                        holder.leftLinearLayout.setOnClickListener(serviceClickListener);
                        holder.leftLinearLayout.setTag(leftService);
                    } catch (Exception e) {
                    }
                }
                // The right cell repeats the left-cell steps; here the price has no space before
                // the unit, and the distance suffixes are preceded by a space.
                String imageRightUrl = "";
                rightService = ((XzDoubleService) list.get(position)).getRightService();

                Log.i("com.xz", "position==========" + position);
                Log.i("com.xz", "rightService==========" + rightService);
                if (rightService != null) {
                    try {
                        holder.rightTitle.setText(rightService.getServicename());
                        holder.rightSubTitle.setText(rightService.getServiceShop() == null ? "" : rightService.getServiceShop().getShopname());
                        holder.rightPrice.setText(rightService.getServiceprice() + "" + ((rightService.getServiceunitid() == null) ? "" : rightService.getServiceunitid()));

                        if (rightService.getListImages() != null && rightService.getListImages().size() > 0) {

                            imageRightUrl = Constants.SERVER + "FILE" + rightService.getListImages().get(0).getUrl();
                        }
                        if (imageRightUrl.trim().length() > 0) {
                            ImageLoader.getInstance().displayImage(imageRightUrl,
                                    holder.rightImageView, Constants.imegeServiceOptions);
                        } else {
                            ImageLoader.getInstance().displayImage("",
                                    holder.rightImageView, Constants.imegeServiceOptions);
                        }

                        double mylat = ((MyApplication) context.getApplicationContext()).getLat();
                        double mylon = ((MyApplication) context.getApplicationContext()).getLon();
                        if (mylat != 0 && mylon != 0 && rightService.getLat() != null && rightService.getLon() != null) {
                            double juli = MapUtils.getDistance(mylat, mylon, rightService.getLat(), rightService.getLon());
                            if (juli > 1000) {
                                holder.rightItemDistince.setText("距您 " + doubleDf.format(juli / 1000) + " 千米");
                            } else {
                                holder.rightItemDistince.setText("距您 " + doubleDf.format(juli) + " 米");
                            }
                        } else {
                            holder.rightItemDistince.setText("距您 N 米");
                        }

                        holder.rightLinearLayout.setOnClickListener(serviceClickListener);
                        holder.rightLinearLayout.setTag(rightService);
                    } catch (Exception e) {
                    }
                } else {
                    Log.i("com.xz", "null==========GONEGONEGONE");
                    // INVISIBLE rather than GONE keeps the right cell's space in the layout when a
                    // row holds only a left service.
                    holder.rightLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // For the two carousel types this is always a newly inflated view, since convertView is
        // cleared before their branches test it.
        return convertView;
    }
}
