/*
 * Shows the signed-in user's profile from PrefsConfig fields as read-only views and lets the user
 * replace the avatar. Tapping the avatar row slides up a picker layer over a fading background,
 * and its items start the camera or a gallery picker. onActivityResult sends camera and gallery
 * results to PhotoUtils.startPhotoZoom at 100 by 100, and handles RESULT_REQUEST_CODE by reading a
 * bitmap from the Intent, saving it, showing it and uploading it through HttpMultipartPost. When
 * the server reports status "1", callBackListener stores the returned image path in PrefsConfig,
 * persists it and posts an EventItem.
 */
package com.norvirel.app.ui.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.FileUtils;
import com.norvirel.app.base.utils.PhotoUtils;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.base.utils.UrlUtil;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.mod.fileupload.HttpMultipartPost;
import com.norvirel.app.ui.fragment.HeaderFragment;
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
 * Extends HeaderFragment, which takes its title and menu from getTitle and getMenuResId; onClick
 * and onActivityResult also call through to the base class.
 */
public class UserDetailFragment extends HeaderFragment
{

    private static final String TAG = "UserDetailFragment";

    private View                mBg;

    /**
     * Height from the picker root's layout params, read once in onCreateView and used as the slide
     * distance both ways. It is a pixel size only when the layout gives that view a fixed height;
     * MATCH_PARENT or WRAP_CONTENT would give a negative constant.
     */
    private int                 popLayerHeight;

    private ViewGroup           mVgPicLayer;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult, so the three
     * values must stay distinct.
     */
    private static final int    CAMERA_REQUEST_CODE = 1;

    private static final int    IMAGE_REQUEST_CODE  = 0;

    private static final int    RESULT_REQUEST_CODE = 2;

    /**
     * Bitmap taken from the crop result; it is shown in mIvUserPic and written to the "user_icon"
     * file before upload.
     */
    private Bitmap              mBmpUser;

    private EditText            mEtUserName;

    private SwitchButton        mSwitchBtn;

    private CircleImageView     mIvUserPic;

    private RelativeLayout      mLayoutPic;

    private TextView            mTvCity;

    private TextView            mTvBrand;

    private TextView            mTvDealer;

    private RadioGroup          mRgJob;

    private TextView            mTvTakePic;

    private TextView            mTvChosePic;

    private TextView            mTvCancle;

