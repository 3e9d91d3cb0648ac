/*
 * Logs a consultant from the server's records into MainActivity and walks its tabs and the sub
 * pages opened from tab 3. These cover grouped customers, ranking, user detail with avatar upload,
 * system messages, feedback and bidding history. launch() takes a record index, saves that
 * consultant as logged in, builds the activity and settles its first requests. tab() clicks an
 * indicator child and finds the pager fragment by its switcher tag. Tests change the server's
 * records mid-test to drive reloads, errors and empty pages, and Events records the ids posted on
 * the shared bus.
 */
package com.norvirel.app.ui.fragment.homepage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.bean.EventItem;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.mod.eventbus.EventBus;
import com.norvirel.app.testsupport.ServerScreenTestBase;
import com.norvirel.app.ui.activity.MainActivity;
import com.norvirel.app.ui.pageindicator.TabPageIndicator;
import com.norvirel.app.ui.uisupport.SwitchButton;
import com.norvirel.app.ui.uisupport.pullrefresh.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Customers, ranking, user detail, system messages, feedback and bidding history of a logged-in consultant. */
@RunWith(RobolectricTestRunner.class)
public class ConsultantPagesTest extends ServerScreenTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        CarApp.getInstance().initApp(CarApp.getAppContext());
    }

    @After
    public void tearDown() {
        // controller stays null if launch() threw before the activity was built, hence the check.
        if (controller != null) controller.pause().stop().destroy(); // its pages leave the shared event bus
    }

    /** Logs in the server's consultant number index and opens the main screen. */
    private void launch(int index) throws Exception {
        logInConsultant(index);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle();
    }

    private Fragment tab(int position) {
        ((TabPageIndicator) main.findViewById(R.id.main_indicator)).getChildAt(position).performClick();
        settle();
        // This is the tag form FragmentPagerAdapter gives its pages: the pager id and the position
        // joined after android:switcher.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + position);
    }

    /** Opens a sub page from its row in the mine tab. */
    private View open(int row, Class<? extends Fragment> page) {
        // Tab 3 holds the rows. The sub page is then found by a tag equal to its class's simple
        // name.
        click(tab(3).getView(), row);
        return main.getSupportFragmentManager().findFragmentByTag(page.getSimpleName()).getView();
    }

    private static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        // Builds each group view through the adapter and reads its R.id.group text, which gives
        // titles such as 奥迪A4L(2).
        for (int i = 0; i < a.getGroupCount(); i++) titles.add(text(a.getGroupView(i, false, null, list), R.id.group));
        return titles;
    }

    /** Collects the ids of the events posted on the bus. */
    public static class Events {
        public final List<Integer> ids = new ArrayList<>();

        public void onEventMainThread(EventItem item) {
            ids.add(item.eventId);
        }
    }

    @Test
    public void customersAreGroupedWithPinnedHeaderCallAndCouponRefresh() throws Exception {
        launch(0);
        View root = tab(1).getView();
        ExpandableListView list = ((PullToRefreshExpandableListView) root.findViewById(R.id.expandablelist)).getRefreshableView();
        assertEquals(Arrays.asList("奥迪A4L(2)", "奥迪A6L(1)"), groups(list));
        // The pinned header is a private field, so it is read by reflection. With the list at the
        // top, the header shows the first group's title.
        Field header = list.getClass().getDeclaredField("mHeaderView");
        header.setAccessible(true);
        assertEquals("奥迪A4L(2)", text((View) header.get(list), R.id.group));

        // Flat position 0 is the first group header, and clicking it expands that group.
        list.performItemClick(null, 0, 0); // opens the first group
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("张先生", text(row, R.id.customer_name));
        assertEquals("29.00", text(row, R.id.quote_price_value));
        assertEquals("2015年03月08日", text(row, R.id.release_date));
        click(row, R.id.phone_call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        // a customer used a coupon: the list reloads and the server hears of it
        Map<String, String> c = new LinkedHashMap<>(rule.server().records("customer").get(2));
        c.put("carseriesName", "奥迪Q5");
        rule.server().records("customer").add(c);
        // The test posts event 12850 with u5 in object1 on the bus. After settle(), the list has
        // reloaded and the server's coupon record carries u5.
        EventItem used = new EventItem(12850);
        used.object1 = "u5";
        EventBus.getDefault().post(used);
        settle();
        assertEquals(Arrays.asList("奥迪A4L(2)", "奥迪A6L(1)", "奥迪Q5(1)"), groups(list));
        assertEquals("u5", rule.server().records("coupon").get(0).get("userId"));
    }

    @Test
    public void offlineConsultantIsToldSo() throws Exception {
        launch(2); // the server marks this session offline
        // The offline dialog is looked up in the child fragment manager of the customers tab.
        DialogFragment dialog = (DialogFragment) tab(1).getChildFragmentManager().findFragmentByTag("OfflineDialog");
        assertNotNull(dialog);
    }

    @Test
    public void rankingIsDescendingBySuccessfulGrabs() throws Exception {
        launch(0);
        View page = tab(2).getView();
        ListAdapter a = adapter(page, R.id.ranking_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, null);
            // Each row's rank, name and grab count are concatenated, so 1王芳2 means rank 1, 王芳, 2
            // grabs.
            rows.add(text(row, R.id.tv_rank_num) + text(row, R.id.tv_counselor_name) + text(row, R.id.tv_grab_deal_num));
        }
        assertEquals(Arrays.asList("1王芳2", "2李明1", "3赵强0"), rows);

        rule.server().records("consultant").remove(0); // his account is gone when he pulls again
        pull(page.findViewById(R.id.ranking_list));
        settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // After the failed reload, the fail view is shown and the loading view is hidden.
        assertTrue(page.findViewById(R.id.base_fail).isShown());
        assertFalse(page.findViewById(R.id.base_loading).isShown());
    }

    @Test
    public void userDetailShowsConsultantAndUploadsAvatar() throws Exception {
        launch(1);
        View page = open(R.id.info_layout, UserDetailFragment.class);
        assertEquals("王芳", text(page, R.id.et_user_name));
        // The name is shown but cannot be edited.
        assertFalse(page.findViewById(R.id.et_user_name).isEnabled());
        assertTrue(((SwitchButton) page.findViewById(R.id.switch_btn_sex)).isChecked()); // 女
        assertEquals("北京运通奥迪", text(page, R.id.tv_dealer));
        assertTrue(((CompoundButton) page.findViewById(R.id.rb_4)).isChecked()); // 销售经理

        Events events = new Events();
        // The subscriber is registered before the pick so that it catches events posted during the
        // upload. It is unregistered once the upload has settled.
        EventBus.getDefault().register(events);
        click(page, R.id.chose_user_pic_layout);
        assertEquals(View.VISIBLE, page.findViewById(R.id.pop_user_pic_chose).getVisibility());
        click(page, R.id.tv_chose_pic);
        ShadowActivity act = shadowOf((Activity) main);
        Intent pick = act.getNextStartedActivityForResult().intent;
        File photo = new File(main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        act.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = act.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(photo), crop.getData());
        act.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        settle();
        EventBus.getDefault().unregister(events);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        String url = rule.server().records("consultant").get(1).get("u_imageUrl");
        // The URL starts with c2_, the id of consultant record 1.
        assertTrue(url, url.startsWith("car/pic/c2_"));
        assertEquals(url, PrefsConfig.u_imageUrl);
        // Exactly one event, 12851, was posted during the upload.
        assertEquals(Arrays.asList(12851), events.ids);

        // a camera app that wrote the photo to EXTRA_OUTPUT and returns an Intent without data
        installCamera(main);
        click(page, R.id.chose_user_pic_layout);
        click(page, R.id.tv_take_pic);
        Intent shot = act.getNextStartedActivityForResult().intent;
        // As in registration, the camera returns no data, so the crop must target the shot's
        // EXTRA_OUTPUT Uri.
        act.receiveResult(shot, Activity.RESULT_OK, new Intent());
        crop = act.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    @Test
    public void systemMessagesAreShown() throws Exception {
        launch(0);
        ListAdapter a = adapter(open(R.id.sys_msg_layout, SysMsgFragment.class), R.id.sys_msg_list);
        assertEquals(2, a.getCount());
        // Position 1 is the second message.
        View row = a.getView(1, null, null);
        assertEquals("您的资料已审核通过。", text(row, R.id.chat_msg));
        assertEquals("2015-03-02 09:30:00", text(row, R.id.chat_msg_date));

        rule.server().records("sysmsg").clear(); // with none the page says 暂无数据
        // Popping the back stack closes the page, so open() creates a fresh one that loads from
        // the now empty records.
        main.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(open(R.id.sys_msg_layout, SysMsgFragment.class).findViewById(R.id.tv_empty).isShown());
    }

    @Test
    public void feedBackRefusesEmptyTextAndSendsText() throws Exception {
        launch(0);
        View page = open(R.id.feedback_layout, FeedBackFragment.class);
        EditText text = (EditText) page.findViewById(R.id.et_feedback);
        text.setText("   ");
        click(page, R.id.tv_header_menu_text);
        assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());
        // Text of spaces only is refused locally, and nothing reaches the server.
        assertTrue(rule.server().records("feedback").isEmpty());

        text.setText(" 希望增加到店提醒 ");
        click(page, R.id.tv_header_menu_text);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = rule.server().records("feedback").get(0);
        // Leading and trailing spaces are trimmed before sending, and the sender is c1, the
        // consultant of record 0.
        assertEquals("c1:希望增加到店提醒", sent.get("userId") + ":" + sent.get("content"));
        // A successful send closes the page.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FeedBackFragment"));
    }

    @Test
    public void biddingHistoryIsListedAndCleared() throws Exception {
        launch(0);
        View page = open(R.id.offer_layout, BiddingHistoryFragment.class);
        ListAdapter a = adapter(page, R.id.biddinghistory_list);
        assertEquals(1, a.getCount()); // i3 has closed
        View row = a.getView(0, null, null);
        assertEquals("陈  奥迪A6L", text(row, R.id.customer_name_textview));
        assertEquals("最低报价:39.5万", text(row, R.id.car_min_low_value_textview));
        assertTrue(((CheckBox) row.findViewById(R.id.tv_attention)).isChecked());

        assertEquals("清空", text(page, R.id.tv_header_menu_text));
        click(page, R.id.tv_header_menu_text);
        assertEquals("清除历史竞价记录成功", ShadowToast.getTextOfLatestToast());
        // The list empties right away, and on the server grab record 1 is marked _cleared.
        assertEquals(0, a.getCount());
        assertEquals("1", rule.server().records("grab").get(1).get("_cleared")); // g2
    }
}
