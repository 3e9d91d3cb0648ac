/*
 * Shows cities sorted by first letter with a letter index bar, and posts the tapped city on the
 * EventBus before closing. The city list is fetched in onViewCreated, then sorted, indexed into
 * alphaIndexer and sections, and passed to CityAdapter. Touching a letter in LetterView selects
 * the first city with that letter and shows a floating letter overlay, which a main-thread Handler
 * hides 1.5 s later. The overlay is added to the window in onCreateView and removed in onDestroy.
 */
package com.norvirel.app.ui.fragment.entry;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.CityResult;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.adapter.CityAdapter;
import com.norvirel.app.ui.fragment.homepage.CommDialogFragment;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.norvirel.app.ui.uisupport.LetterView;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListFragment extends EntryBaseFragment implements AdapterView.OnItemClickListener, LetterView.OnTouchingLetterChangedListener {

    private static final String TAG = "CityListFragment";

    private ListView mCityLit;
    private LetterView mLetterView;

    private CityAdapter mListAdapter;

    //延时隐藏悬浮字母的任务
    private CityListFragment.OverlayThread overlayThread;
    private WindowManager windowManager;
    private Handler mHandler;
    //悬浮的词语
    private TextView overlay;
    //首字母对应的位置
    private Map<String, Integer> alphaIndexer;
    //各位置对应的首字母
    private String[] sections;

    /**
     * Sets up the window manager, the hide Runnable and the Handler here, before initOverlay in
     * onCreateView needs the window manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        overlayThread = new OverlayThread();
        mHandler = CarApp.getInstance().getMainThreadHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.city_layout, null);
        mCityLit = (ListView) contentView.findViewById(R.id.city_list);
        mLetterView = (LetterView) contentView.findViewById(R.id.cityLetterListView);

        mListAdapter = new CityAdapter(getActivity());
        mCityLit.setAdapter(mListAdapter);
        mCityLit.setOnItemClickListener(this);

        mLetterView.setOnTouchingLetterChangedListener(this);

        initOverlay();

        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts once the view exists; onPreFetch shows the loading state and
        // onPostFetch always switches to the result state.
        DataFetchManager.getInstance().fetchCityList(new FetchListener() {
            @Override
            public void onPreFetch() {
                show(SwipeBackFragment.ResultType.LOADING);
            }

            @Override
            public void onPostFetch(int type, Object... results) {
                if (type == STATUS_OK) {
                    // If the cast fails, cityList stays null, and refreshCityList ignores null.
                    List<CityResult> cityList = null;
                    try {
                        cityList = (List<CityResult>) results[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    refreshCityList(cityList);
                } else if(type == STATUS_FAIL) {
                    // results[0] holds the message and results[1] the status code; the offline
                    // code opens a dialog and other failures show a toast. Any other result type
                    // only ends loading.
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
                }

                show(SwipeBackFragment.ResultType.RESULT);
            }
        });

    }

    /**
     * Null or empty input changes nothing. The sort has to come before indexing because
     * initLetterViewData needs equal letters next to each other. No header rows are added here, so
     * indexed positions are city rows.
     */
    private void refreshCityList(List<CityResult> cList) {
        if(cList != null && cList.size() > 0) {

            Collections.sort(cList, new SortByLetter());

            initLetterViewData(cList);
            mListAdapter.setItems(cList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FrameLog.d(TAG, "getItemAtPosition(position) " + position);
        // The selected city is handed to the register page with event 12838, then this page closes.
        CityResult city = (CityResult) parent.getItemAtPosition(position);
        EventItem event = new EventItem(12838);
        event.object1 = city;
        EventBus.getDefault().post(event);
        close();
    }

    /**
     * Adds a floating letter bubble through WindowManager; it is neither focusable nor touchable,
     * starts INVISIBLE, and is removed in onDestroy.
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
     * Maps each letter to the index of its first city and stores that letter at the same index in
     * sections. For example, sorted cities with letters A, A, B give {A:0, B:2}.
     */
    private void initLetterViewData(List<CityResult> cList) {
        if(cList !=null && cList.size() > 0){
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[cList.size()];
            for (int i = 0; i < cList.size(); i++) {
                String currentStr = cList.get(i).mFirstLetter;
                String previewStr = (i - 1) >= 0 ? cList.get(i - 1).mFirstLetter
                        : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = cList.get(i).mFirstLetter;
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

    }

    /**
     * Orders by mFirstLetter using case-sensitive String.compareTo. Collections.sort is stable, so
     * cities that share a letter keep their fetched order.
     */
    class SortByLetter implements java.util.Comparator<CityResult>{

        @Override
        public int compare(CityResult item0, CityResult item1) {
            return item0.mFirstLetter.compareTo(item1.mFirstLetter);
        }

    }

    /**
     * Ignores letters that have no city. Removing and then reposting the hide task restarts the
     * 1.5 s timer on each touch.
     */
    @Override
    public void onTouchingLetterChanged(final String s) {

        if (alphaIndexer != null && alphaIndexer.get(s) != null) {
            int position = alphaIndexer.get(s);
            mCityLit.setSelection(position);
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
         * Hides the bubble 1.5 s after the last letter touch.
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
    protected boolean getBackTvStatus() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Reports page start and end to Umeng analytics under TAG.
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
