/*
 * Shows the last guide page as a full-screen stretched image. A touch release or move, or running
 * out of memory while decoding the image, starts MainActivity, finishes the host activity and
 * plays a slide transition. A guarded flag makes sure this jump happens once. The image id comes
 * from the "guide_res_id" argument or from newInstance, and analytics page events bracket the
 * page's resumed time.
 */
package com.norvirel.app.ui.guid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvirel.app.R;
import com.norvirel.app.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class LastFragment extends Fragment implements View.OnTouchListener{
	private int mImageId;
	private volatile boolean mJump;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			// getInt returns 0 when the key is absent.
			mImageId = bundle.getInt("guide_res_id");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnTouchListener(this);
		try {
			imageView.setImageBitmap(NormalFragment.decodeBitmapByResolution(getResources(), mImageId));
	    } catch(OutOfMemoryError e) {
	    	e.printStackTrace();
	    	// If the bitmap cannot be decoded for lack of memory, the guide is skipped and the
	    	// user goes straight to the main screen.
	    	jumpToMainActivity();
	    }
		return imageView;
	}
	
	public static LastFragment newInstance(int imageId){
		LastFragment lastFragment =new LastFragment();
		// The id is set on the field, not in arguments, so onCreate replaces it only when
		// arguments exist.
		lastFragment.mImageId = imageId;
		return lastFragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {  
		case MotionEvent.ACTION_UP:  
			jumpToMainActivity();
			break;  
		case MotionEvent.ACTION_MOVE: 
			jumpToMainActivity();
			break;  
		default:  
			break;  
		}
		// Returning true consumes ACTION_DOWN, which is needed for the later UP and MOVE events to
		// reach this listener.
		return true;
	}

	private void jumpToMainActivity(){
		// A drag sends many MOVE events, and the flag makes every call after the first do nothing.
		if(!getJump()){
			setJump(true);
			startActivity(new Intent(getActivity(), MainActivity.class));
			getActivity().finish();
			// Called right after finish, so the slide animation applies to this transition.
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
		}
	}
	private synchronized void setJump(boolean jump){
		mJump = jump;
	}
	private synchronized boolean getJump(){
		return mJump;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LastFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LastFragment");
	}
	
}
