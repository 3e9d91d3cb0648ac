/*
 * Shows one bid as a pull-to-refresh list with a header. The header is filled first from the
 * Bidding passed in the arguments. Each server fetch returns bid details, competing-car
 * recommendations and an updated Bidding. The updated Bidding fills the offer fields and the
 * call-button state, and it is kept for the phone-call and continue-bidding actions. Fetches start
 * when the view is created, on pull-to-refresh, and when an EventBus event with id 12840 arrives.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.BidDetail;
import com.norvirel.app.base.bean.Bidding;
import com.norvirel.app.base.bean.CompetingCar;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.bean.Result;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.activity.MainActivity;
import com.norvirel.app.ui.adapter.BiddingDetailAdapter;
import com.norvirel.app.ui.fragment.HeaderFragment;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.norvirel.app.ui.uisupport.TimerWidget;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshBase;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 竞价详情 获取竞价详情和竞品推荐 页面采用带header的ListView
 */
public class BiddingDetailFragment extends HeaderFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {

	// 外部传入的Bid
	private Bidding mInBid;

	// 竞价实体类
	private Bidding mOutBid;

	// 显示竞价详情的ListView
	private ListView mBiddingList;

	// 下拉刷新listview
	private PullToRefreshListView mPullRefreshListView;

	// bidding对应listview的header
	private LinearLayout mHeaderParent;

	// header的内容布局
	private View mHeaderLayout;

	private ImageView mIvCarPic;

	private TextView mTvCarseriesName;

	private TextView mTvYear;

	private TextView mTvName;

	private TextView mTvCarColor;

	private TextView mTvIntentTime;

	private TextView mTvMsrp;

	/**
	 * 拨打电话按钮，背景随是否关注切换
	 */
	private ImageView mTvPhoneCall;
	
	/** 是否关注，有关注才能电话联系 */
	private boolean bCallCustomer;

	/**
	 * 实现倒计时计时器
	 */
	private TimerWidget mTwDownCount;

	/**
	 * 底价
	 */
	private TextView mTvMinOffer;

	/**
	 * 本人出价
	 */
	private TextView mTvMyOffer;

	/**
	 * Adapter over the flattened row list built by refreshUI; its footer clicks are also routed to
	 * this fragment's onClick.
	 */
	private BiddingDetailAdapter mBiddingAdapter;

	/**
	 * Rebuilt from scratch on every successful fetch, so rows never pile up across refreshes.
	 */
	private List<Result> mList;

	public BiddingDetailFragment() {
		super();
	}

