/*
 * Shows the inquiry tab: a pull-to-refresh list that fetches today's inquiries and running
 * biddings in one call and shows them as two titled groups. EventBus events 12837 and 12839 start
 * a grab of an inquiry or open a bidding's detail page. A grab's outcome opens GrabDealDialog, and
 * a successful grab reloads the list without the loading view. Failures carrying the offline code
 * open CommDialogFragment; other failures show a toast.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.Bidding;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.bean.Inquiry;
import com.norvirel.app.base.bean.Result;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.activity.MainActivity;
import com.norvirel.app.ui.adapter.InquiryAdapter;
import com.norvirel.app.ui.fragment.BaseFragment;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 询价页：今日询价（可抢单）和竞价中的询价，分组显示
 */
public class InquiryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView mPullRefreshListView;
	private InquiryAdapter mInquiryAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered here and unregistered in onDestroy, so events are received from attach until
		// destroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.inquiry_layout, null);
		mPullRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.inquiry_list);
		mPullRefreshListView.setOnRefreshListener(this);
		mInquiryAdapter = new InquiryAdapter(getActivity());
		mPullRefreshListView.getRefreshableView().setAdapter(mInquiryAdapter);
		return super.onCreateView(inflater, contentView, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getNetData(true);
	}

	public void onEventMainThread(EventItem item) {
		switch (item.eventId) {
		// For 12837, object1 carries the Inquiry to grab; for 12839 it carries a Bidding, passed
		// under "key_bid_detail" to the detail page opened through MainActivity.
		case 12837:
			// 抢单
			doGrabDeal((Inquiry) item.object1);
			break;
		case 12839:
			// 竞价详情
			BiddingDetailFragment f = new BiddingDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_bid_detail", (Bidding) item.object1);
			f.setArguments(bundle);
			((MainActivity) getActivity()).entrySubFragment(f);
			break;
		default:
			break;
		}
	}

	@Override
	protected void getNetData(final boolean needLoading) {
		DataFetchManager.getInstance().fetchInquiryList(new FetchListener() {

			@Override
			public void onPreFetch() {
				if (needLoading) {
					show(ResultType.LOADING);
				}
			}

			@Override
			public void onPostFetch(int status, Object... result) {
				// On STATUS_OK, result[0] is the inquiry list and result[1] the bidding list; on
				// STATUS_FAIL, result[0] is the message and result[1] the error code. Any other
				// status only shows the fail view.
				if (status == STATUS_OK) {
					// A bad cast or index is caught and printed, and the adapter keeps its old
					// items.
					try {
						@SuppressWarnings("unchecked")
						List<Inquiry> inquiryList = (List<Inquiry>) result[0];
						@SuppressWarnings("unchecked")
						List<Bidding> biddingList = (List<Bidding>) result[1];
						refreshUI(inquiryList, biddingList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (status == STATUS_FAIL) {
					showError((String) result[0], (Integer) result[1]);
					show(ResultType.FAIL);
				} else {
					show(ResultType.FAIL);
				}
				// Both refresh widgets are completed on every outcome, so no spinner is left
				// running.
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshScr.onRefreshComplete();
			}
		});
	}

	private void refreshUI(List<Inquiry> inquiryList, List<Bidding> biddingList) {
		// Flattens both lists into one adapter list, with each non-empty group led by a type-1
		// Result header carrying its title. For example, two inquiries and no biddings give
		// [header, inquiry, inquiry], size 3, so RESULT shows; two empty or null lists give size 0
		// and EMPTY.
		List<Result> list = new ArrayList<Result>();

		if (inquiryList != null && inquiryList.size() > 0) {
			Result result = new Result();
			result.type = 1;
			result.title = getString(R.string.inquiry);
			list.add(result);
			list.addAll(inquiryList);
		}

		if (biddingList != null && biddingList.size() > 0) {
			Result result = new Result();
			result.type = 1;
			result.title = getString(R.string.bid);
			list.add(result);
			list.addAll(biddingList);
		}

		mInquiryAdapter.setItems(list);
		mInquiryAdapter.notifyDataSetChanged();

		if (list.size() > 0)
			show(ResultType.RESULT);
		else
			show(ResultType.EMPTY);
	}

	private void doGrabDeal(final Inquiry inquiry) {
		DataFetchManager.getInstance().fetchGrabDeal(inquiry, new FetchListener() {

			// Left empty, so a grab shows no loading view.
			@Override
			public void onPreFetch() {
			}

			@Override
			public void onPostFetch(int status, Object... result) {
				// Success reloads with getNetData(false), so the list refreshes behind the dialog.
				// A failure with the offline code opens the offline dialog instead of the grab
				// dialog. Any other failure still opens GrabDealDialog with status false. A status
				// that is neither OK nor FAIL only toasts.
				if (status == STATUS_OK) {
					showGrabDealDialog(inquiry, true);
					getNetData(false);
				} else if (status == STATUS_FAIL) {
					Integer errCode = (Integer) result[1];
					if (errCode == STATUS_OFFLINE) {
						showError((String) result[0], errCode);
					} else {
						showGrabDealDialog(inquiry, false);
					}
				} else {
					sToast("网络错误，抢单失败");
				}
			}
		});
	}

	/**
	 * The dialog gets the inquiry under "key_grab_deal" and the outcome under
	 * "key_grab_deal_status", and is shown in the child fragment manager.
	 */
	private void showGrabDealDialog(Inquiry inquiry, boolean succ) {
		GrabDealDialog dialog = new GrabDealDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_grab_deal", inquiry);
		bundle.putBoolean("key_grab_deal_status", succ);
		dialog.setArguments(bundle);
		dialog.show(getChildFragmentManager(), "GrabDealDialog");
	}

	/**
	 * Offline codes get a dialog that cannot be dismissed and carries the server's message; other
	 * codes only toast it.
	 */
	private void showError(String errMsg, Integer errCode) {
		// 100: 账号离线
		if (errCode == FetchListener.STATUS_OFFLINE) {
			CommDialogFragment offDialog = new CommDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("key_offline", errMsg);
			offDialog.setArguments(bundle);
			offDialog.show(getChildFragmentManager(), "OfflineDialog");
		} else {
			sToast(errMsg);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getNetData(true);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.tab_inquiry);
	}

	@Override
	protected int getLMenuIvResId() {
		return -1;
	}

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
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same name for Umeng
		// analytics.
		MobclickAgent.onPageStart("InquiryFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InquiryFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
