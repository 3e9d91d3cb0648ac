/*
 * Lists system messages in a pull-to-refresh list filled by DataFetchManager.fetchSysMsg through
 * SysMsgAdapter. It loads once when the view is created, with no loading state, and again on each
 * pull. The isBackRefreshing flag tells the callback whether a refresh indicator needs completing.
 * Success switches between RESULT and EMPTY, while failures only show a dialog or a toast. The
 * back key closes the fragment, and page start and end are reported to MobclickAgent.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.SysMessage;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.adapter.SysMsgAdapter;
import com.norvirel.app.ui.fragment.HeaderFragment;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SysMsgFragment extends HeaderFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView mPullRefreshListView;
    private ListView mSysMsgList;
    private SysMsgAdapter mSysMsgAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent and handed to the superclass as the container.
        // The superclass produces the view that is returned.
        ViewGroup contentView = (ViewGroup) inflater.inflate(
                R.layout.sys_msg_layout, null);
        mPullRefreshListView = (PullToRefreshListView) contentView
                .findViewById(R.id.sys_msg_list);
        mPullRefreshListView.setOnRefreshListener(this);
        // Item clicks attach to the inner ListView, while refresh and scroll listeners attach to
        // the wrapper.
        mSysMsgList = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnScrollListener(this);
        mSysMsgList.setOnItemClickListener(this);
        mSysMsgAdapter = new SysMsgAdapter(getActivity());
        // The adapter reports footer clicks back to this fragment.
        mSysMsgAdapter.setOnFooterViewClickListener(this);
        mSysMsgList.setAdapter(mSysMsgAdapter);
        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes false because this load did not come from a pull, so onRefreshComplete is skipped
        // for it.
        getSysMsg(false);
    }

    /**
     * isBackRefreshing is true only when called from onRefresh. It decides whether the pull
     * indicator is completed once the result arrives.
     */
    private void getSysMsg(final boolean isBackRefreshing) {
        DataFetchManager.getInstance().fetchSysMsg(new FetchListener() {

            // Nothing is shown before the fetch, so the first load has no loading state.
            @Override
            public void onPreFetch() {
            }

            @Override
            public void onPostFetch(int code, Object... result) {
                // On STATUS_OK, result[0] must be a List<SysMessage>. A cast failure or an
                // exception from refreshSysMsgList is only printed.
                if (code == STATUS_OK) {
                    try {
                        @SuppressWarnings("unchecked")
                        List<SysMessage> sysList = (List<SysMessage>) result[0];
                        refreshSysMsgList(sysList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code == STATUS_FAIL) {
                    // On STATUS_FAIL, result[0] is the description and result[1] the Integer error
                    // code. Offline opens a dialog carrying the description under "key_offline",
                    // and other errors toast it. In both cases the display state is left
                    // unchanged.
                    String description = (String) result[0];
                    Integer errCode = (Integer) result[1];
                    /*
                     * 离线提示框
                     */
                    if (errCode == STATUS_OFFLINE) {
                        CommDialogFragment offDialogFragment = new CommDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("key_offline",
                                description);
                        offDialogFragment.setArguments(args);
                        offDialogFragment.show(getChildFragmentManager(),
                                "OfflineDialog");
                    } else {
                        sToast(description);
                    }
                } else {
                    // Any other status code shows a fixed network-error toast.
                    sToast("网络错误，反馈提交失败");
                }
                // Runs after every outcome, so a pull-started refresh always completes its
                // indicator.
                if (isBackRefreshing) {
                    mPullRefreshListView.onRefreshComplete();
                }

            }

        });
    }

    private void refreshSysMsgList(List<SysMessage> list) {
        // A null or empty list always shows EMPTY. Otherwise the adapter's items are replaced and
        // RESULT is shown.
        if (list != null && list.size() > 0) {
            mSysMsgAdapter.setItems(list);
            mSysMsgAdapter.notifyDataSetChanged();
            show(SwipeBackFragment.ResultType.RESULT);
        } else {
            show(SwipeBackFragment.ResultType.EMPTY);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.sys_msg);
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onRefresh(
            com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase<ListView> refreshView) {
        getSysMsg(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SysMsgFragment");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SysMsgFragment");
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // The back key closes the fragment and returns true to mark the key as handled. Every
        // other key returns false.
        boolean def = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                close();
                def = true;
                break;

            default:
                break;
        }
        return def;
    }

}
