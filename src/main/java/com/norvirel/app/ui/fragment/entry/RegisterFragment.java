/*
 * Runs the registration screen: it collects name, sex, avatar, city, brand with dealer, and job,
 * checks them, then submits a User through DataFetchManager. The avatar comes from the camera or
 * the gallery, goes through PhotoUtils' crop step, is saved under a fixed name and is uploaded by
 * HttpMultipartPost, whose callback writes the returned URL into mUser and PrefsConfig. City,
 * brand and dealer are picked in sub-fragments opened through EntryActivity and come back as
 * EventBus events, so the fragment registers in onAttach and unregisters in onDestroy. The avatar
 * URL reaches the saved profile only if the upload reply arrives before the registration reply.
 */
package com.norvirel.app.ui.fragment.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.Brand;
import com.norvirel.app.base.bean.CityResult;
import com.norvirel.app.base.bean.Dealer;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.bean.User;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.FileUtils;
import com.norvirel.app.base.utils.PhotoUtils;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.base.utils.RegularUtils;
import com.norvirel.app.base.utils.UrlUtil;
import com.norvirel.app.mod.asynctask.http.FetchListener;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.fileupload.HttpMultipartPost;
import com.norvirel.app.mod.manager.DataFetchManager;
import com.norvirel.app.ui.activity.EntryActivity;
import com.norvirel.app.ui.fragment.homepage.CommDialogFragment;
import com.norvirel.app.ui.uisupport.CircleImageView;
import com.norvirel.app.ui.uisupport.SwitchButton;
import com.norvirel.app.ui.uisupport.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.FormBodyPart;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the sex switch and the job radio group through its two checked-change callbacks, and
 * handles clicks through an onClick override that runs the base class handler before its own
 * switch.
 */