	/**
	 * The incoming Bidding is read here, before the view exists, because initHeader, run from
	 * onCreateView, reads its fields.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		if (bundle != null)
			mInBid = (Bidding) bundle.getSerializable("key_bid_detail");

		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.bidding_detail_layout, null);

		mPullRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.bidding_list);
		mPullRefreshListView.setOnRefreshListener(this);
		mBiddingList = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnScrollListener(this);

		mBiddingAdapter = new BiddingDetailAdapter(getActivity());
		mBiddingAdapter.setOnFooterViewClickListener(this);

		contentView.findViewById(R.id.tv_goon_bidding).setOnClickListener(this);

		mHeaderParent = new LinearLayout(getActivity());

		mHeaderLayout = (ViewGroup) View.inflate(getActivity(),
				R.layout.bidding_detail_header, null);

		mIvCarPic = (ImageView) mHeaderLayout.findViewById(R.id.iv_car_img);
		mTvCarseriesName = (TextView) mHeaderLayout
				.findViewById(R.id.tv_carseriesname);
		mTvYear = (TextView) mHeaderLayout.findViewById(R.id.tv_year);
		mTvName = (TextView) mHeaderLayout.findViewById(R.id.tv_name);
		mTvCarColor = (TextView) mHeaderLayout.findViewById(R.id.tv_car_color);
		mTvIntentTime = (TextView) mHeaderLayout
				.findViewById(R.id.tv_intent_time);
		mTvMsrp = (TextView) mHeaderLayout.findViewById(R.id.tv_msrp);
		
		mTvPhoneCall = (ImageView) mHeaderLayout.findViewById(R.id.iv_phone_call);
		mTvPhoneCall.setOnClickListener(this);

		mTwDownCount = (TimerWidget) mHeaderLayout
				.findViewById(R.id.timerwidget);

		initHeader();

		mTvMinOffer = (TextView) mHeaderLayout.findViewById(R.id.tv_minoffer);
		mTvMyOffer = (TextView) mHeaderLayout.findViewById(R.id.tv_my_offer);

		mHeaderParent.addView(mHeaderLayout);
		// The header is added before setAdapter, the order ListView requires for header views on
		// older platform versions.
		mBiddingList.addHeaderView(mHeaderParent);
		mBiddingList.setAdapter(mBiddingAdapter);

		return super.onCreateView(inflater, contentView, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The first fetch starts only once the view exists, because its callbacks write into the
		// views created above.
		getNetData();
	}

	public void onEventMainThread(EventItem item) {

		switch (item.eventId) {
		case 12840:

			getNetData();
			
			break;
		default:
			break;
		}
	}

	/**
	 * The image path is appended to a fixed host. An empty colour or intention time hides that
	 * row. inquiryTime must parse as a long, otherwise parseLong throws. An attNum of exactly "1"
	 * enables calling, and any other value disables it. refreshUI repeats this check with the
	 * fetched Bidding, so the fetched value wins.
	 */
	private void initHeader() {
                // 显示图像
            ImageLoader.getInstance().displayImage("http://www.autosale.example/"+mInBid.imgUrl,mIvCarPic );  
		mTvCarseriesName.setText(mInBid.carseriesName);
		mTvYear.setText(mInBid.year + "款" + mInBid.modelsName);
		mTvName.setText(mInBid.name + mInBid.sex);

		if (TextUtils.isEmpty(mInBid.appearanceColor)) {
			mTvCarColor.setVisibility(View.GONE);
		} else {
			mTvCarColor.setText(mInBid.appearanceColor);
		}
		
		if (TextUtils.isEmpty(mInBid.intentionTime)) {
			mTvIntentTime.setVisibility(View.GONE);
		} else {
			mTvIntentTime.setText(mInBid.intentionTime);
		}
		
		mTvMsrp.setText("指导价:" + mInBid.msrp + "万");
		mTwDownCount.setTime(Long.parseLong(mInBid.inquiryTime));
		
		if (mInBid.attNum.equals("1")) {
			bCallCustomer = true;
			mTvPhoneCall.setBackgroundResource(R.drawable.customer_phonecall_down);
		} else {
			bCallCustomer = false;
			mTvPhoneCall.setBackgroundResource(R.drawable.customer_phonecall_default);
		}
	}

