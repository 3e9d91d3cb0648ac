/*
 * Adds each tab page straight into a bare FragmentActivity while ServerRule serves answers, then
 * polls with Wait.until until the load shows its result, fail or empty view. setUp marks c1 as
 * logged in, and tests switch PrefsConfig.u_id or the car.server property to choose which answer
 * comes back. shown reads only a view's own visibility flag.
 */
package com.norvirel.app.ui.uisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norvirel.app.testsupport.ServerScreenTestBase.pull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.testsupport.ServerRule;
import com.norvirel.app.testsupport.Wait;
import com.norvirel.app.ui.activity.EntryActivity;
import com.norvirel.app.ui.fragment.homepage.CustomerFragment;
import com.norvirel.app.ui.fragment.homepage.RankingFragment;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshExpandableListView;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tab pages' base: loading, then the result, empty or fail view; a pull on the fail view or on
 * the list loads again; the offline dialog ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
	@Rule
	public ServerRule server = new ServerRule();

	private FragmentActivity activity;

	@Before
	public void setUp() {
		PrefsConfig.login_status = true;
		PrefsConfig.u_id = "c1";
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@Test
	public void failViewShowsAndItsPullLoadsTheResult() {
		String live = System.getProperty("car.server");
		// Saves the live server address and points at a closed port, so the first load fails; the
		// address is restored before the pull.
		System.setProperty("car.server", "http://localhost:1");
		RankingFragment page = (RankingFragment) open(new RankingFragment());
		View root = page.getView();
		Wait.until(() -> shown(root, R.id.base_fail));
		assertFalse(shown(root, R.id.base_loading));
		// The fail view sits inside the pull scroll view, which is what the pull below acts on.
		assertTrue(shown(root, R.id.pull_refresh_scrollview));

		System.setProperty("car.server", live);
		pull(root.findViewById(R.id.pull_refresh_scrollview));
		ListView list = ((PullToRefreshListView) root.findViewById(R.id.ranking_list)).getRefreshableView();
		Wait.until(() -> list.getAdapter().getCount() > 0);
		assertFalse(shown(root, R.id.base_fail));
		assertFalse(shown(root, R.id.base_loading));
		assertFalse(shown(root, R.id.pull_refresh_scrollview));
	}

	@Test
	public void listPullReloadsAndAnEmptyAnswerShowsTheEmptyView() {
		CustomerFragment page = (CustomerFragment) open(new CustomerFragment());
		View root = page.getView();
		PullToRefreshExpandableListView pullList = (PullToRefreshExpandableListView) root.findViewById(R.id.expandablelist);
		Wait.until(() -> pullList.getRefreshableView().getExpandableListAdapter() != null && !shown(root, R.id.base_loading));
		assertEquals(2, pullList.getRefreshableView().getExpandableListAdapter().getGroupCount());
		assertFalse(shown(root, R.id.tv_empty));

		PrefsConfig.u_id = "c2"; // a consultant without customers
		pull(pullList);
		// Right after the pull and before the answer arrives, the page is back in its loading
		// state.
		assertTrue("pulling loads again", shown(root, R.id.base_loading));
		Wait.until(() -> shown(root, R.id.tv_empty));
		assertTrue(shown(root, R.id.pull_refresh_scrollview));
		assertFalse(shown(root, R.id.base_loading));
	}

	@Test
	public void offlineDialogEndsTheSessionAndOpensLogin() {
		PrefsConfig.u_id = "c3"; // the server has this session offline
		Fragment page = open(new CustomerFragment());
		Wait.until(() -> page.getChildFragmentManager().findFragmentByTag("OfflineDialog") != null);
		DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("OfflineDialog");
		TextView msg = (TextView) dialog.getDialog().findViewById(R.id.tv_tip_msg);
		assertEquals("您的账号已在其他设备登录，请重新登录", msg.getText().toString());

		dialog.getDialog().findViewById(R.id.tv_ok).performClick();
		// OK clears login_status both in PrefsConfig and in the car_config preferences, starts
		// EntryActivity and finishes the activity.
		assertFalse(PrefsConfig.login_status);
		assertFalse(activity.getSharedPreferences("car_config", Context.MODE_PRIVATE).getBoolean("login_status", true));
		assertEquals(EntryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private Fragment open(Fragment page) {
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// Runs the add at once, so the page's view exists when this returns.
		activity.getSupportFragmentManager().executePendingTransactions();
		return page;
	}

	private static boolean shown(View root, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both read as hidden; unlike isShown, the
		// parents' visibility is not checked.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