    /**
     * Millisecond-timestamp file name for the camera output, set on each camera launch.
     * onActivityResult rebuilds the camera Uri from it and saveBitmapToFile deletes the file it
     * names. It stays null until the camera is first started.
     */
    private String              tempName = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the layout's root attributes are not resolved against a
        // container here.
        final ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.user_detail, null);

        mEtUserName = (EditText) contentView.findViewById(R.id.et_user_name);
        mSwitchBtn = (SwitchButton) contentView.findViewById(R.id.switch_btn_sex);
        mIvUserPic = (CircleImageView) contentView.findViewById(R.id.iv_user_pic);
        mLayoutPic = (RelativeLayout) contentView.findViewById(R.id.chose_user_pic_layout);
        mTvCity = (TextView) contentView.findViewById(R.id.tv_city);
        mTvBrand = (TextView) contentView.findViewById(R.id.tv_brand);
        mTvDealer = (TextView) contentView.findViewById(R.id.tv_dealer);
        mRgJob = (RadioGroup) contentView.findViewById(R.id.rg_job_group);

        mBg = contentView.findViewById(R.id.pop_background);
        mBg.setOnClickListener(this);

        mVgPicLayer = (ViewGroup) contentView.findViewById(R.id.pop_user_pic_chose);
        // Read once here, so a later change to the layout height has no effect on the slide
        // distance.
        popLayerHeight = mVgPicLayer.findViewById(R.id.pop_root).getLayoutParams().height;
        FrameLog.d(TAG, "Pop Layer Height = " + popLayerHeight);

        mTvTakePic = (TextView) mVgPicLayer.findViewById(R.id.tv_take_pic);
        mTvChosePic = (TextView) mVgPicLayer.findViewById(R.id.tv_chose_pic);
        mTvCancle = (TextView) mVgPicLayer.findViewById(R.id.tv_cancle);

        mTvTakePic.setOnClickListener(this);
        mTvChosePic.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);

        // The switch only displays the stored sex and cannot be toggled by the user.
        mSwitchBtn.setClickable(false);
        mLayoutPic.setOnClickListener(this);
        // Hands the inflated content to HeaderFragment as its container argument and returns
        // whatever view the base builds around it.
        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The user name is shown but cannot be edited.
        mEtUserName.setEnabled(false);
        /**
         * 设置用户名称
         */
        mEtUserName.setText(PrefsConfig.u_name);
        // equals is called on the field, so u_sex must be non-null. "男" leaves the switch
        // unchecked, and any other value checks it.
        if (PrefsConfig.u_sex.equals("男"))
        {
            mSwitchBtn.setChecked(false);
        }
        else
        {
            mSwitchBtn.setChecked(true);
        }
        mTvCity.setText(PrefsConfig.u_city);
        // The stored relative path is appended to a fixed host. The upload callback later replaces
        // u_imageUrl with the server's "d" value, which is displayed the same way the next time
        // this view is created.
        ImageLoader.getInstance().displayImage("http://www.carhost.example/" + PrefsConfig.u_imageUrl, mIvUserPic);
        mTvDealer.setText(PrefsConfig.u_dealer);
        mTvBrand.setText(PrefsConfig.u_brandName);
        setSelectedRadio();
    }

    /**
     * 设置单选框
     */
    private void setSelectedRadio()
    {
        // Comparing with the constant first means a null u_job matches nothing. A job outside
        // these five strings checks no button here.
        if ("销售顾问".equals(PrefsConfig.u_job))
        {
            mRgJob.check(R.id.rb_1);
        }
        else if ("电话顾问".equals(PrefsConfig.u_job))
        {
            mRgJob.check(R.id.rb_2);
        }
        else if ("展厅经理".equals(PrefsConfig.u_job))
        {
            mRgJob.check(R.id.rb_3);
        }
        else if ("销售经理".equals(PrefsConfig.u_job))
        {
            mRgJob.check(R.id.rb_4);
        }
        else if ("市场经理".equals(PrefsConfig.u_job))
        {
            mRgJob.check(R.id.rb_5);
        }
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.user_detail);
    }

    @Override
    protected int getMenuResId()
    {
        return -1;
    }

    @Override
    public void onClick(View v)
    {
        // Closes the soft keyboard before any click handling, including clicks the switch below
        // ignores.
        UiUtil.closeKeyboard(getActivity());
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.pop_background:
                hidePopupMenu();
                break;

            case R.id.chose_user_pic_layout:
                showPopupMenu();
                break;

            case R.id.tv_take_pic:
            {
                final Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A new timestamp on each launch gives every shot its own file. The same name lets
                // onActivityResult rebuild the Uri when the camera returns no data.
                tempName = String.valueOf(System.currentTimeMillis());
                final Uri imageUri = FileUtils.getOutputPicUri(tempName);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                openCameraIntent.putExtra("orientation", 0);

                // 判断是否有可处理拍照的相机应用
                final PackageManager pm = CarApp.getInstance().getApplicationContext().getPackageManager();
                // Checks that some app handles the capture Intent before launching it, because
                // startActivityForResult throws ActivityNotFoundException when none does. If none
                // is found, a toast is shown and the picker stays open.
                final ResolveInfo reInfo = pm.resolveActivity(openCameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (reInfo == null)
                {
                    UiUtil.sToast("请先安装相机");
                }
                else
                {
                    startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
                    // The slide transition and the hiding of the picker happen only after a
                    // successful launch.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                    hidePopupMenu();
                }
                break;
            }

            case R.id.tv_chose_pic:
            {
                final Intent intentFromGallery = new Intent();
                // 设置文件类型
                intentFromGallery.setType("image/*");
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                hidePopupMenu();
                break;
            }

            case R.id.tv_cancle:
                hidePopupMenu();
                break;

            default:
                break;
        }
    }

    private void showPopupMenu()
    {
        mVgPicLayer.setVisibility(View.VISIBLE);
        // Slides the layer up from popLayerHeight pixels below its resting place to 0. For a
        // height of 300 it starts 300 px down and arrives after 200 ms, while the background fades
        // from 0 to 1 over the same 200 ms.
        final Animation animation = new TranslateAnimation(0, 0, popLayerHeight, 0);
        animation.setDuration(200);
        mVgPicLayer.startAnimation(animation);

        mBg.setVisibility(View.VISIBLE);
        final Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        mBg.startAnimation(alphaAnimation);
    }

    private void hidePopupMenu()
    {
        // Reverse slide from 0 down to popLayerHeight. Both views are set to GONE only in
        // onAnimationEnd, so the layer stays visible while it slides, and the background
        // disappears at the same moment without a fade.
        final Animation animation = new TranslateAnimation(0, 0, 0, popLayerHeight);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener()
                                       {

                                           @Override
                                           public void onAnimationStart(Animation animation)
                                           {
                                           }

                                           @Override
                                           public void onAnimationRepeat(Animation animation)
                                           {
                                           }

                                           @Override
                                           public void onAnimationEnd(Animation animation)
                                           {
                                               mVgPicLayer.setVisibility(View.GONE);
                                               mBg.setVisibility(View.GONE);
                                           }
                                       });
        mVgPicLayer.startAnimation(animation);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Any result other than RESULT_CANCELED is handled, including RESULT_OK and custom codes;
        // the base class is called afterwards on every path except the early return below.
        if (resultCode != Activity.RESULT_CANCELED)
        {
            switch (requestCode)
            {
                case IMAGE_REQUEST_CODE:
                    // The gallery Uri is turned into a file path by PhotoUtils.getPath, then back
                    // into a file Uri for the 100 by 100 crop.
                    final String path = PhotoUtils.getPath(getActivity(), data.getData());
                    final File tempFile = new File(path);
                    PhotoUtils.startPhotoZoom(this, Uri.fromFile(tempFile), 100, 100);
                    break;
                // When EXTRA_OUTPUT is set, the camera may return a null Intent or one without data.
                // In that case the Uri is rebuilt from tempName, which must still hold the name set
                // when the camera was launched.
                case CAMERA_REQUEST_CODE:
                    Uri uri = null;
                    if (data != null)
                    {
                        uri = data.getData();
                    }
                    if (uri == null)
                    {
                        uri = FileUtils.getOutputPicUri(tempName);
                    }
                    if (uri == null)
                    {
                        UiUtil.sToast("出现异常了..uri == null");
                        // Returning here skips super.onActivityResult for this result.
                        return;
                    }
                    FrameLog.d(TAG, "图片保存路径：" + uri.getPath());
                    PhotoUtils.startPhotoZoom(this, uri, 100, 100);
                    break;
                case RESULT_REQUEST_CODE:
                    FrameLog.d(TAG, "RESULT_REQUEST_CODE :" + RESULT_REQUEST_CODE);
                    if (data != null)
                    {
                        // Order matters: the bitmap is written to disk before uploadFile runs,
                        // because the upload reads that saved file path rather than the in-memory
                        // bitmap.
                        mBmpUser = PhotoUtils.setImageToView(data);
                        final String savePath = FileUtils.getPicPath("user_icon");
                        FrameLog.d(TAG, "savePath :" + savePath);
                        saveBitmapToFile(savePath, mBmpUser);
                        mIvUserPic.setImageBitmap(mBmpUser);
                        uploadFile(savePath);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveBitmapToFile(String path, Bitmap bmp)
    {
        // Removes the previous avatar file and the camera file named by tempName, then writes the
        // new bitmap under the fixed path.
        FileUtils.deleteFile(path);
        FileUtils.deleteFile(FileUtils.getPicPath(tempName));
        FileUtils.saveBitmapToFile(path, bmp);
    }

    /**
     * 上传头像
     * @param path
     */
    private void uploadFile(String path)
    {
        // Builds a multipart request from the shared form parts plus the single saved image file.
        // Its outcome arrives in callBackListener.msg.
        final List<FormBodyPart> parts = UrlUtil.getUploadCommonParams();
        final List<String> files = new ArrayList<String>();
        files.add(path);
        HttpMultipartPost publishPost = new HttpMultipartPost(UrlUtil.urlUploadPic(), files, parts);
        publishPost.setCallBack(callBackListener);
        publishPost.execute();
    }

    /**
     * update is left empty, so progress values are ignored. msg parses the reply as JSON with a
     * status in "s" and data in "d". A missing key or a non-JSON reply throws JSONException and
     * shows the failure toast. Status "1" stores "d" as the new image path, saves prefs and posts
     * the event. Any other status shows "d" as the toast text.
     */
    private HttpMultipartPost.CallBack callBackListener = new HttpMultipartPost.CallBack()
                                      {

                                          @Override
                                          public void update(Integer arg0)
                                          {
                                          }

                                          @Override
                                          public void msg(String msg)
                                          {
                                              try
                                              {
                                                  JSONObject json = new JSONObject(msg);
                                                  FrameLog.d(TAG,json.toString());
                                                  String status = json.getString("s");
                                                  String result = json.getString("d");
                                                  if (status.equals("1"))
                                                  {
                                                      sToast("头像上传成功");
                                                      PrefsConfig.u_imageUrl = result;
                                                      // Persists the new path so later reads of
                                                      // PrefsConfig.u_imageUrl and other screens see the
                                                      // uploaded avatar.
                                                      PrefsConfig.saveToPref(getActivity());
                                                      EventBus.getDefault().post(new EventItem(12851));
                                                  }
                                                  else
                                                  {
                                                      sToast(result);
                                                  }
                                              }
                                              catch (JSONException e)
                                              {
                                                  e.printStackTrace();
                                                  sToast("头像上传失败");
                                              }
                                          }
                                      };
                                      
    @Override
    public void onResume()
    {
        super.onResume();
        // Page tracking uses TAG as the page name; onPageStart and onPageEnd must use the same
        // name to pair up.
        MobclickAgent.onPageStart(TAG); //统计页面
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //统计页面
    }
    
    @Override
    public boolean onKeyDown(int keyCode) {
        boolean ret = false;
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
