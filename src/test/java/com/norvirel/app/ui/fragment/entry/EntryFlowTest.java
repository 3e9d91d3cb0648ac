/*
 * Drives EntryActivity's login, registration and password-reset pages against the in-process
 * server. The tests check toasts, page changes, the PrefsConfig fields the app saves and the
 * records the server keeps. Each test starts from a cleared PrefsConfig login and a freshly set-up
 * activity. The helpers fill EditTexts, press buttons through click() so background requests
 * settle, and find pages by a tag equal to their class's simple name. verify() reads the SMS code
 * straight from the server's sms records, and consultant() finds a server record by phone so it
 * can be compared with what the app saved.
 */
package com.norvirel.app.ui.fragment.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.CarApp;
import com.norvirel.app.base.utils.FileUtils;
import com.norvirel.app.base.utils.PrefsConfig;
import com.norvirel.app.ui.activity.EntryActivity;
import com.norvirel.app.ui.activity.MainActivity;
import com.norvirel.app.testsupport.ServerScreenTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.junit.After;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Login, registration (code, profile, brand, dealer, city, avatar), forgotten password, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class EntryFlowTest extends ServerScreenTestBase {
    private ActivityController<EntryActivity> controller;
    private EntryActivity entry;

    @Before
    public void setUp() throws Exception {
        // initApp runs before the activity is built. The login statics are then cleared so that no
        // earlier test's login carries over.
        CarApp.getInstance().initApp(CarApp.getAppContext());
        PrefsConfig.login_status = false;
        PrefsConfig.u_phonenum = "";
        PrefsConfig.u_id = "";
        PrefsConfig.u_imageUrl = "";
        controller = Robolectric.buildActivity(EntryActivity.class).setup();
        entry = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // its pages leave the shared event bus
    }

    private View page(Class<? extends Fragment> page) {
        // A page that has been removed returns null, and the tests use that to assert it closed.
        Fragment f = entry.getSupportFragmentManager().findFragmentByTag(page.getSimpleName());
        return f == null ? null : f.getView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private void login(String phone, String pwd) {
        // android.R.id.content is the activity's content root, and the login form's fields are
        // found beneath it.
        View form = entry.findViewById(android.R.id.content);
        type(form, R.id.et_phonenum, phone);
        type(form, R.id.et_pwd, pwd);
        click(form, R.id.tv_login);
    }

    private void assertOpensMain(String uid) {
        assertTrue(entry.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrefsConfig.login_status);
        assertEquals(uid, PrefsConfig.u_id);
    }

    /**
     * Asks for the SMS code on a verify or forgotten-password page; the server refuses a wrong code,
     * then the one sent to the phone is typed with the password.
     */
    private void verify(View page, String phone, String pwd) {
        type(page, R.id.et_phonenum, phone);
        click(page, R.id.tv_get_verify);
        assertEquals("60秒后重发", text(page, R.id.tv_get_verify));
        type(page, R.id.et_verifynum, "x");
        type(page, R.id.et_passwd, pwd);
        click(page, R.id.tv_verify_next_step);
        // The wrong code must first produce the refusal toast, so the later success shows that
        // only the right code passes.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        String code = null;
        // The loop keeps overwriting code, so if several codes were sent to the phone, the last
        // one in the records is typed.
        for (Map<String, String> sms : rule.server().records("sms"))
            if (sms.get("phoneNum").equals(phone)) code = sms.get("code");
        type(page, R.id.et_verifynum, code);
        type(page, R.id.et_passwd, pwd);
        click(page, R.id.tv_verify_next_step);
    }

    /**
     * Returns the first record whose u_phonenum equals phone, or null if none does. Calling
     * phone.equals means a record without that key gives false instead of throwing.
     */
    private static Map<String, String> consultant(Iterable<Map<String, String>> all, String phone) {
        for (Map<String, String> c : all)
            if (phone.equals(c.get("u_phonenum"))) return c;
        return null;
    }

    @Test
    public void loginChecksInputOfflineAndSuccess() {
        // A ten-digit phone number gives the phone toast. The next attempt has a valid phone but a
        // five-character password and gives the length toast.
        login("1380000000", "abc123");
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        login("13800000001", "abc12");
        assertEquals("请输入6-12位的密码", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());

        login("13800000003", "abc123"); // that consultant's session is offline: code 100
        assertNotNull(entry.getSupportFragmentManager().findFragmentByTag("OfflineDialog"));

        login("13800000001", "abc123");
        assertOpensMain("c1");
        // A total of two toasts means neither the offline dialog nor the successful login added
        // one.
        assertEquals(2, ShadowToast.shownToastCount()); // the refused inputs sent nothing
    }

    @Test
    public void registerWithBrandDealerCityAndAvatarThenLogin() throws Exception {
        String phone = "13900000009";
        click(entry.findViewById(android.R.id.content), R.id.tv_register);
        View verify = page(VerifyFragment.class);
        // The code is typed before any code has been requested, so the server answers with the
        // mismatch toast.
        type(verify, R.id.et_verifynum, "000000");
        type(verify, R.id.et_phonenum, phone);
        type(verify, R.id.et_passwd, "pass123");
        click(verify, R.id.tv_verify_next_step);
        assertEquals("输入的手机号与验证码不匹配", ShadowToast.getTextOfLatestToast());
        verify(verify, phone, "pass123");
        View reg = page(RegisterFragment.class);
        assertNotNull(reg);

        // profile: name, sex switch (woman picture), job
        type(reg, R.id.et_user_name, "陈静");
        // Clicking the sex switch swaps the default picture. getCreatedFromResId shows which
        // drawable resource the new picture came from.
        click(reg, R.id.switch_btn_sex);
        ImageView pic = (ImageView) reg.findViewById(R.id.iv_user_pic);
        assertEquals(R.drawable.user_default_pic_woman, shadowOf(pic.getDrawable()).getCreatedFromResId());
        click(reg, R.id.rb_2);

        // brand then dealer
        click(reg, R.id.brand_layout);
        View brands = page(BrandFragment.class);
        ListView brandList = (ListView) brands.findViewById(R.id.brand_list);
        // Position 1 is used because position 0 is the letter header [A].
        brandList.performItemClick(null, 1, 0); // [A] 奥迪
        settle();
        ListView dealers = (ListView) brands.findViewById(R.id.dealer_list);
        // The server lists two dealers for that brand. Position 1 picks the second, and choosing a
        // dealer closes BrandFragment and fills the form.
        assertEquals(2, dealers.getCount());
        dealers.performItemClick(null, 1, 0);
        settle();
        assertNull(page(BrandFragment.class));
        assertEquals("奥迪", text(reg, R.id.tv_brand));
        assertEquals("北京运通奥迪", text(reg, R.id.tv_dealer));

        // city
        click(reg, R.id.city_layout);
        ListView cities = (ListView) page(CityListFragment.class).findViewById(R.id.city_list);
        // Position 2 is the third city in the listed order.
        cities.performItemClick(null, 2, 0); // 北京 成都 广州 上海 深圳
        settle();
        assertNull(page(CityListFragment.class));
        assertEquals("广州", text(reg, R.id.tv_city));

        // avatar from the gallery: crop, save, upload
        click(reg, R.id.chose_user_pic_layout);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.pop_user_pic_chose).getVisibility());
        // With no camera installed, the take-picture button only shows a toast.
        click(reg, R.id.tv_take_pic);
        assertEquals("请先安装相机", ShadowToast.getTextOfLatestToast());
        // a camera that wrote to the asked-for file and returns an Intent without data
        installCamera(entry);
        click(reg, R.id.tv_take_pic);
        ShadowActivity act = shadowOf((Activity) entry);
        Intent shot = act.getNextStartedActivityForResult().intent;
        // The camera returns an empty Intent, so the app must crop the file it asked the camera to
        // write. The crop Intent's data must therefore equal the shot's EXTRA_OUTPUT.
        act.receiveResult(shot, Activity.RESULT_OK, new Intent());
        assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), act.getNextStartedActivityForResult().intent.getData());
        click(reg, R.id.tv_chose_pic);
        // Next comes the gallery path: pick a file, then crop it.
        Intent pick = act.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(entry.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Three bytes are written so that the picked file exists and is not empty.
            out.write(new byte[]{1, 2, 3});
        }
        act.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = act.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop result carries a 100x100 bitmap under the data extra. The app saves this bitmap
        // and uploads it.
        act.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        settle();
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // The bitmap is written to the user_icon picture path, so that file must not be empty.
        assertTrue(new File(FileUtils.getPicPath("user_icon")).length() > 0);
        // The server's record for the new phone holds the uploaded image URL, and PrefsConfig must
        // hold the same URL.
        String url = consultant(rule.server().records("consultant"), phone).get("u_imageUrl");
        assertNotNull(url);
        assertEquals(url, PrefsConfig.u_imageUrl);

        click(reg, R.id.tv_register_submit);
        assertEquals("申请成功，请耐心等待审核通过", ShadowToast.getTextOfLatestToast());
        assertNull(page(RegisterFragment.class));
        assertNull(page(VerifyFragment.class));
        // After submitting, both registration pages are closed and the login form is prefilled
        // with the new phone number.
        assertEquals(phone, text(entry.findViewById(android.R.id.content), R.id.et_phonenum));
        assertEquals(url, PrefsConfig.u_imageUrl);
        Map<String, String> me = consultant(rule.server().records("consultant"), phone);
        // Joining the fields allows one comparison. d2 is the dealer id stored for the dealer
        // picked at position 1.
        assertEquals("陈静|女|广州|电话顾问|d2|奥迪", me.get("u_name") + "|" + me.get("u_sex") + "|" + me.get("u_city")
                + "|" + me.get("u_job") + "|" + me.get("u_dealerId") + "|" + me.get("u_brandName"));

        login(phone, "pass123");
        // The new account logs in with the password set during verification and opens main with
        // the id the server assigned.
        assertOpensMain(me.get("u_id"));
    }

    @Test
    public void brandListHasLetterSectionsAndLetterBarJumps() {
        entry.entrySubFragment(new BrandFragment());
        settle();
        View brands = page(BrandFragment.class);
        ListView list = (ListView) brands.findViewById(R.id.brand_list);
        // [A] 奥迪 [B] 宝马 奔驰 [D] 大众
        assertEquals(7, list.getCount());
        // Row 5 is the [D] header, and view type 1 marks header rows.
        assertEquals(1, list.getAdapter().getItemViewType(5));

        View letters = brands.findViewById(R.id.brandLetterListView);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // lay out
        // The bar is split into 26 equal slots with A at slot 0. A y of 3.5 slots is the middle of
        // slot 3, which is D; for a 520 px bar that is 70 px.
        float y = letters.getHeight() * 3.5f / 26; // "D"
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        settle();
        TextView overlay = null;
        // The letter overlay is added straight to the window manager, so it is found among that
        // manager's views. The last TextView found is the one checked.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(entry.getWindowManager())).getViews())
            if (v instanceof TextView) overlay = (TextView) v;
        assertEquals("D", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        click(entry.findViewById(android.R.id.content), R.id.tv_forget_pwd);
        // The reset sets newpw88 for 13800000002. Afterwards the old abc123 is refused, and the
        // new password opens main as c2.
        verify(page(ForgetPasswdFragment.class), "13800000002", "newpw88");
        assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(page(ForgetPasswdFragment.class));

        login("13800000002", "abc123");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        login("13800000002", "newpw88");
        assertOpensMain("c2");
    }
}
