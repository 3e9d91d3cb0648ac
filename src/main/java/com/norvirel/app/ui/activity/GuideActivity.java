/*
 * Onboarding pager: it builds one page per resource id in ids, using LastFragment for the final
 * page and NormalFragment for the rest. It adds a row of dot images, one per page, under the pager
 * and highlights the dot that matches the selected page. Analytics sessions follow onResume and
 * onPause.
 */
package com.norvirel.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvirel.app.R;
import com.norvirel.app.ui.guid.GuideAdapter;
import com.norvirel.app.ui.guid.LastFragment;
import com.norvirel.app.ui.guid.NormalFragment;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
	
	private ViewPager mPager;
	private GuideAdapter mGuideAdapter;
	private ViewGroup mHintIndexGroup;
	//定义ViewPager对应的资源
    private int[] ids = new int[]{
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				// A window feature must be requested before setContentView, or Android throws an
				// error.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);

		try {
			mPager = (ViewPager) findViewById(R.id.guide_pager);
			
		} catch (Exception e) {
			
		}
		
		
		mHintIndexGroup = (ViewGroup) findViewById(R.id.guide_hint_panel);

		mGuideAdapter = new GuideAdapter(this);
		// Tabs are filled before setAdapter, so the pager and the count passed to initIndexHint
		// already see every page.
		initGuideAdapter();
		mPager.setAdapter(mGuideAdapter);
        mPager.setOnPageChangeListener(this);	
       
        //添加指示控件
        initIndexHint(mGuideAdapter.getCount());
	}
	
	private void initGuideAdapter(){
		Bundle bundle;
		for(int i = 0; i < ids.length; i++){
			bundle = new Bundle();
			bundle.putInt("guide_res_id", ids[i]);
			// With three ids, index 2 gets LastFragment and indexes 0 and 1 get NormalFragment.
			int index = ids.length - 1;
			if(i == index){
				mGuideAdapter.addTab("Normal", LastFragment.class, bundle);
			}else{
				mGuideAdapter.addTab("Normal", NormalFragment.class, bundle);
			}
			
		}
	}
	
	private void initIndexHint(int count){
    	//添加指示控件
        for(int i = 0; i < count; i++){
        	ImageView imageview = new ImageView(this);
        	imageview.setBackgroundResource(R.drawable.adv_hint_normal);
        	LinearLayout.LayoutParams llLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the dots are 10 raw pixels apart whatever the screen
            // density.
            llLayoutParams.setMargins(5, 0, 5, 0);
            
            // The first dot starts selected because the pager opens on page 0.
            if(i == 0){
            	imageview.setBackgroundResource(R.drawable.adv_hint_selected);
            }
            mHintIndexGroup.addView(imageview, llLayoutParams);
        }
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

    @Override
	public void onPageSelected(int position) {
    	for(int i = 0; i < mHintIndexGroup.getChildCount(); i++){
    		ImageView imageview = (ImageView) mHintIndexGroup.getChildAt(i);
    		// The modulo keeps the index in range: with 4 dots, position 5 selects dot 1. With no
    		// dots the loop never runs, so there is no division by zero.
    		if(i == position % mHintIndexGroup.getChildCount()){
    			imageview.setBackgroundResource(R.drawable.adv_hint_selected);
    		}else{
    			imageview.setBackgroundResource(R.drawable.adv_hint_normal);
    		}
    	}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
