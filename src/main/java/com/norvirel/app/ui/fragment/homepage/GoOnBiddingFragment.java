/*
 * Lets a dealer place a follow-up bid on the Bidding passed in the fragment arguments. onAttach
 * reads the bid and registers for EventBus events, onCreateView binds the views, and onViewCreated
 * fills the car header and then fetches the reduction options, gift options and the dealer's last
 * offer, which refreshUI puts on screen. The offer field and the reduction label drive each other:
 * typing an offer computes the reduction from msrp, and picking a reduction from the slide-up list
 * fills the offer. Confirming runs checkEditText and then doConfirmBidding, while checked gift
 * labels collect in giftList.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.bean.Bidding;
import com.norvirel.app.base.bean.CarGift;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.bean.ReducePrice;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.RegularUtils;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.adapter.PriceAdapter;
import com.norvirel.app.ui.fragment.HeaderFragment;
import com.norvirel.app.ui.swipfragment.SwipeBackFragment;
import com.norvirel.app.ui.uisupport.AutoBreakLayout;
import com.norvirel.app.ui.uisupport.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GoOnBiddingFragment extends HeaderFragment implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "GoOnBiddingFragment";
	private AutoBreakLayout mAutoBreakLayout;
	private TextView mTvReduce;
	private TextView mTvSureBid;

	private RelativeLayout mPopRoot;
	private ViewGroup mVgPicLayer;
	private PriceAdapter mPriceAdapter;
	private ListView mPriceList;
	private View mBg;

	private EditText mEtCurPrice;

	/**
	 * Slide distance for the price popup, taken from the fixed layout height of pop_root;
	 * showPopupMenu and hidePopupMenu animate over it.
	 */
	private int popLayerHeight;

	private ImageView mIvCarPic;
	private TextView mTvCarseriesName;
	private TextView mTvYear;
	private TextView mTvMsrp;
	private TextView mTvLastBid;

	/**
	 * Bid being continued; id keys both requests, msrp (in 万) anchors every price calculation, and
	 * newOffer is replaced by the server value in refreshUI.
	 */
	private Bidding mBid;

	/**
	 * Trimmed labels of the currently checked gift boxes, without duplicates, joined with "$" when
	 * the bid is sent.
	 */
	private List<String> giftList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mBid = (Bidding) bundle.getSerializable("key_goon_bid_id");
		}
		giftList = new ArrayList<String>();
		// Lets onEventMainThread receive posted events; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.goon_bidding_layout, null);
		mIvCarPic = (ImageView) contentView.findViewById(R.id.iv_car_img);
		mTvCarseriesName = (TextView) contentView
				.findViewById(R.id.tv_carseriesname);
		mTvYear = (TextView) contentView.findViewById(R.id.tv_year);
		mTvMsrp = (TextView) contentView.findViewById(R.id.tv_msrp);
		mTvLastBid = (TextView) contentView.findViewById(R.id.tv_last_bidding);

		mTvReduce = (TextView) contentView.findViewById(R.id.tv_reduce_price);
		mTvReduce.setOnClickListener(this);
		mEtCurPrice = (EditText) contentView.findViewById(R.id.et_cur_price);
		// Attached before any text is set, so the setText in onItemClick also fires it.
		mEtCurPrice.addTextChangedListener(mTextWatch); //输入金额监听
		mAutoBreakLayout = (AutoBreakLayout) contentView.findViewById(R.id.gift_item_layout);

		mTvSureBid = (TextView) contentView.findViewById(R.id.tv_bidding_sure);
		mTvSureBid.setOnClickListener(this);

		// 弹出层定义
		mBg = contentView.findViewById(R.id.pop_background);
		mBg.setOnClickListener(this);
		mVgPicLayer = (ViewGroup) contentView
				.findViewById(R.id.pop_price_chose);
		popLayerHeight = mVgPicLayer.findViewById(R.id.pop_root).getLayoutParams().height;
		FrameLog.d(TAG, "Pop Layer Height = " + popLayerHeight);
		mPopRoot = (RelativeLayout) mVgPicLayer.findViewById(R.id.pop_root);
		mPopRoot.setOnClickListener(this);

		mPriceList = (ListView) mVgPicLayer.findViewById(R.id.price_list);
		mPriceAdapter = new PriceAdapter(getActivity());
		mPriceList.setAdapter(mPriceAdapter);
		mPriceList.setOnItemClickListener(this);

		// The inflated content is handed to the superclass as the container, and its return value
		// is what gets shown.
		return super.onCreateView(inflater, contentView, savedInstanceState);
	}

	/**
	 * Needs mBid to be non-null; prices are shown with the 万 unit appended to the raw strings.
	 */
	private void initView() {
		mTvCarseriesName.setText(mBid.carseriesName);
		mTvYear.setText(mBid.year + "款" + mBid.modelsName);
		mTvMsrp.setText("指导价:" + mBid.msrp + "万");
		mTvLastBid.setText(mBid.newOffer + "万");
		
		ImageLoader.getInstance().displayImage(
				"http://www.carimages.example/" + mBid.imgUrl, mIvCarPic);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// On success the listener expects arg[0] as the reduction list, arg[1] as the gift list
		// and arg[2] as the last offer string; a cast failure is caught and only logged, leaving
		// the loading state shown.
		DataFetchManager.getInstance().fetchGoOnBidding(mBid.id,
				new FetchListener() {

					@Override
					public void onPreFetch() {
						show(SwipeBackFragment.ResultType.LOADING);
					}

					@Override
					@SuppressWarnings("unchecked")
					public void onPostFetch(int nResult, Object... arg) {
						if (nResult == STATUS_OK) {
							try {
								// 降价数据
								List<ReducePrice> bidDetailList = (List<ReducePrice>) arg[0];
								// 赠品数据
								List<CarGift> comCarList = (List<CarGift>) arg[1];
								// 经销商上次出价
								String offer = (String) arg[2];
								refreshUI(bidDetailList, comCarList, offer);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (nResult == STATUS_FAIL) {
							String errMsg = (String) arg[0];
							int errCode = (Integer) arg[1];
							// 100: 账号离线
							if (errCode == STATUS_OFFLINE) {
								CommDialogFragment offDialog = new CommDialogFragment();
								Bundle bundle = new Bundle();
								bundle.putString("key_offline", errMsg);
								offDialog.setArguments(bundle);
								offDialog.show(getChildFragmentManager(),
										"OfflineDialog");
							} else {
								sToast(errMsg);
								show(SwipeBackFragment.ResultType.FAIL);
							}
						} else {
							show(SwipeBackFragment.ResultType.FAIL);
						}
					}
				});
	}

	/**
	 * 刷新UI显示
	 * 
	 * @param rList
	 * @param gList
	 * @param offer
	 */
	private void refreshUI(List<ReducePrice> rList, List<CarGift> gList,
			String offer) {
		// the server's last offer of this dealer is the one shown and checked against
		mBid.newOffer = offer;
		mTvLastBid.setText(offer + "万");
		// An empty or null reduction list leaves the adapter unchanged, so the popup stays empty.
		if (rList != null && rList.size() > 0) {
			mPriceAdapter.setItems(rList);
			mPriceAdapter.notifyDataSetChanged();
		}
		
		// Each gift with non-empty text becomes a checkbox whose checked state feeds giftList
		// through onCheckedChanged; empty texts are skipped.
		if (gList != null && gList.size() > 0) {
			for (CarGift carGift : gList) {
				String gift = carGift.preferentialInfo;
				if (!TextUtils.isEmpty(gift)) {
					CheckBox tvGift = (CheckBox) View.inflate(getActivity(), R.layout.car_gift_item, null);
					tvGift.setText(gift);
					tvGift.setOnCheckedChangeListener(this);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mAutoBreakLayout.addView(tvGift,lp);
				}
			}
		}
		show(SwipeBackFragment.ResultType.RESULT);
	}

	/**
	 * Gifts are tracked by their trimmed label, so two gifts with the same text share one entry
	 * and unchecking either removes it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.setChecked(isChecked);
		String gift = buttonView.getText().toString().trim();
		if (isChecked) {
			if (!giftList.contains(gift)) {
				giftList.add(gift);
			}
		} else {
			if (giftList.contains(gift)) {
				giftList.remove(gift);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_reduce_price :
				showPopupMenu();
				break;
			case R.id.tv_bidding_sure :
				String offer = mEtCurPrice.getText().toString().trim();
				String disCount = mTvReduce.getText().toString().trim();
				String gifts = conbineGiftString(giftList);
				// Sends only when validation passes; with no gifts checked the gift string is
				// empty.
				if (checkEditText(offer, disCount)) {
					doConfirmBidding(mBid.id, offer, disCount, gifts);
				}
				break;
			case R.id.pop_background :
				hidePopupMenu();
				break;
			default :
				break;
		}
	}
	
	/**
	 * The resubmit branch skips checkEditText, so after the user accepts the over-50% dialog the
	 * same values go straight to the server without that dialog showing again.
	 */
	public void onEventMainThread(EventItem item) {
		switch (item.eventId) {
		// 超额确认后再次提交
		case 12841:
			String offer = mEtCurPrice.getText().toString().trim();
			String disCount = mTvReduce.getText().toString().trim();
			String gifts = conbineGiftString(giftList);
			doConfirmBidding(mBid.id, offer, disCount, gifts);
			break;

		default:
			break;
		}
	}

	/**
	 * 校验输入内容，直降超过车款msrp的50%时弹出确认对话框
	 * 
	 * @param offer
	 * @param disCount
	 * @return
	 */
	private boolean checkEditText(String offer, String disCount) {
		// Checks run in order, and the first failure shows its toast: reduction present, offer
		// present, neither starts with a dot, offer not above the last offer, and finally the
		// reduction at most half of msrp. Example: msrp "20" and reduction "11" gives 11 > 10, so
		// the confirmation dialog opens and false is returned. A parse failure in the last-offer
		// comparison is only logged and the msrp check still runs.
		boolean result = true;
		if (TextUtils.isEmpty(disCount)) {
			UiUtil.sToast("请选择本次直降");
			result = false;
		} else if (TextUtils.isEmpty(offer)) {
			UiUtil.sToast("请输入本次报价");
			result = false;
		} else if (RegularUtils.isFirstDot(disCount) || RegularUtils.isFirstDot(offer)) {
			UiUtil.sToast("请在点前加数字");
			result = false;
		} else {
			try {
				float curOffer = Float.parseFloat(offer);
				float lastOffer = Float.parseFloat(mBid.newOffer);
				if (curOffer > lastOffer) {
					UiUtil.sToast("本次报价不能高于上次报价");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Float.parseFloat(disCount) > 0.5 * Float.parseFloat(mBid.msrp)) {
				OverMoneyDialogFragment overMoneyDialog = new OverMoneyDialogFragment();
				String Title = "友情提示";
				String Msg = "您当前的报价已低于原价的50%,是否确认继续竞价";
				Bundle bundle = new Bundle();
				bundle.putString("key_overmoney_title", Title);
				bundle.putString("key_overmoney_content", Msg);
				overMoneyDialog.setArguments(bundle);
				overMoneyDialog.show(getChildFragmentManager(),
						"overMoneyDialog");
				result = false;
			}
		}

		return result;
	}

	private void showAlertDialog() {
	}

	/**
	 * Joins with "$" between items, e.g. ["A", "B"] gives "A$B"; a null or empty list gives "".
	 */
	private String conbineGiftString(List<String> list) {
		String conbineStr = "";
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String giftStr = list.get(i);
				if (i == 0) {
					conbineStr += giftStr;
				} else {
					conbineStr += "$" + giftStr;
				}
			}
		}
		FrameLog.d(TAG, conbineStr);
		return conbineStr;
	}

	private void doConfirmBidding(String inquiryId, String offer,
			String discount, String preferentialInfo) {
		// On success it shows a toast, closes the page and posts an EventItem so other subscribers
		// can react; a non-offline failure only shows a toast, so the form stays filled for
		// another try.
		DataFetchManager.getInstance().fetchConfirmBidding(inquiryId, offer,
				discount, preferentialInfo, new FetchListener() {

					@Override
					public void onPreFetch() {
					}

					@Override
					public void onPostFetch(int nResult, Object... arg) {
						if (nResult == STATUS_OK) {
							// 竞价成功
							sToast("竞价成功");
							close();
							EventItem item = new EventItem(12840);
							EventBus.getDefault().post(item);
						} else if (nResult == STATUS_FAIL) {
							String errMsg = (String) arg[0];
							int errCode = (Integer) arg[1];
							// 100: 账号离线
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
							show(SwipeBackFragment.ResultType.FAIL);
						}
					}

				});
	}

	@Override
	protected String getTitle() {
		return "继续竞价";
	}

	@Override
	protected int getMenuResId() {
		return -1;
	}

	/**
	 * Picking a reduction closes the popup and derives the offer as msrp minus the reduction.
	 * Example: msrp "20.5" and reduction "3.2" give 17.3, shown as "17.30".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hidePopupMenu();
		ReducePrice item = (ReducePrice) parent.getItemAtPosition(position);
		mTvReduce.setText(item.preferentialInfo);
		try {
			float curPrice = Float.parseFloat(mBid.msrp)
					- Float.parseFloat(item.preferentialInfo);
			// Rounds half-up to two places through BigDecimal before formatting, so float noise
			// such as 17.299999 becomes 17.3.
			curPrice = new BigDecimal(curPrice).setScale(2, BigDecimal.ROUND_HALF_UP)
					.floatValue();
			// This fires mTextWatch, which recomputes the reduction label from the new offer and
			// overwrites the text set from the list item, e.g. "3.2" comes back as 3.2.
			mEtCurPrice.setText(String.format("%.2f", curPrice));
			// Puts the cursor at the end so further typing appends.
			mEtCurPrice.setSelection(mEtCurPrice.getText().toString().length());
		} catch (Exception e) {
			e.printStackTrace();
			sToast("发生了错误,请手动输入");
		}
	}

	/**
	 * 本次报价输入框内容变化处理，同步计算直降金额
	 */
	private TextWatcher mTextWatch = new TextWatcher() {

		// Recomputes the reduction on every keystroke. A lone "." is no number yet and clears it.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String input = s.toString();
			if (TextUtils.isEmpty(input) || input.equals(".")) {
				mTvReduce.setText("");
			} else {
				float bidPrice = Float.parseFloat(input);
				float msrp = Float.parseFloat(mBid.msrp);
				// The offer must lie in [0, msrp). Example: msrp 20 and input "18.5" give a
				// reduction of 1.5, while input "20" is rejected. Clearing the field re-enters
				// this watcher with empty text, which takes the first branch.
				if (bidPrice < 0 || bidPrice >= msrp) {
					UiUtil.sToast("输入的报价有误，请重新输入");
					mEtCurPrice.setText("");
					mTvReduce.setText("");
				} else {
					float reduce = msrp - bidPrice;
					reduce = new BigDecimal(reduce).setScale(2,
							BigDecimal.ROUND_HALF_UP).floatValue();
					mTvReduce.setText(String.valueOf(reduce));
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Slides the price layer up from popLayerHeight below its place and fades the background in,
	 * both over 200 ms.
	 */
	private void showPopupMenu() {
		mVgPicLayer.setVisibility(View.VISIBLE);
		TranslateAnimation ta = new TranslateAnimation(0, 0, popLayerHeight, 0);
		ta.setDuration(200);
		mVgPicLayer.startAnimation(ta);
		mBg.setVisibility(View.VISIBLE);
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(200);
		mBg.startAnimation(aa);
	}

	/**
	 * Only the price layer slides down; both views become GONE once the animation ends, so they
	 * stay visible during the slide.
	 */
	private void hidePopupMenu() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, popLayerHeight);
		ta.setDuration(200);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mVgPicLayer.setVisibility(View.GONE);
				mBg.setVisibility(View.GONE);
			}
		});
		mVgPicLayer.startAnimation(ta);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics, paired with onPageEnd in onPause under the same name.
		MobclickAgent.onPageStart("GoOnBiddingFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoOnBiddingFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Back closes this page and consumes the key; every other key is left unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				close();
				return true;
			default :
				return false;
		}
	}

}
