/*
 * Shows brands sorted by first letter in a pinned-section list with a letter index bar, and slides
 * in a dealer panel filled by a second fetch when a brand is tapped. The brand fetch starts in
 * onViewCreated. Its result is sorted, interleaved with one header entry per letter, indexed into
 * alphaIndexer and sections, and handed to BrandAdapter. Touching a letter jumps the list to that
 * letter's header and shows a floating letter overlay, which the shared main-thread Handler hides
 * 1.5 s later. Picking a dealer posts an EventItem with the dealer and mCurrBrand on the EventBus
 * and closes the page, and a scroll that settles more than 10 px from the top slides the panel
 * out.
 */
package com.norvirel.app.ui.fragment.entry;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.Brand;
import com.norvirel.app.base.bean.Dealer;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.AppContext;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.adapter.BrandAdapter;
import com.norvirel.app.ui.adapter.DealerAdapter;
import com.norvirel.app.ui.fragment.homepage.CommDialogFragment;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.norvirel.app.ui.uisupport.LetterView;
import com.norvirel.app.ui.uisupport.PinnedSectionListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandFragment extends EntryBaseFragment implements AdapterView.OnItemClickListener, LetterView.OnTouchingLetterChangedListener, AbsListView.OnScrollListener{

    private static final String TAG = "BrandFragment";

    private PinnedSectionListView mBrandList;
    private RelativeLayout mDealerLayout;
    private ListView mDealerList;
    private TextView mTvShadow;
    private LetterView mLetterView;
    private View mLoadingView;
    private TextView mTvEmpty;

    private BrandAdapter mBrandAdapter;
    private DealerAdapter mDealerAdapter;

    /**
     * Distance in pixels that the dealer panel travels when it slides in and out, set once in
     * onCreateView.
     */
    private int mPopLayoutWidth;

    //延时隐藏悬浮字母的任务
    private OverlayThread overlayThread;
    private WindowManager windowManager;
    private Handler mHandler;
    /**
     * Brand from the last tap, set before its dealers are fetched and later sent along with the
     * chosen dealer, so a new tap replaces it even while the panel stays open.
     */
    private Brand mCurrBrand;
    //悬浮的词语
    private TextView overlay;
    //首字母对应的位置
    private Map<String, Integer> alphaIndexer;
    //各位置对应的首字母
    private String[] sections;

    /**
     * Gets the window manager, the hide Runnable and the app's main-thread Handler here, so they
     * exist before onCreateView adds the overlay and before letter touches schedule the hide.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        overlayThread = new OverlayThread();
        mHandler = CarApp.getInstance().getMainThreadHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.brand_layout, null);
        mBrandList = (PinnedSectionListView) contentView.findViewById(R.id.brand_list);
        mLetterView = (LetterView) contentView.findViewById(R.id.brandLetterListView);
        mTvShadow = (TextView) contentView.findViewById(R.id.tv_shadow);
        mDealerList = (ListView) contentView.findViewById(R.id.dealer_list);
        mDealerLayout = (RelativeLayout) contentView.findViewById(R.id.dealer_layout);
        mLoadingView = contentView.findViewById(R.id.base_loading);
        mTvEmpty = (TextView) contentView.findViewById(R.id.tv_empty);

        // Seventy percent of AppContext.WIDTH, truncated by the cast; a width of 1080 gives 756.
        mPopLayoutWidth = (int) (AppContext.WIDTH * 0.7);
        FrameLog.d(TAG, "PopLayout-width = " + mPopLayoutWidth);

        mDealerAdapter = new DealerAdapter(getActivity());
        mDealerList.setAdapter(mDealerAdapter);
        mDealerList.setOnItemClickListener(mDealerItemClickListener);

        mBrandAdapter = new BrandAdapter(getActivity());
        mBrandList.setAdapter(mBrandAdapter);
        mBrandList.setOnItemClickListener(this);
        mBrandList.setOnScrollListener(this);

        mLetterView.setOnTouchingLetterChangedListener(this);
        initOverlay();

        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts once the view exists, and its callbacks switch the base class between
        // the loading and result states.
        DataFetchManager.getInstance().fetchBrandList(new FetchListener() {
            @Override
            public void onPreFetch() {
                show(SwipeBackFragment.ResultType.LOADING);
            }

            @Override
            public void onPostFetch(int type, Object... results) {

                List<Brand> brandList = null;
                // If the cast fails, brandList stays null and refreshBrandList leaves the list as
                // it was.
                if (type == STATUS_OK) {
                    if (STATUS_OK == type) {
                        try {
                            brandList = (List<Brand>) results[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshBrandList(brandList);
                    }
                } else if(type == STATUS_FAIL){
                    // On failure, results[0] holds the message and results[1] the status code; the
                    // offline code opens a dialog with the message under key_offline instead of a
                    // toast.
                    String errorStr = (String) results[0];
                    if((Integer) results[1] == STATUS_OFFLINE){
                        CommDialogFragment offDialog = new CommDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_offline", errorStr);
                        offDialog.setArguments(bundle);
                        offDialog.show(getChildFragmentManager(), "OfflineDialog");
                    }else{
                        sToast(errorStr);
                    }
                } else {
                    // Any other result type gets a generic network-error toast.
                    sToast("网络错误，数据获取失败");
                }
                // Runs for every outcome, so the loading state always ends.
                show(SwipeBackFragment.ResultType.RESULT);
            }
        });

    }

    /**
     * Null or empty input leaves the current list and the letter index untouched.
     */
    private void refreshBrandList(List<Brand> bList) {
        if(bList != null && bList.size() > 0) {
            // 排序
            Collections.sort(bList, new SortByLetter());

            // 构建新的条目列表
            List<Brand> finalList = new ArrayList<Brand>();
            // Inserts a header entry (type 1, only firstLetter set) before the first brand of each
            // letter run, which relies on the sort above putting equal letters next to each other.
            // For example, A1, A2, B1 become [header A, A1, A2, header B, B1].
            for(int i = 0; i < bList.size(); i++) {
                Brand curItem = bList.get(i);
                if(i == 0) {
                    Brand brand = new Brand();
                    brand.firstLetter = curItem.firstLetter;
                    brand.type = 1;
                    finalList.add(brand);
                    finalList.add(curItem);
                } else {
                    Brand preItem = bList.get(i - 1);
                    if(!preItem.firstLetter.equals(curItem.firstLetter)) {
                        Brand brand = new Brand();
                        brand.firstLetter = curItem.firstLetter;
                        brand.type = 1;
                        finalList.add(brand);
                        finalList.add(curItem);
                    } else {
                        finalList.add(curItem);
                    }
                }
            }

            // Indexes finalList rather than bList, so letter jumps land on the header entries; the
            // example above gives A→0 and B→3.
            initLetterViewData(finalList);
            mBrandAdapter.setItems(finalList);
            mBrandAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean getBackTvStatus() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.chose_dealer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mCurrBrand = (Brand) parent.getItemAtPosition(position);
        showPopupLayer(mCurrBrand);
    }

    private void showPopupLayer(final Brand brand) {


        // The slide-in runs only when the panel is hidden; a tap while it is open just reloads the
        // dealers. The shadow appears after the 200 ms animation ends.
        if(!mDealerLayout.isShown()){
            mDealerLayout.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(mPopLayoutWidth, 0, 0.0f, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTvShadow.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            mDealerLayout.startAnimation(animation);
        }

        // Dealers are fetched on every tap. onPreFetch hides the empty text and shows the loading
        // view, and onPostFetch hides the loading view whatever the outcome.
        DataFetchManager.getInstance().fetchDealerList(brand.brandId, new FetchListener() {
            @Override
            public void onPreFetch() {
                mTvEmpty.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostFetch(int type, Object... results) {
                List<Dealer> dealerdList = null;
                if (type == STATUS_OK) {
                    try {
                        dealerdList = (List<Dealer>) results[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshDealerList(dealerdList);
                } else if(type == STATUS_FAIL){
                    String errorStr = (String) results[0];
                    if((Integer) results[1] == STATUS_OFFLINE){
                        CommDialogFragment offDialog = new CommDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_offline", errorStr);
                        offDialog.setArguments(bundle);
                        offDialog.show(getChildFragmentManager(), "OfflineDialog");
                    }else{
                        sToast(errorStr);
                    }
                } else {
                    sToast("网络错误，数据获取失败");
                }
                mLoadingView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * A null list leaves the previous dealers showing; a non-null empty list is set on the adapter
     * and the empty text is shown.
     */
    private void refreshDealerList(List<Dealer> dList){

        if(dList != null && dList.size() > 0) {
            mDealerAdapter.setItems(dList);
            mDealerAdapter.notifyDataSetChanged();
        }else if(dList != null){
            dList.clear();
            mDealerAdapter.setItems(dList);
            mDealerAdapter.notifyDataSetChanged();
            mTvEmpty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Event 12836 carries the tapped dealer in object1 and the brand from the last brand tap in
     * object2.
     */
    private AdapterView.OnItemClickListener mDealerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Dealer dealer = (Dealer) parent.getItemAtPosition(position);
            EventItem item = new EventItem(12836);
            item.object1 = dealer;
            item.object2 = mCurrBrand;
            EventBus.getDefault().post(item);
            close();
        }
    };

    /**
     * Adds the letter bubble to the window instead of the layout so it floats above the list;
     * NOT_FOCUSABLE and NOT_TOUCHABLE let keys and touches pass through. It starts INVISIBLE, and
     * onDestroy must remove it from the window.
     */
    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.overlay,
                null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(overlay, lp);
    }

    /**
     * Records where each letter run starts: alphaIndexer maps the letter to that index, and
     * sections holds the letter at that index while its other slots stay null. The first entry is
     * compared against a single space, so it is indexed unless its own letter is a space.
     */
    private void initLetterViewData(List<Brand> cList) {


        if(cList !=null && cList.size() > 0){
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[cList.size()];
            for (int i = 0; i < cList.size(); i++) {
                String currentStr = cList.get(i).firstLetter;
                String previewStr = (i - 1) >= 0 ? cList.get(i - 1).firstLetter
                        : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = cList.get(i).firstLetter;
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

    }

    /**
     * Orders by firstLetter using String.compareTo, which is case-sensitive UTF-16 order; a null
     * firstLetter throws. Collections.sort is stable, so brands that share a letter keep their
     * fetched order.
     */
    class SortByLetter implements java.util.Comparator<Brand>{

        @Override
        public int compare(Brand item0, Brand item1) {
            return item0.firstLetter.compareTo(item1.firstLetter);
        }

    }

    /**
     * Letters with no brands are ignored. Removing the pending hide before posting a new one
     * restarts the 1.5 s timer, so the bubble stays up while the finger moves between letters.
     */
    @Override
    public void onTouchingLetterChanged(final String s) {

        if (alphaIndexer != null && alphaIndexer.get(s) != null) {
            int position = alphaIndexer.get(s);
            mBrandList.setSelection(position);
            overlay.setText(sections[position]);
            overlay.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(overlayThread);
            //1.5秒后隐藏overlay
            mHandler.postDelayed(overlayThread, 1500);
        }

    }

    //设置overlay不可见
    private class OverlayThread implements Runnable {

        /**
         * Runs on the main-thread Handler 1.5 s after the last letter touch.
         */
        @Override
         public void run() {
            overlay.setVisibility(View.GONE);
    }

    }

    /**
     * Removes the overlay view that initOverlay added to the window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlay != null) {
            windowManager.removeView(overlay);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    /**
     * Hides the dealer panel only once scrolling has stopped and the list is more than 10 px from
     * the top.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == SCROLL_STATE_IDLE && getScrollY() > 10){
            hidPopLayer();
        }
    }

    /**
     * Estimates the scroll offset by treating every row as tall as the first visible child. For
     * example, first visible position 3, row height 40 and top -15 give 15 + 120 = 135. Returns 0
     * when the list has no children.
     */
    public int getScrollY() {
        View c = mBrandList.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mBrandList.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * The shadow disappears at once, while the panel is set GONE only after its 200 ms slide-out
     * ends.
     */
    private void hidPopLayer(){
        if (mDealerLayout.isShown()) {

            TranslateAnimation animation = new TranslateAnimation(0, mPopLayoutWidth, 0.0f, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDealerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            mTvShadow.setVisibility(View.INVISIBLE);
            mDealerLayout.startAnimation(animation);

        }

    }

    /**
     * Page start and end are reported to Umeng analytics under TAG, paired across onResume and
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
