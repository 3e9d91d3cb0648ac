/*
 * Drives the main screen under Robolectric for consultant c1, against the scripted server that the
 * inherited rule holds. Each test first seeds server records (grab, bid, inquiry) and then calls
 * launch, which builds the welcome screen, follows the intent it fires into MainActivity and
 * settles. Helpers read the inquiry list's adapter and laid-out rows, open the bidding detail by
 * clicking a row, and send a back key. Assertions check both the views and the records the screen
 * sent to the server. tearDown uses the controller that launch creates, so every test has to call
 * launch.
 */
package com.norvirel.app.ui.fragment.homepage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.Bidding;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.bean.Inquiry;
import com.norvirel.app.base.bean.Result;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.testsupport.ServerScreenTestBase;
import com.norvirel.app.ui.activity.MainActivity;
import com.norvirel.app.ui.activity.WelcomeActivity;
import com.norvirel.app.ui.pageindicator.CarViewPager;
import com.norvirel.app.ui.pageindicator.TabPageIndicator;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Main screen, inquiries, bidding detail and continue bidding of consultant c1, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerScreenTestBase {
    /**
     * Created by launch; tearDown pauses, stops and destroys it, so a test that never launches
     * fails in tearDown with a NullPointerException.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // consultant c1 logged in earlier, as the server knows him
        PrefsConfig.has_show_guide = true;
        logInConsultant(0);
        CarApp.getInstance().initApp(CarApp.getAppContext());
        WelcomeActivity.isInited = true;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // its pages leave the shared event bus
    }

    /** Launches the app, which opens the main screen for the logged-in consultant. */
    private void launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs the work posted to the main looper, so the welcome screen's start of the next
        // activity has happened before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the exact intent the welcome screen fired, so whatever
        // that intent carries reaches MainActivity.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        settle();
    }

    /**
     * Adds a grab record tying the inquiry to c1, with id "g" plus the inquiry id (for "i2" the id
     * is "gi2"). Tests call it before launch, so the first load already sees the inquiry as
     * grabbed.
     */
    private void grabOnServer(String inquiryId) {
        Map<String, String> g = new LinkedHashMap<>();
        g.put("id", "g" + inquiryId);
        g.put("inquiryId", inquiryId);
        g.put("consultantId", "c1");
        rule.server().records("grab").add(g);
    }

    /**
     * Counts only grabs by c1 for this inquiry. Tests use it to show that a second tap on the same
     * inquiry sends no new grab.
     */
    private int grabs(String inquiryId) {
        int n = 0;
        for (Map<String, String> g : rule.server().records("grab"))
            if (g.get("inquiryId").equals(inquiryId) && g.get("consultantId").equals("c1")) n++;
        return n;
    }

    /**
     * Finds a sub page by a tag equal to its simple class name. It returns null once the page is
     * removed, and the back checks rely on that.
     */
    private Fragment page(Class<? extends Fragment> cls) {
        return main.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    private Fragment inquiryTab() {
        // "android:switcher:" + pager id + ":" + position is the tag FragmentPagerAdapter gives
        // its pages, so this finds the first tab, whose child manager holds the grab and offline
        // dialogs.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":0");
    }

    /** The inquiry tab's rows: section titles, inquiry ids and "b" + bidding ids. */
    private List<String> inquiryRows() {
        ListAdapter a = adapter(main.getWindow().getDecorView(), R.id.inquiry_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Each item must be an Inquiry, a Bidding or a Result, otherwise the cast fails; a
            // Bidding with id "i2" is listed as "bi2".
            rows.add(o instanceof Inquiry ? ((Inquiry) o).id : o instanceof Bidding ? "b" + ((Bidding) o).id : ((Result) o).title);
        }
        return rows;
    }

    /** The row the inquiry list shows at an adapter position, after a layout pass that may recycle rows. */
    private View inquiryRow(int position) {
        // The 100 ms idle lets a pending layout pass run before children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.inquiry_list)).getRefreshableView();
        // ListView children hold only the visible rows, header views included, so the child index
        // is the position plus the header count minus the first visible position. For example,
        // position 1 with one header and the list at the top gives child 2.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /**
     * If no detail page was added, page returns null and getView throws here.
     */
    private View openDetail(int position) {
        click(inquiryRow(position), R.id.item_layout);
        return page(BiddingDetailFragment.class).getView();
    }

    private void back() {
        // The back key goes straight to the activity's onKeyDown rather than through the window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void tabsSwitchAndMineOpensSubPagesClosedByBack() {
        launch();
        TabPageIndicator tabs = (TabPageIndicator) main.findViewById(R.id.main_indicator);
        CarViewPager pager = (CarViewPager) main.findViewById(R.id.main_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("询价", "客户", "排行", "我的"), titles);
        assertTrue(tabs.getChildAt(0).isSelected());

        // The selection is checked both ways: a tab click moves the pager, and setting the pager
        // moves the tab selection.
        tabs.getChildAt(3).performClick();
        settle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());

        // the mine tab shows the consultant and follows a profile change (12851)
        View root = main.getWindow().getDecorView();
        assertEquals("李明", text(root, R.id.tv_user_name));
        assertEquals("北京中进奥迪", text(root, R.id.tv_user_dealer));
        PrefsConfig.u_name = "李小明";
        EventBus.getDefault().post(new EventItem(12851));
        assertEquals("李小明", text(root, R.id.tv_user_name));

        // rows and subs pair by index. Each row must open its page inside main_frame, and back
        // must remove that page without finishing the activity.
        int[] rows = {R.id.info_layout, R.id.sys_msg_layout, R.id.offer_layout, R.id.feedback_layout};
        List<Class<? extends Fragment>> subs = Arrays.asList(UserDetailFragment.class, SysMsgFragment.class,
                BiddingHistoryFragment.class, FeedBackFragment.class);
        for (int i = 0; i < rows.length; i++) {
            click(root, rows[i]);
            Fragment sub = page(subs.get(i));
            assertEquals(R.id.main_frame, sub.getId());
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_frame).getVisibility());
            back();
            assertNull(page(subs.get(i)));
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void inquiriesAreGrabbedOnceAndBiddingOpensDetail() {
        grabOnServer("i2"); // a bidding row is shown before the grab and recycled by its reload
        launch();
        assertEquals(Arrays.asList("今日询价", "i1", "竞价中", "bi2"), inquiryRows());

        // This row view is kept and clicked again after the list reloads. The list reuses the
        // view, and the later assertions expect that tap still to reach i1 and send no second
        // grab.
        View row = inquiryRow(1);
        click(row, R.id.iv_grab_deal);
        assertEquals(1, grabs("i1"));
        FragmentManager fm = inquiryTab().getChildFragmentManager();
        // The grab result dialog lives in the inquiry tab's child fragment manager, not in the
        // activity's.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("GrabDealDialog");
        assertEquals("抢单成功，请尽快报价", text(dialog.getDialog().getWindow().getDecorView(), R.id.tv_grab_msg));
        click(dialog.getDialog().getWindow().getDecorView(), R.id.tv_grab_ok);
        assertNull(fm.findFragmentByTag("GrabDealDialog"));
        // the grabbed inquiry is now bid on
        assertEquals(Arrays.asList("竞价中", "bi1", "bi2"), inquiryRows());

        click(row, R.id.iv_grab_deal); // the same inquiry again
        assertEquals(1, grabs("i1"));
        dialog = (DialogFragment) fm.findFragmentByTag("GrabDealDialog");
        assertEquals("抢单失败，已被他人抢走", text(dialog.getDialog().getWindow().getDecorView(), R.id.tv_grab_msg));

        // Position 1 is now the bidding for i1 and position 2 the bidding for i2, matching the
        // rows checked above.
        View detail = openDetail(1);
        assertEquals(R.id.main_frame, page(BiddingDetailFragment.class).getId());
        assertEquals("奥迪A4L", text(detail, R.id.tv_carseriesname));
        back();
        assertEquals("奥迪Q5", text(openDetail(2), R.id.tv_carseriesname));
    }

    @Test
    public void offlineSessionShowsOfflineDialog() {
        PrefsConfig.u_id = "c3"; // the server refuses his session with code 100
        launch();
        assertNotNull(inquiryTab().getChildFragmentManager().findFragmentByTag("OfflineDialog"));
    }

    @Test
    public void biddingDetailShowsBidsAndCallsOnlyFollowers() {
        grabOnServer("i1"); // the customer follows c1
        grabOnServer("i2"); // this one does not
        // Copies the first bid, raises its offer to 29.8 and clears its gifts, then inserts it
        // first so it is the earliest record.
        Map<String, String> plain = new LinkedHashMap<>(rule.server().records("bid").get(0));
        plain.put("offer", "29.8");
        plain.put("preferentialInfo", ""); // an earlier bid of c2 on i1, without gifts
        rule.server().records("bid").add(0, plain);
        launch();
        assertEquals(Arrays.asList("竞价中", "bi1", "bi2"), inquiryRows());

        View detail = openDetail(1);
        // The lowest offer wins: 29.0 is below the inserted 29.8.
        assertEquals("29.0万", text(detail, R.id.tv_minoffer));
        assertHeaderTextsWhole(detail);
        ListAdapter rows = adapter(detail, R.id.bidding_list);
        int[] types = new int[rows.getCount()];
        for (int i = 0; i < types.length; i++) types[i] = ((Result) rows.getItem(i)).type;
        assertArrayEquals(new int[]{1, 0, 0, 1, 2, 2}, types); // bids, newest first, then competing cars
        // A null convertView builds a fresh row. The next call passes this row back in, so the
        // empty gift text of the 29.8 bid must replace the previous gifts rather than keep them.
        View bid = rows.getView(1, null, null);
        assertEquals("报价:29.0万", text(bid, R.id.tv_bid_price));
        assertEquals(" 免费贴膜 全车脚垫", text(bid, R.id.tv_bid_gift));
        bid = rows.getView(2, bid, null); // recycled, as the list does on a scroll
        assertEquals("报价:29.8万", text(bid, R.id.tv_bid_price));
        assertEquals("", text(bid, R.id.tv_bid_gift));
        // The countdown is driven by the main looper's clock: one second of idle time must change
        // its text.
        String left = text(detail, R.id.timerwidget);
        assertTrue(left, left.startsWith("23:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(left, text(detail, R.id.timerwidget));

        click(detail, R.id.iv_phone_call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        back();
        assertNull(page(BiddingDetailFragment.class));

        // i2's customer does not follow c1, so the call button shows a toast and starts no
        // activity.
        detail = openDetail(2);
        click(detail, R.id.iv_phone_call);
        assertEquals("该客户还未关注您", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a fresh grab has no bids yet: 暂无数据 shows below its header, and a tap reaches 继续竞价
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_empty).getVisibility());
        assertHeaderTextsWhole(detail);
        // Tapped through the window rather than with performClick, so hit testing must find the
        // button on screen while the empty view is showing.
        tap(detail.findViewById(R.id.tv_goon_bidding));
        View goOn = page(GoOnBiddingFragment.class).getView();
        assertEquals("奥迪Q5", text(goOn, R.id.tv_carseriesname));
        ((ListView) goOn.findViewById(R.id.price_list)).performItemClick(null, 2, 0); // 1.5
        click(goOn, R.id.tv_bidding_sure);
        assertEquals("竞价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_empty).getVisibility());
        assertEquals("39.30万", text(detail, R.id.tv_my_offer));
        // Once a bid exists, the list starts with the detail section title.
        assertEquals("竞价详情", ((Result) adapter(detail, R.id.bidding_list).getItem(0)).title);
    }

    /** A tap through the window at the centre of a view, as a finger gives it. */
    private void tap(View v) {
        // Idles for a layout pass, so the view's location and size are real before the centre is
        // taken; a view at (40, 300) sized 100 by 50 is tapped at (90, 325).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View decor = main.getWindow().getDecorView();
        // DOWN and UP go to the decor view at one point 50 ms apart, so the view on top at that
        // point receives them, as with a finger.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** After a layout pass, each header text of the bidding detail is laid out wide enough to show it whole. */
    private void assertHeaderTextsWhole(View detail) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int id : new int[]{R.id.tv_carseriesname, R.id.tv_year, R.id.tv_msrp, R.id.tv_name, R.id.tv_car_color,
                R.id.tv_intent_time, R.id.timerwidget, R.id.tv_minoffer, R.id.tv_my_offer}) {
            TextView t = (TextView) detail.findViewById(id);
            String s = t.getText().toString();
            // getTotalPadding includes compound drawables, so the room left for text is the width
            // minus both sides. For example, a width of 200 with 10 on each side leaves 180, which
            // must cover the text's measured width in the view's own paint.
            assertTrue(s + " is cut", t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight() >= t.getPaint().measureText(s));
        }
    }

    /**
     * Keeps the last c1 bid in list order, which is the newest one appended; it returns null if c1
     * has none.
     */
    private Map<String, String> lastBidOfC1() {
        Map<String, String> last = null;
        for (Map<String, String> b : rule.server().records("bid"))
            if (b.get("consultantId").equals("c1")) last = b;
        return last;
    }

    @Test
    public void continueBiddingKeepsOfferAndCutInStepAndConfirms() {
        grabOnServer("i1"); // msrp 30.5
        launch();
        View detail = openDetail(3); // after i2's inquiry row

        click(detail, R.id.tv_goon_bidding);
        View goOn = page(GoOnBiddingFragment.class).getView();
        EditText offer = (EditText) goOn.findViewById(R.id.et_cur_price);

        ListView cuts = (ListView) goOn.findViewById(R.id.price_list);
        assertEquals(5, cuts.getCount());
        cuts.performItemClick(null, 2, 0); // 1.5
        // Picking the 1.5 cut sets the offer to 30.5 − 1.5, written with two decimals: 29.00.
        assertEquals("29.00", offer.getText().toString());
        assertEquals("1.5", text(goOn, R.id.tv_reduce_price));
        // The cut follows the typed offer: a lone dot leaves it empty, and 28 gives 30.5 − 28 =
        // 2.5.
        offer.setText("."); // a lone dot, as typed before ".5", is no number yet
        assertEquals("", text(goOn, R.id.tv_reduce_price));
        offer.setText("28");
        assertEquals("2.5", text(goOn, R.id.tv_reduce_price));
        ViewGroup gifts = (ViewGroup) goOn.findViewById(R.id.gift_item_layout);
        // Checking box 2 and then box 0 still yields gift 0 first, joined with "$", so gifts are
        // sent in layout order, not in click order.
        assertEquals(4, gifts.getChildCount());
        ((CheckBox) gifts.getChildAt(2)).setChecked(true);
        ((CheckBox) gifts.getChildAt(0)).setChecked(true);

        click(goOn, R.id.tv_bidding_sure);
        Map<String, String> bid = lastBidOfC1();
        // The offer is sent as typed, "28", not with the two decimals the cut list writes.
        assertEquals("28", bid.get("offer"));
        assertEquals("2.5", bid.get("discount"));
        assertEquals("首保免费$免费贴膜", bid.get("preferentialInfo"));
        assertNull(page(GoOnBiddingFragment.class));
        assertEquals("28万", text(detail, R.id.tv_my_offer)); // refreshed on 12840
        assertEquals("28万", text(detail, R.id.tv_minoffer));

        click(detail, R.id.tv_goon_bidding);
        Fragment page = page(GoOnBiddingFragment.class);
        goOn = page.getView();
        offer = (EditText) goOn.findViewById(R.id.et_cur_price);
        // 28.5 is above the previous 28, so the bid is refused and no record is added.
        offer.setText("28.5");
        click(goOn, R.id.tv_bidding_sure);
        assertEquals("本次报价不能高于上次报价", ShadowToast.getTextOfLatestToast());
        offer.setText("15"); // a cut of 15.5, over half of 30.5
        click(goOn, R.id.tv_bidding_sure);
        // A cut over half the msrp waits for the dialog's OK; until then no bid is sent.
        assertEquals("28", lastBidOfC1().get("offer"));
        DialogFragment over = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("overMoneyDialog");
        click(over.getDialog().getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("15", lastBidOfC1().get("offer"));
        // The discount sent is 30.5 − 15 = 15.5.
        assertEquals("15.5", lastBidOfC1().get("discount"));
        assertEquals("15万", text(detail, R.id.tv_my_offer));
        assertHeaderTextsWhole(detail);

        rule.server().records("inquiry").get(0).put("_end", "" + System.currentTimeMillis()); // i1's bidding is over
        click(detail, R.id.tv_goon_bidding);
        goOn = page(GoOnBiddingFragment.class).getView();
        // When the inquiry has ended, the page still opens but shows its fail view instead of the
        // loading view.
        assertEquals("该询价已结束", ShadowToast.getTextOfLatestToast());
        assertTrue(goOn.findViewById(R.id.base_fail).isShown());
        assertFalse(goOn.findViewById(R.id.base_loading).isShown());
    }
}