public class RegisterFragment extends EntryBaseFragment implements RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "RegisterFragment";

	/**
	 * Request codes for the three activity results: gallery is 0, camera is 1, and
	 * onActivityResult treats 2 as the result of the crop step started by
	 * PhotoUtils.startPhotoZoom.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;

	private EditText mEtUserName;
	private SwitchButton mSwitchBtn;
	private CircleImageView mIvUserPic;
	private RelativeLayout mLayoutPic;
	private TextView mTvCity;
	private RelativeLayout mLayoutCity;
	private TextView mTvBrand;
	private RelativeLayout mLayoutBrand;
	private CircleImageView mIvBrand;
	private TextView mTvDealer;
	private RadioGroup mRgJob;
	private TextView mRegisterSubmit;
	private TextView mTvBrandTip;

	private TextView mTvTakePic;
	private TextView mTvChosePic;
	private TextView mTvCancle;
	private View mBg;
	private ViewGroup mVgPicLayer;

	/**
	 * Comes from the declared layout-params height of pop_root rather than a measured size, and is
	 * used as the slide distance when the picture menu is shown and hidden.
	 */
	private int popLayerHeight;

	/**
	 * Timestamp used as the camera file name; it is read again to rebuild the output URI and to
	 * delete the capture file once the crop is saved.
	 */
	private String tempName = null;
	/**
	 * Cropped avatar; once it is set, it takes the place of the sex-based default picture.
	 */
	private Bitmap mBmpUser;

	/**
	 * Filled from three places: the brand and dealer event, the upload callback, and the form
	 * fields at submit time.
	 */
	private User mUser;
	/**
	 * Stays null until a job radio button is picked, and checkInput does not check it.
	 */
	private String mJob;

	private HttpMultipartPost.CallBack callBackListener = new HttpMultipartPost.CallBack()
	{
		// Upload progress is ignored.
		@Override
		public void update(Integer pro)
		{

		}

		@Override
		public void msg(String result)
		{
			try
			{
				// The upload reply is JSON with "s" as the status and "d" as the payload: on "1",
				// "d" is stored as the user's image URL, otherwise it is shown as the error text.
				// A reply that is not JSON or lacks either key is shown as a failed upload.
				FrameLog.d(TAG, result);
				JSONObject json = new JSONObject(result);
				FrameLog.d(TAG, json.toString());
				String status = json.getString("s");
				String data = json.getString("d");
				if (status.equals("1"))
				{
					sToast("头像上传成功");
					PrefsConfig.u_imageUrl = data;
					mUser.u_imageUrl = data;
					PrefsConfig.saveToPref(getActivity());
				} else
				{
					sToast(data);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				sToast("头像上传失败");
			}
		}
	};


	@Override
	public void onAttach(Activity activity)
	{
		FrameLog.d(TAG,"onAttach() ");
		super.onAttach(activity);
		// Paired with the unregister in onDestroy, so brand and city events can arrive while a
		// sub-fragment covers this screen.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		FrameLog.d(TAG,"onCreate() ");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		FrameLog.d(TAG,"onDestroyView() ");
		super.onDestroyView();

	}

	@Override
	public void onDetach()
	{
		FrameLog.d(TAG,"onDetach() ");
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		FrameLog.d(TAG,"onActivityCreated() ");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart()
	{
		FrameLog.d(TAG,"onStart() ");
		super.onStart();
	}

	@Override
	public void onResume() {
		FrameLog.d(TAG,"onResume() ");
		super.onResume();
		// The analytics page start here and the end in onPause both use TAG as the page name, so
		// the two must stay paired.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		FrameLog.d(TAG,"onPause() ");
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onStop()
	{
		FrameLog.d(TAG,"onStop() ");
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLog.d(TAG, "onCreateView() ");
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.register_layout, null);
		mEtUserName = (EditText) contentView.findViewById(R.id.et_user_name);
		mSwitchBtn = (SwitchButton) contentView.findViewById(R.id.switch_btn_sex);
		mIvUserPic = (CircleImageView) contentView.findViewById(R.id.iv_user_pic);
		mLayoutPic = (RelativeLayout) contentView.findViewById(R.id.chose_user_pic_layout);
		mTvCity = (TextView) contentView.findViewById(R.id.tv_city);
		mLayoutCity = (RelativeLayout) contentView.findViewById(R.id.city_layout);
		mTvBrandTip = (TextView)contentView.findViewById(R.id.tv_brand_tip);
		mTvBrand = (TextView) contentView.findViewById(R.id.tv_brand);
		mIvBrand = (CircleImageView) contentView.findViewById(R.id.iv_brand);
		mLayoutBrand = (RelativeLayout) contentView.findViewById(R.id.brand_layout);
		mTvDealer = (TextView) contentView.findViewById(R.id.tv_dealer);
		mRgJob = (RadioGroup) contentView.findViewById(R.id.rg_job_group);
		mRegisterSubmit = (TextView) contentView.findViewById(R.id.tv_register_submit);


		mBg = contentView.findViewById(R.id.pop_background);
		mBg.setOnClickListener(this);

		mVgPicLayer = (ViewGroup) contentView.findViewById(R.id.pop_user_pic_chose);
		// Read right after inflation, before any layout pass, so it reflects the XML value and not
		// a measured height.
		popLayerHeight = mVgPicLayer.findViewById(R.id.pop_root).getLayoutParams().height;
		FrameLog.d(TAG, "Pop Layer Height = "+popLayerHeight);
		mTvTakePic = (TextView) mVgPicLayer.findViewById(R.id.tv_take_pic);
		mTvChosePic = (TextView) mVgPicLayer.findViewById(R.id.tv_chose_pic);
		mTvCancle = (TextView) mVgPicLayer.findViewById(R.id.tv_cancle);

		mTvTakePic.setOnClickListener(this);
		mTvChosePic.setOnClickListener(this);
		mTvCancle.setOnClickListener(this);

		// Set before the listener is attached, so this call does not swap the picture; unchecked
		// means the male default.
		mSwitchBtn.setChecked(false);
		mSwitchBtn.setOnCheckedChangeListener(this);
		mLayoutPic.setOnClickListener(this);
		mLayoutCity.setOnClickListener(this);
		mRgJob.setOnCheckedChangeListener(this);
		mLayoutBrand.setOnClickListener(this);
		mRegisterSubmit.setOnClickListener(this);
		// The inflated view is passed to the base class as its container argument, and the view
		// returned comes from the base class.
		return super.onCreateView(inflater, contentView, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// A fresh User is made each time the view is created, and all later writes go into this
		// instance.
		mUser = new User();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// A chosen avatar always wins; otherwise checked shows the female default and unchecked
		// the male one, the same mapping used at submit.
		if (mBmpUser != null)
		{
			mIvUserPic.setImageBitmap(mBmpUser);
		} else
		{
			if (isChecked)
			{
				mIvUserPic.setImageResource(R.drawable.user_default_pic_woman);
			} else
				mIvUserPic.setImageResource(R.drawable.user_default_pic_man);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// An id outside rb_1 to rb_5 leaves mJob as it was.
		switch (checkedId)
		{
			case R.id.rb_1:
				mJob = getString(R.string.sales_consultant);
				break;
			case R.id.rb_2:
				mJob = getString(R.string.telephone_consultant);
				break;
			case R.id.rb_3:
				mJob = getString(R.string.hall_manager);
				break;
			case R.id.rb_4:
				mJob = getString(R.string.sales_manager);
				break;
			case R.id.rb_5:
				mJob = getString(R.string.market_manager);
				break;

		}
	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is closed on every click before the click is dispatched.
		UiUtil.closeKeyboard(getActivity());
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.pop_background:
				hidePopupMenu();
				break;
			case R.id.chose_user_pic_layout:
				// 修改头像
				showPopupMenu();
				break;
			case R.id.brand_layout:
				// 品牌选择
				Fragment brandFragment = new BrandFragment();
				((EntryActivity) getActivity()).entrySubFragment(brandFragment);
				break;
			case R.id.city_layout:
				// City picker
				((EntryActivity) getActivity()).entrySubFragment(new CityListFragment());
				break;
			case R.id.tv_register_submit:
				// 注册提交
				if (!UiUtil.isNetAvailable())
				{
					sToast(getString(R.string.network_unavailable));
					break;
				}
				// The switch maps to the stored sex value: checked gives "女", unchecked gives "男".
				mUser.u_sex = mSwitchBtn.isChecked() == true ? "女" : "男";
				mUser.u_name = mEtUserName.getText().toString().trim();
				mUser.u_city = mTvCity.getText().toString().trim();
				mUser.u_dealer = mTvDealer.getText().toString().trim();
				mUser.u_job = mJob;
				// checkInput shows a toast for the first rule that fails, and nothing is sent in
				// that case.
				if (checkInput(mUser))
				{
					doRegisterSubmit(mUser);
				}

				break;
			case R.id.tv_take_pic:
				// 相机拍照
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The current millisecond time names the capture file, for example
				// "1700000000000", so each launch writes a new file.
				tempName = String.valueOf(System.currentTimeMillis());
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getOutputPicUri(tempName));
				openCameraIntent.putExtra("orientation", 0);
				// A null answer means no activity can handle the capture intent, so a toast is
				// shown and startActivityForResult is not called.
				ResolveInfo reInfo = CarApp.getInstance().getApplicationContext().getPackageManager().resolveActivity(openCameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
				if (reInfo == null)
				{
					UiUtil.sToast("请先安装相机");
					break;
				}
				startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);

				hidePopupMenu();
				break;
			case R.id.tv_chose_pic:
				// 系统相册
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
				hidePopupMenu();
				break;
			case R.id.tv_cancle:
				hidePopupMenu();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Uri uri = null;
		// Any result other than a cancel is handled, including results that carry an error.
		if (resultCode != Activity.RESULT_CANCELED)
		{
			switch (requestCode)
			{
				case IMAGE_REQUEST_CODE:// 系统相册
					// The gallery URI is turned into a file path and back into a file URI before
					// it is handed to the crop step at 100 by 100.
					String path = PhotoUtils.getPath(getActivity(), data.getData());
					File tempFile = new File(path);
					PhotoUtils.startPhotoZoom(this, Uri.fromFile(tempFile), 100, 100);
					break;
				case CAMERA_REQUEST_CODE:
					if (data != null)
					{
						uri = data.getData();
					}
					if (uri == null)
					{
						// Some camera apps return no intent, or one without data, when EXTRA_OUTPUT
						// was given, so the URI is rebuilt from tempName, the timestamp chosen when
						// the camera was launched; this relies on the fragment still holding that
						// field when the result arrives.
						uri = FileUtils.getOutputPicUri(tempName);
					}
					if (uri == null)
					{
						UiUtil.sToast("出现异常了..uri == null");
						return;
					}
					FrameLog.d(TAG, "图片保存路径：" + uri.getPath());
					// The capture goes through the same 100 by 100 crop as a gallery pick, so both
					// paths end in the RESULT_REQUEST_CODE case.
					PhotoUtils.startPhotoZoom(this, uri, 100, 100);
					break;
				case RESULT_REQUEST_CODE:
					FrameLog.d(TAG, "RESULT_REQUEST_CODE :" + RESULT_REQUEST_CODE);
					if (data != null)
					{
						// The order is: decode the cropped bitmap, save it to the fixed
						// "user_icon" path, show it, then upload that file, so the upload always
						// reads the file just written.
						mBmpUser = PhotoUtils.setImageToView(data);
						String savePath = FileUtils.getPicPath("user_icon");
						FrameLog.d(TAG, "savePath :" + savePath);
						saveBitmapToFile(savePath, mBmpUser);
						mIvUserPic.setImageBitmap(mBmpUser);
						uploadFile(savePath);
					}
					break;
				default:
					break;
			}
		}
		// The parent handler runs after this fragment's own handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Deletes any earlier avatar at path and the camera capture named by tempName, then writes
	 * bmp, so only the newest cropped avatar is kept.
	 */
	private void saveBitmapToFile(String path, Bitmap bmp)
	{
		FileUtils.deleteFile(path);
		FileUtils.deleteFile(FileUtils.getPicPath(tempName));
		FileUtils.saveBitmapToFile(path, bmp);
	}

	private void uploadFile(String path)
	{
		// The upload sends the common form parts plus exactly one file, and its reply goes to
		// callBackListener.
		List<FormBodyPart> parts = UrlUtil.getUploadCommonParams();
		List<String> files = new ArrayList<String>();
		files.add(path);
		HttpMultipartPost publishPost = new HttpMultipartPost(UrlUtil.urlUploadPic(), files, parts);
		publishPost.setCallBack(callBackListener);
		publishPost.execute();
	}

	/**
	 * Runs its checks in this order: name length, name characters, city, dealer. It returns true
	 * only when all pass, and a null user gives false with no toast.
	 */
	private boolean checkInput(User user)
	{
		boolean ret = false;
		if (user != null)
		{
			// 姓名
			if (!UiUtil.checkName(user.u_name))
				sToast("名称必须为2-10位");
			else if (!RegularUtils.commonFormat(user.u_name))
				sToast("姓名包含无效字符");
				// 地区
			else if (TextUtils.isEmpty(user.u_city))
				sToast("地区不能为空");
				// 经销商
			else if (TextUtils.isEmpty(user.u_dealer))
				sToast("经销商不能为空");
			else
				ret = true;
		}
		return ret;
	}
	private void doRegisterSubmit(User user)
	{
		// The listener's status decides the outcome: STATUS_OK, STATUS_FAIL, or anything else,
		// which is treated as a network error.
		DataFetchManager.getInstance().fetchRegisterSubmit(user, new FetchListener()
		{
			@Override
			public void onPreFetch()
			{

			}

			/**
			 *
			 * @param status 操作结果，0表成功，1表失败
			 * @param result 操作结果，成功操作，因为单个参数返回，直接result[0]获取结果对象,失败，返回errMsg和errCode两个参数
			 */
			@Override
			public void onPostFetch(int status, Object... result)
			{
				// On success every field of mUser is copied into PrefsConfig and saved, event
				// 12835 is posted, and the screen closes.
				if(status == STATUS_OK)
				{
					//更新用户数据
					PrefsConfig.u_city = mUser.u_city;
					PrefsConfig.u_name = mUser.u_name;
					PrefsConfig.u_sex = mUser.u_sex;
					PrefsConfig.u_dealer = mUser.u_dealer;
					PrefsConfig.u_dealerId = mUser.u_dealerId;
					// mUser.u_imageUrl holds the avatar URL the upload callback stored, if any.
					PrefsConfig.u_imageUrl = mUser.u_imageUrl;
					PrefsConfig.u_brandName = mUser.u_brandName;
					PrefsConfig.u_job = mUser.u_job;
					PrefsConfig.saveToPref(getActivity());
					EventItem event = new EventItem(12835);
					EventBus.getDefault().post(event);
					close();
				}else if(status == STATUS_FAIL)
				{
					// For a failure, result[0] holds the message and result[1] the Integer error
					// code.
					String errMsg = (String)result[0];
					//session失效统一处理
					final int errCode = (Integer)result[1];
					// When the session has gone offline, a dialog is shown with the server message
					// under "key_offline" instead of a toast.
					if (errCode == STATUS_OFFLINE)
					{
						CommDialogFragment offDialog = new CommDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putString("key_offline", errMsg);
						offDialog.setArguments(bundle);
						offDialog.show(getChildFragmentManager(), "OfflineDialog");
					}else
					{
						sToast(errMsg);
					}
				}else
				{
					sToast("网络错误，数据获取失败");
				}
			}
		});
	}

	/**
	 * EventBus calls this method on the main thread, which is why it can touch views directly.
	 */
	public void onEventMainThread(EventItem event)
	{
		if (event.eventId == 12836)
		{// 单个品牌选择界面发来的回掉
			Dealer dealer = (Dealer) event.object1;
			Brand brand = (Brand)event.object2;

			mTvBrandTip.setVisibility(View.INVISIBLE);
			mTvBrand.setText(brand.brandName);
			// brand.imgUrl is a relative path, and a fixed host prefix is added to it before
			// loading.
			ImageLoader.getInstance().displayImage("http://www.dealerapp.example/" + brand.imgUrl, mIvBrand);

			mTvBrand.setVisibility(View.VISIBLE);
			mIvBrand.setVisibility(View.VISIBLE);
			mTvDealer.setText(dealer.name);

			// The dealer id and brand name are stored only on mUser, because no form field shows
			// them at submit time.
			mUser.u_dealerId = dealer.id;
			mUser.u_brandName = brand.brandName;
		} else if (event.eventId == 12838)
		{// the city picker hands over the picked city
			// Only the text view is set here; the city reaches mUser.u_city when it is read back
			// from this view at submit.
			mTvCity.setText(((CityResult) event.object1).mCityName);
		}
	}

	@Override
	protected boolean getBackTvStatus()
	{
		// Returning true here is the value the base class receives for its back-button setting.
		return true;
	}

	@Override
	protected int getTitleResId()
	{
		return -1;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters only in onDestroy, which pairs with the register in onAttach rather than
		// with onDetach.
		EventBus.getDefault().unregister(this);
		// Drops the bitmap reference when the fragment is destroyed.
		mBmpUser = null;
	}

	/**
	 * 弹出框
	 */
	private void showPopupMenu() {
		mVgPicLayer.setVisibility(View.VISIBLE);
		// The menu slides up from popLayerHeight below its final place while the background fades
		// in, both over 200 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, popLayerHeight, 0);
		animation.setDuration(200);
		mVgPicLayer.startAnimation(animation);

		mBg.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(200);
		mBg.startAnimation(alphaAnimation);

	}

	/**
	 * 弹出框消失
	 */
	private void hidePopupMenu() {
		// Slides the menu back down by popLayerHeight. Both views become GONE only when the
		// animation ends, so for those 200 ms they are still visible, and the background is not
		// faded out.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, popLayerHeight);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {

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
		mVgPicLayer.startAnimation(animation);
	}
}
