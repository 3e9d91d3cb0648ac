package com.norvirel.app.ui.uisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.BidDetail;
import com.norvirel.app.base.bean.CompetingCar;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.bean.Result;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.ui.adapter.BiddingDetailAdapter;
import com.norvirel.app.ui.fragment.homepage.OverMoneyDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The input rules, widgets and rows that the bidding and registration jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

	@Test
	public void passwordAndNameRules() {
		assertTrue(UiUtil.checkPassword("abc123"));
		assertTrue(UiUtil.checkPassword("abcdef123456"));
		assertFalse(UiUtil.checkPassword("abc12"));
		assertFalse(UiUtil.checkPassword("abcdef1234567"));
		assertFalse(UiUtil.checkPassword("abc_123"));
		assertTrue(UiUtil.checkName("李明"));
		assertFalse(UiUtil.checkName("李"));
		assertFalse(UiUtil.checkName("一二三四五六七八九十一"));
	}

	@Test
	public void timerShowsTimeLeftAndZeroOncePast() {
		TimerWidget timer = new TimerWidget(RuntimeEnvironment.getApplication());
		timer.setTime(System.currentTimeMillis() + 3661500);
		assertEquals("01:01:01", timer.getText().toString());
		timer.setTime(System.currentTimeMillis() - 1000);
		assertEquals("00:00:00", timer.getText().toString());
	}

	@Test
	public void autoBreakLayoutWrapsChildrenToNewRows() {
		Application app = RuntimeEnvironment.getApplication();
		AutoBreakLayout layout = new AutoBreakLayout(app);
		for (int i = 0; i < 3; i++) {
			layout.addView(new View(app), new ViewGroup.LayoutParams(100, 30));
		}
		layout(layout, 250);
		assertEquals(layout.getChildAt(0).getTop(), layout.getChildAt(1).getTop());
		assertTrue(layout.getChildAt(1).getLeft() >= 100);
		assertEquals(0, layout.getChildAt(2).getLeft());
		assertTrue(layout.getChildAt(2).getTop() >= 30);
		assertTrue(layout.getMeasuredHeight() >= 60);
	}

	@Test
	public void biddingDetailListShowsTitleBidAndCompetingCarRows() {
		CarApp.getInstance().initApp(RuntimeEnvironment.getApplication()); // image loader
		Result title = new Result();
		title.type = 1;
		title.title = "竞品推荐";
		BidDetail bid = new BidDetail();
		bid.dealershipName = "北京运通奥迪";
		bid.offer = "29.0";
		bid.preferentialInfo = "免费贴膜$全车脚垫";
		bid.biddingTime = "2015-03-08 14:25:00";
		CompetingCar car = new CompetingCar();
		car.type = 2;
		car.carseriesName = "宝马3系";
		car.year = "2015";
		car.offer = "31.2";
		BiddingDetailAdapter adapter = new BiddingDetailAdapter(RuntimeEnvironment.getApplication());
		adapter.setItems(new ArrayList<Result>(Arrays.asList(title, bid, car)));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		layout(list, 480);
		list.requestLayout();
		layout(list, 480); // lays the rows out again from the recycled views

		assertEquals("竞品推荐", text(list.getChildAt(0), R.id.tv_section));
		assertEquals("14:25", text(list.getChildAt(1), R.id.tv_bid_time));
		assertEquals(" 免费贴膜 全车脚垫", text(list.getChildAt(1), R.id.tv_bid_gift));
		assertEquals("宝马3系", text(list.getChildAt(2), R.id.tv_carseriesName));
		assertEquals("2015款", text(list.getChildAt(2), R.id.tv_year));
		assertEquals("报价:31.2万", text(list.getChildAt(2), R.id.tv_off));
	}

	@Test
	public void overMoneyDialogCancelDoesNotResubmit() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		OverMoneyDialogFragment dialog = new OverMoneyDialogFragment();
		Bundle args = new Bundle();
		args.putString("key_overmoney_title", "友情提示");
		dialog.setArguments(args);
		dialog.show(activity.getSupportFragmentManager(), "overMoneyDialog");
		activity.getSupportFragmentManager().executePendingTransactions();
		Dialog shown = dialog.getDialog();
		assertEquals("友情提示", text(shown.getWindow().getDecorView(), R.id.tv_tip_title));
		Catcher catcher = new Catcher();
		EventBus.getDefault().register(catcher);
		shown.findViewById(R.id.tv_cancel).performClick();
		EventBus.getDefault().unregister(catcher);
		assertTrue(catcher.ids.isEmpty());
		assertFalse(shown.isShowing());
	}

	public static class Catcher {
		public final List<Integer> ids = new ArrayList<Integer>();

		public void onEventMainThread(EventItem item) {
			ids.add(item.eventId);
		}
	}

	private static void layout(View view, int width) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
