/*
 * Lists customer groups in a pull-to-refresh expandable list with a pinned group header.
 * onViewCreated and each pull call fetchCustomerList. Its callback passes the groups to
 * refreshCustomerList, which fills the adapter or shows an empty state, and it sends failures to a
 * toast or, for a logged-out code, to an offline dialog. The fragment is registered on the
 * EventBus from onAttach until onDestroy. Event 12850 reloads the list and reports the event's
 * object1 string through fetchCouponCallback. getPinnedHeader inflates the pinned header, and
 * updatePinnedHeader labels it from the adapter's group at the first visible position.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.CustomerGroup;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.adapter.ExpandListAdapter;
import com.norvirel.app.ui.fragment.BaseFragment;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshExpandableListView;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshExpandableListView.OnHeaderUpdateListener;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshExpandableListView.PinnedExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Title: CustomerFragment.java
 */
public class CustomerFragment extends BaseFragment implements
        OnGroupClickListener, OnChildClickListener, OnHeaderUpdateListener,
        OnRefreshListener<ExpandableListView> {
    private static final String TAG = "CustomerFragment";
    private PinnedExpandableListView mExpandListView;
    private PullToRefreshExpandableListView mPullExpandable;
    private ExpandListAdapter mExpandListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(
                R.layout.customer_layout, null);
        mPullExpandable = (PullToRefreshExpandableListView)contentView.findViewById(R.id.expandablelist);
        mPullExpandable.setOnRefreshListener(this);
        // The adapter is created here but is only attached to the list in refreshCustomerList,
        // once a non-empty result arrives.
        mExpandListAdapter = new ExpandListAdapter(getActivity());
        mExpandListView = (PinnedExpandableListView)mPullExpandable.getRefreshableView();
        mExpandListView.setOnChildClickListener(this);
        mExpandListView.setOnGroupClickListener(this);
        // The inflated layout is passed to the superclass as its container argument; the view the
        // superclass returns is what the fragment displays.
        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getNetData(true);
    }

    @Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        // Registered here and unregistered in onDestroy, so each attach is paired with one
        // unregistration.
        EventBus.getDefault().register(this);  
    }  
      
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        EventBus.getDefault().unregister(this);  
    }  
    
    public void onEventMainThread(EventItem event){
        switch (event.eventId) {
        case 12850: // coupon list changed
            getNetData(false);//刷新列表
            //回调服务器刷新优惠券状态
            DataFetchManager.getInstance().fetchCouponCallback((String) event.object1);
            break;

        default:
            break;
        }
    }

    @Override
    protected void getNetData(boolean needLoading) {
        // onPreFetch switches to the loading state on every call, including pulls and event-driven
        // reloads.
        DataFetchManager.getInstance().fetchCustomerList(new FetchListener() {

            @Override
            public void onPreFetch() {
                show(ResultType.LOADING);
                
            }

            @Override
            public void onPostFetch(int status, Object... result) {
                if (status == STATUS_OK) {
                    List<CustomerGroup> cGroupList = null;
                    // If result[0] is not a List the cast throws, cGroupList stays null, and
                    // refreshCustomerList shows the empty state.
                    try {
                        cGroupList = ((List<CustomerGroup>) result[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshCustomerList(cGroupList);
                } else if (status == STATUS_FAIL) {
                    String errMsg = (String) result[0];
                    int errCode = (Integer) result[1];
                    // 100: the user has been logged out
                    if (errCode == STATUS_OFFLINE) {
                        // This branch only shows the dialog and does not switch out of the loading
                        // state set in onPreFetch.
                        CommDialogFragment offDialog = new CommDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_offline", errMsg);
                        offDialog.setArguments(bundle);
                        offDialog.show(getChildFragmentManager(),
                                "OfflineDialog");
                    } else {
                        sToast(errMsg);
                        show(ResultType.FAIL);
                    }
                } else {
                    sToast("网络错误，数据获取失败");
                    show(ResultType.FAIL);
                }
                // Both the base fragment's refresh view and this list's pull view are told that
                // refreshing is over, for every status, whichever one started it.
                mPullRefreshScr.onRefreshComplete();
                mPullExpandable.onRefreshComplete();
            }
        });
    }

    private void refreshCustomerList(List<CustomerGroup> list) {
        // Null and empty lists both show EMPTY; a list holding even one group shows RESULT.
        if (list != null && list.size() > 0) {
            mExpandListAdapter.setItems(list);
            // The adapter is set again on each refresh so the list is rebuilt from the new groups.
            // The header listener is attached only once data exists.
            mExpandListView.setAdapter(mExpandListAdapter);
            mExpandListView.setOnHeaderUpdateListener(this);
            show(ResultType.RESULT);
        } else {
            show(ResultType.EMPTY);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.customer);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected int getLMenuIvResId() {
        // All four header menu slots in this fragment return -1.
        return -1;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected int getRMenuIvResId() {
        return -1;
    }

    @Override
    protected int getLMenuTvResId() {
        return -1;
    }

    @Override
    protected int getRMenuTvResId() {
        return -1;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
    	// Returning false leaves the list's default handling in place, so tapping a group still
    	// expands or collapses it.
    	return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public View getPinnedHeader() {
        // A new header view is inflated with full width and wrapped height on each call;
        // updatePinnedHeader then fills in its contents.
        ViewGroup headerView = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.customer_group_pop, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // firstVisibleGroupPos indexes the adapter's groups, so it must fall within the list set
        // in refreshCustomerList.
        CustomerGroup firstVisibleGroup = (CustomerGroup) mExpandListAdapter
                .getGroup(firstVisibleGroupPos);
        TextView textView = (TextView) headerView.findViewById(R.id.group);
        // Shows the series name and user count, for example "Name(12)"; a null name shows as
        // "null".
        textView.setText(firstVisibleGroup.carseriesName + "(" + firstVisibleGroup.userNum + ")");
        ImageView tip = (ImageView) headerView.findViewById(R.id.image);
        // The arrow points down when the group's expand flag is set and right otherwise.
        tip.setImageResource(firstVisibleGroup.expand?R.drawable.down_arrow:R.drawable.right_arrow);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CustomerFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CustomerFragment");
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // A pull reloads the whole list through the same fetch path as the first load.
        getNetData(true);
    }
}