	/**
	 * Calling needs a fetched Bidding with a phone number as well as bCallCustomer, and it dials
	 * the fetched number. ACTION_CALL dials directly, which needs the CALL_PHONE permission.
	 * Continue bidding hands mOutBid to GoOnBiddingFragment and assumes the host is MainActivity.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

			case R.id.iv_phone_call: {
				// 拨打电话
				if (mOutBid == null || TextUtils.isEmpty(mOutBid.phoneNum)) {
					sToast("电话号码异常");
				} else {
					if (bCallCustomer) {
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mOutBid.phoneNum));
						startActivity(i);
					} else {
						sToast("该客户还未关注您");
					}
				}
				break;
			}
			case R.id.tv_goon_bidding: {
				// 继续竞价
				Fragment f = new GoOnBiddingFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_goon_bid_id", mOutBid);
				f.setArguments(bundle);
	
				((MainActivity) getActivity()).entrySubFragment(f);
				break;
			}
		}

	}

	/**
	 * On success, result holds the detail list, the competing-car list and the updated Bidding, in
	 * that order. A cast or rendering exception falls back to the fail state. On failure, the
	 * offline code opens a dialog and leaves the load state unchanged, while other codes toast and
	 * show the fail state. The refresh indicator is reset after every outcome.
	 */
	private void getNetData() {

		DataFetchManager.getInstance().fetchBiddingDetailList(mInBid,
				new FetchListener() {

					@Override
					public void onPreFetch() {
						show(SwipeBackFragment.ResultType.LOADING);
					}

					@Override
					public void onPostFetch(int status, Object... result) {
						if (status == STATUS_OK) {
							try {
								@SuppressWarnings("unchecked")
								List<BidDetail> bidDetailList = (List<BidDetail>) result[0];
								@SuppressWarnings("unchecked")
								List<CompetingCar> comCarList = (List<CompetingCar>) result[1];
								mOutBid = (Bidding) result[2];
								refreshUI(bidDetailList, comCarList, mOutBid);

							} catch (Exception e) {
								e.printStackTrace();
								show(SwipeBackFragment.ResultType.FAIL);
							}
						} else if (status == STATUS_FAIL) {

							String errMsg = (String) result[0];
							Integer errCode = (Integer) result[1];
							if (errCode == STATUS_OFFLINE) {
								CommDialogFragment offDialog = new CommDialogFragment();
								Bundle bundle = new Bundle();
								bundle.putString("key_offline", errMsg);
								offDialog.setArguments(bundle);
								offDialog.show(getChildFragmentManager(),"OfflineDialog");
							} else {
								sToast(errMsg);
								show(SwipeBackFragment.ResultType.FAIL);
							}
						} else {
							show(SwipeBackFragment.ResultType.FAIL);
						}
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Flattens both lists into one row list and puts a type-1 Result carrying the section title
	 * before each non-empty section. For example, two details and no competing cars give three
	 * rows: the details title and the two details. Both lists empty or null give zero rows and the
	 * empty state. Mixing both kinds in a List<Result> works because BidDetail and CompetingCar
	 * are Result subtypes.
	 */
	private void refreshUI(List<BidDetail> detailList,
			List<CompetingCar> comCarList, Bidding bid) {

		mList = new ArrayList<Result>();

		mTvMinOffer.setText(bid.minOffer + "万");
		mTvMyOffer.setText(bid.newOffer + "万");
		
		if (bid.attNum.equals("1")) {
			bCallCustomer = true;
			mTvPhoneCall.setBackgroundResource(R.drawable.customer_phonecall_down);
		} else {
			bCallCustomer = false;
			mTvPhoneCall.setBackgroundResource(R.drawable.customer_phonecall_default);
		}

		if (detailList != null && detailList.size() > 0) {
			Result result = new Result();
			result.type = 1;
			result.title = "竞价详情";
			mList.add(result);
			mList.addAll(detailList);
		}

		if (comCarList != null && comCarList.size() > 0) {
			Result result = new Result();
			result.type = 1;
			result.title = "竞品推荐";
			mList.add(result);
			mList.addAll(comCarList);
		}

		mBiddingAdapter.setItems(mList);
		mBiddingAdapter.notifyDataSetChanged();

		if (mList != null && mList.size() > 0)
			show(SwipeBackFragment.ResultType.RESULT);
		else
			show(SwipeBackFragment.ResultType.EMPTY);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.bidding_detail);
	}

	@Override
	protected int getMenuResId() {
		return -1;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reruns the same fetch; onPostFetch ends the refresh animation.
		getNetData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the registration made in onAttach.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart( "BiddingDetailFragment" );
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "BiddingDetailFragment" );
	}

	/**
	 * Back closes this fragment and reports the key as consumed. Any other key returns false so
	 * the caller handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		boolean isConsume = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close();
			isConsume = true;
			break;
		}
		return isConsume;
	}
}
