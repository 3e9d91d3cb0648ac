/*
 * Shows the user's bidding history in a pull-to-refresh list and lets the header's right-hand text
 * menu clear it. onCreateView wires the list, adapter and listeners; onViewCreated labels the
 * right menu and starts the history fetch. The fetch callback stores the returned list in hList
 * and hands it to the adapter. A right menu click joins the ids from hList into a comma-separated
 * string and asks the server to clear them, emptying the local list on success. Both callbacks
 * send a logged-out error code to an offline dialog and other failures to a toast.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.BiddingHistory;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.adapter.BiddingHistoroyAdapter;
import com.norvirel.app.ui.fragment.HeaderFragment;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.norvirel.app.ui.uisupport.OnBarMenuClickListener;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 *Title: BiddingHistoryFragment.java
 *Description: 竞价历史界面
 */
public class BiddingHistoryFragment extends HeaderFragment implements OnRefreshListener<ListView>, OnBarMenuClickListener, OnScrollListener{
    private ListView mBiddingHistoryList;
    private BiddingHistoroyAdapter mHistoryAdapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Last list received from the history fetch. It stays null until a fetch succeeds, and the
     * clear action does nothing while it is null. The clear callback empties this same list in
     * place, and it is also the list the adapter was given.
     */
    private List<BiddingHistory> hList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup contentView = (ViewGroup)inflater.inflate(R.layout.biddinghistory_layout, null);
        mPullRefreshListView = (PullToRefreshListView)contentView.findViewById(R.id.biddinghistory_list);
        // Rows and the adapter go on the inner ListView, while the refresh and scroll listeners go
        // on the pull-to-refresh wrapper around it.
        mBiddingHistoryList = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(this);

        mHistoryAdapter = new BiddingHistoroyAdapter(getActivity());
        mBiddingHistoryList.setAdapter(mHistoryAdapter);

        // Right menu clicks come back to OnRightMenuClick, which starts the clear request.
        setOnRightMenuClickListener(this);
        // The inflated layout is passed to the superclass as its container argument; the view the
        // superclass returns is the one the fragment shows.
        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The header's text menu is relabeled as the clear action and made visible, so tapping it
        // reaches OnRightMenuClick.
        mMenuText.setText(getString(R.string.clear_history));
        mMenuText.setVisibility(View.VISIBLE);
        // The history is fetched once per view creation; pulling the list does not call this
        // again.
        doShowHistoryRank();
    }

    private void doShowHistoryRank() {
        DataFetchManager.getInstance().fetchBiddingHistoryList(new FetchListener() {
            
            @Override
            public void onPreFetch() {
                show(SwipeBackFragment.ResultType.LOADING);
            }
            
            @Override
            public void onPostFetch(int status, Object... result) {
                if(status == STATUS_OK){
                    // result[0] is cast unchecked to the list, and the adapter then draws its rows
                    // from it.
                    hList = (List<BiddingHistory>)result[0];
                    mHistoryAdapter.setItems(hList);
                    mHistoryAdapter.notifyDataSetChanged();
                }else if(status == STATUS_FAIL){
                    // On failure result[0] carries the message and result[1] the error code. Any
                    // status other than OK or FAIL is treated as a network error.
                    String errMsg = (String) result[0];
                    int errCode = (Integer) result[1];
                    // 100: the user has been logged out
                    if(errCode == STATUS_OFFLINE){
                        CommDialogFragment offDialog = new CommDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_offline", errMsg);
                        offDialog.setArguments(bundle);
                        offDialog.show(getChildFragmentManager(),
                                "OfflineDialog");
                    }else{
                        sToast(errMsg);
                    }
                }else{
                    sToast("网络错误");
                }
                // This runs for every status, so the loading state set in onPreFetch is always
                // replaced and any pull indicator is dismissed.
                show(SwipeBackFragment.ResultType.RESULT);
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.bidding_history);
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    	// Ends the pull gesture at once without requesting data, so the list keeps what the last
    	// fetch loaded.
    	mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void OnRightMenuClick() {
        //清空历史竞价纪录
        doClearHistroyRecord();
    }

    private void doClearHistroyRecord() {
        if (hList == null) {
            return;
        }
        String iDs= "";
        // Builds the ids joined by commas with no trailing comma. For example, ids 3, 7 and 9 give
        // "3,7,9", because only the last index skips the separator.
        for(int i=0; i<hList.size();i++){
            if(i != hList.size()-1){
                iDs += hList.get(i).id + ",";
            }else{
                iDs += hList.get(i).id;
            }
        }
        
        DataFetchManager.getInstance().fetchClearBiddingHistoryList(iDs, new FetchListener() {
            
            @Override
            public void onPreFetch() {
            }
            
            @Override
            public void onPostFetch(int status, Object... result) {
                if(status == STATUS_OK){
                    // Clearing the shared list in place and resetting the adapter's items empties
                    // the view without another fetch.
                    hList.clear();
                    mHistoryAdapter.setItems(hList);
                    mHistoryAdapter.notifyDataSetChanged();
                    sToast("清除历史竞价记录成功");
                }else if (status == STATUS_FAIL) {
                    String errMsg = (String) result[0];
                    int errCode = (Integer) result[1];
                    if (errCode == STATUS_OFFLINE) {
                        CommDialogFragment offDialog = new CommDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_offline", errMsg);
                        offDialog.setArguments(bundle);
                        offDialog.show(getChildFragmentManager(),
                                "OfflineDialog");
                    } else {
                        sToast(errMsg);
                    }
                } else {
                    sToast("网络错误");
                }
                // This onPreFetch sets no loading state, so here the call only makes sure the
                // result view is showing.
                show(SwipeBackFragment.ResultType.RESULT);
            }
        });
    }

    @Override
    public void OnLeftMenuClick() {
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause are paired, so analytics time this screen only
        // while it is in front.
        MobclickAgent.onPageStart("BiddingHistoryFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BiddingHistoryFragment");
    }

	@Override
	public boolean onKeyDown(int keyCode) {
		boolean ret = false;
		// Back closes this fragment and returns true to mark the key as handled; every other key
		// returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close();
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

}
