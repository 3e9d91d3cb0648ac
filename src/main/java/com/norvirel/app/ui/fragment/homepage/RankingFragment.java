/*
 * Shows a ranking list that is fetched through DataFetchManager when the view is created and again
 * on every pull-to-refresh. A successful fetch is sorted by succeRushNum, highest first, and
 * handed to RankAdapter. The fragment then switches the inherited display state between LOADING,
 * RESULT, EMPTY and FAIL through show. Failures either open an offline dialog or show a toast.
 * Page start and end are reported to MobclickAgent from onResume and onPause.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.Rank;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.adapter.RankAdapter;
import com.norvirel.app.ui.fragment.BaseFragment;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RankingFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		AbsListView.OnScrollListener ,AdapterView.OnItemClickListener{

	private ListView mRankList;
	private RankAdapter mRankAdapter;
  private PullToRefreshListView mPullRefreshListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent and passed to super.onCreateView as its
		// container, so the view this method returns comes from the superclass.
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.ranking_layout, null);
    	mPullRefreshListView=(PullToRefreshListView)contentView.findViewById(R.id.ranking_list);
		mPullRefreshListView.setOnRefreshListener(this);
		// Item clicks go on the inner ListView from getRefreshableView, while refresh and scroll
		// listeners go on the pull-to-refresh wrapper.
		mRankList =mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnScrollListener(this);
		mRankList.setOnItemClickListener(this);
		// The adapter starts empty and only gets items in refreshUI.
		mRankAdapter = new RankAdapter(getActivity());
		mRankList.setAdapter(mRankAdapter);
		return super.onCreateView(inflater, contentView, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load passes true, so the loading state is shown before the fetch and the empty
		// state is shown if nothing comes back.
		getNetData(true);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.tab_ranking);
	}

	@Override
	protected int getRMenuIvResId() {
		return -1;
	}

	@Override
	protected int getRMenuTvResId() {
		return -1;
	}

  @Override
  protected int getLMenuTvResId() {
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
	public void onRefresh(com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase<ListView> refreshView) {
		// A pull also passes true, so the loading state appears again during a manual refresh.
		getNetData(true);
	}
	@Override
	protected void getNetData(final boolean needLoading) {
		DataFetchManager.getInstance().fetchRankList(new FetchListener() {
            @Override
            public void onPreFetch() {
                if (needLoading) {
                    show(ResultType.LOADING);
                }
            }

            @Override
            public void onPostFetch(int code, Object... result) {
                // On STATUS_OK, result[0] must be a List<Rank>. Any exception from the cast or
                // from refreshUI is only printed, which leaves the screen in whatever state it
                // already had.
                if (code == STATUS_OK) {
                    try {
                        @SuppressWarnings("unchecked")
                        List<Rank> rankList = (List<Rank>) result[0];
                        refreshUI(rankList, needLoading);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code == STATUS_FAIL) {
                    // On STATUS_FAIL the callback expects a description string in result[0] and an
                    // Integer error code in result[1]. Any other code only switches to the FAIL
                    // state.
                    String description = (String) result[0];
                    Integer errCode = (Integer) result[1];
                    /*
                     * 离线提示框
                     */
                    if (errCode == STATUS_OFFLINE) {
                        // When offline, the description is passed under "key_offline" to a dialog
                        // shown through the child fragment manager, and the display state is not
                        // changed.
                        CommDialogFragment offDialogFragment = new CommDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("key_offline",
                                description);
                        offDialogFragment.setArguments(args);
                        offDialogFragment.show(getChildFragmentManager(),
                                "OfflineDialog");
                    } else {
                        sToast(description);
                        show(ResultType.FAIL);
                    }
                } else {
                    show(ResultType.FAIL);
                }
                // Both refresh indicators are completed after every outcome, including a caught
                // exception, so a pull never stays spinning.
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshScr.onRefreshComplete();
            }
		});
	}


    // 刷新界面
	private void refreshUI(List<Rank> rankList, boolean needLoading) {
		// A null or empty list shows EMPTY only when needLoading is true. Both callers pass true,
		// so an empty fetch always ends in EMPTY.
		if(rankList != null && rankList.size() > 0){
			// Sorts the fetched list in place before the adapter takes it.
			Collections.sort(rankList, new SortByRankNum());
			mRankAdapter.setItems(rankList);
			mRankAdapter.notifyDataSetChanged();
			show(ResultType.RESULT);
		}else{
			if(needLoading){
			    show(ResultType.EMPTY);
			}
		}
	}

	// 按抢单成功数降序排列
	class SortByRankNum implements Comparator<Rank>{
		public int compare(Rank m1, Rank m2) {
			if (m1.succeRushNum == m2.succeRushNum) {
				return 0;
			}
			return (m1.succeRushNum > m2.succeRushNum ? -1 : 1);
		}
	}
    @Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so each visible
		// stretch is counted as one page view.
		MobclickAgent.onPageStart("RankingFragment");

    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RankingFragment");
	}

	@Override
	protected int getLMenuIvResId() {
		return -1;
	}

}
