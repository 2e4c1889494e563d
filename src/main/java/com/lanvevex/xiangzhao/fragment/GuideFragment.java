/*
 * Shows one page of a guide: a full image and, on the last page only, a button that closes the
 * guide and opens MainActivity. newInstance stores two resource ids and the last-page flag in the
 * arguments bundle. onCreate copies them into fields, and onCreateView uses them to fill the
 * layout; the other lifecycle callbacks only log.
 */
package com.lanvevex.xiangzhao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.activity.MainActivity;

/**
 * 功能引导Fragment
 *
 */
public class GuideFragment extends Fragment {
    private static final String IMAGEVIEW_RES_ID = "imageview_res_id";
    private static final String IMAGEBUTTON_RES_ID = "imagebutton_res_id";
    private static final String IS_END = "is_end";


    private View view = null;
    private ImageView imageView;
    private ImageButton imageButton;

    private int imageViewResId;
    private int imageButtonResId;

    private boolean isEnd = false;


    /**
     * Values go through setArguments rather than a constructor because the framework keeps the
     * arguments and hands them back when it recreates the fragment.
     */
    public static GuideFragment newInstance(int imageViewResId, int imageButtonResId, boolean isEnd){
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGEVIEW_RES_ID, imageViewResId);
        args.putInt(IMAGEBUTTON_RES_ID, imageButtonResId);
        args.putBoolean(IS_END, isEnd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This and the other callbacks logging under the same tag only trace the order in which a
        // guide page is attached, built, shown and torn down.
        Log.i("GuideFragment------", "***onAttach***");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("GuideFragment------", "***onCreate***");
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: both ids are 0 and isEnd is false, so
        // no enter button is shown.
        if(args != null){
            imageViewResId = args.getInt(IMAGEVIEW_RES_ID);
            imageButtonResId = args.getInt(IMAGEBUTTON_RES_ID);
            isEnd = args.getBoolean(IS_END);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("GuideFragment------", "***onCreateView***");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_guide, container, false);

        //设置各个组件监听及加载参数
        imageButton = (ImageButton)view.findViewById(R.id.ib_guide);
        imageView = (ImageView)view.findViewById(R.id.iv_guide);
        // imageViewResId must name a drawable; getDrawable throws Resources.NotFoundException for
        // an id such as 0.
        imageView.setImageDrawable(getActivity().getResources().getDrawable(imageViewResId));
        //最后一页显示进入按钮
        if(isEnd){
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish() only asks for the host to close, so the fragment is still attached
                    // on the next lines and getActivity() can still start MainActivity; the guide
                    // is then gone from the back stack.
                    getActivity().finish();
                    //跳转到首页
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("GuideFragment------", "***onViewCreated***");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("GuideFragment------", "***onActivityCreated***");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("GuideFragment------", "***onStart***");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i("GuideFragment------", "***onStop***");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("GuideFragment------", "***onDestroy***");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("GuideFragment------", "***onDestroyView***");

    }
}
