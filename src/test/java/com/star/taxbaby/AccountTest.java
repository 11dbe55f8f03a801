/*
 * Drives the app's account screens end to end under Robolectric, against the HTTPS server and the
 * SMS outbox file it writes. Each test builds activities, types into fields, clicks views, then
 * checks toasts, saved preferences and the login state of the IM and push services. Screens that
 * one activity starts are taken from Robolectric's shared queue of started activities by next and
 * nextName, so drainStarted must empty that queue before each flow. waitUntil polls for results
 * that arrive after network replies. Accounts are registered by posting straight to the server,
 * with codes read from the outbox, so each test gets a phone number of its own.
 */
package com.star.taxbaby;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.ui.activity.*;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.wxapi.WXEntryActivity;
import com.star.taxbaby.xmpp.XMPPConnectionManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMPeer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.star.taxbaby.Screens.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: login, WeChat, register, passwords, avatar, rename, company, logout, update, person tab, lost session. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Phone numbers and WeChat codes come from here, so a run is unlikely to reuse a number an
     * earlier run already registered.
     */
    private static final Random RANDOM = new Random();
    private Application app;

    @Before
    public void reset() throws IOException {
        // Reassigned before every test, because each test gets a fresh application.
        app = RuntimeEnvironment.getApplication();
        // Connections and IM peer state left over from the previous test are dropped, so this
        // test's login starts from nothing.
        XMPPConnectionManager.closeConnection();
        TIMPeer.reset();
        // Granted up front so the album, camera, download and phone-state paths run straight on
        // without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // FileProvider caches its roots statically, but each test has its own external storage
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Otherwise an activity started by the previous test could be read as one started by this
        // test.
        drainStarted();
    }

    @Test
    public void savedLoginOpensMainAndRefusedReplayClearsSession() throws IOException {
        // Writes what a finished login leaves behind: the flag, the role, the login name and the
        // hashed password.
        prefs().edit().putBoolean("isLogin", true).putString("loginType", "nsr")
                .putString("loginName", "13800000002").putString("loginPassword", MD5.get32MD5Str("123456")).commit();
        // The Welcome screen replays the saved login with the server, so a valid saved login lands
        // on MainActivity.
        assertEquals(MainActivity.class.getName(), coldStart());
        assertEquals("nsr13800000002", pref("userName"));
        assertEquals("nsr13800000002", TIMManager.getInstance().getLoginUser());

        // a start without network keeps the saved login for the next one
        offline(true);
        // The finally block restores the network even if the assertion fails, since the proxy
        // properties are JVM-wide and would leave later tests offline.
        try {
            assertEquals(StartActivity.class.getName(), coldStart());
        } finally {
            offline(false);
        }
        // Proves the offline start kept isLogin and the saved credentials.
        assertEquals(MainActivity.class.getName(), coldStart());

        // Swaps in the hash of a password the server refuses for this account.
        prefs().edit().putString("loginPassword", MD5.get32MD5Str("654321")).commit();
        assertEquals(StartActivity.class.getName(), coldStart());
        // A refused replay drops the session, so the next start will not try again.
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    @Test
    public void loginChecksRefusalAndSessionPerRole() throws IOException {
        LoginActivity login = openLogin("nsr");
        click(login, R.id.login_login_tv);
        // Read at once with toast(), because empty fields are caught locally before any request;
        // phone is checked before password.
        assertEquals("请输入手机号", toast());
        text(login, R.id.login_phone, "13800000001");
        click(login, R.id.login_login_tv);
        assertEquals("请输入密码", toast());
        text(login, R.id.login_password, "wrong-password");
        click(login, R.id.login_login_tv);
        // The wrong-password reply comes from the server, so this one has to be polled.
        waitToast("用户名或密码错误");

        login("nsr", "13800000001", "123456");
        // userName is the role joined to the login name, here "nsr" + "13800000001"; the IM and
        // push accounts below use the same value.
        assertEquals("nsr13800000001", pref("userName"));
        assertEquals("张三", pref("realName"));
        assertEquals("13800000001", pref("loginName"));
        // The password is stored in the same hashed form that MD5.get32MD5Str produces in the
        // first test, never as typed.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", pref("loginPassword"));
        assertFalse(pref("token").isEmpty());
        assertEquals("nsr13800000001", TIMManager.getInstance().getLoginUser());
        assertEquals("nsr13800000001", PushServiceFactory.getCloudPushService().getAccount());

        // The swry role logs in with its own button, and its IM user is the bare login name
        // without a role prefix.
        login = openLogin("swry");
        text(login, R.id.login_phone, "swry01");
        text(login, R.id.login_password, "123456");
        click(login, R.id.login_login_tv_ex);
        // Login completes after the server replies, so the test waits for the screen to finish
        // before reading the next activity.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextName(login));
        assertEquals("swry", pref("loginType"));
        assertEquals("王税官", pref("name"));
        assertEquals("swry01", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void wechatLogsInBoundAccountAndOffersBindingForUnknownOne() throws IOException {
        LoginActivity login = openLogin("nsr");
        click(login, R.id.login_wechat_img);
        // With no WeChat app installed the icon only shows a toast and sends no request.
        waitToast("微信未安装，请下载微信再试");
        // This code belongs to the account of 13800000001, as the userName check shows.
        wechatAnswers("wxcode-zhangsan");
        waitUntil(login::isFinishing);
        assertEquals("nsr13800000001", pref("userName"));
        // the WeChat session survives a restart
        assertEquals(MainActivity.class.getName(), coldStart());

        // A random code no account is bound to, so the server reports it as unknown.
        String code = "wxcode-" + RANDOM.nextInt(1000000000);
        login = openLogin("nsr");
        wechatAnswers(code);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该微信未绑定账号，点击确定去绑定账号", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog button's click is posted, so this click overload also idles the main looper.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent bind = shadowOf(app).getNextStartedActivity();
        // The binding screen gets the WeChat identity as extras, and registration carries it on to
        // the server.
        assertTrue(bind.getStringExtra("unionId").startsWith("wxunion-"));
        assertTrue(bind.getStringExtra("nickname").startsWith("微信用户"));

        // Built from the intent the dialog started, so the new account is registered with the
        // WeChat identity attached.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, bind).setup().get();
        String phone = freshPhone();
        text(register, R.id.register_card, "110101199901011234");
        text(register, R.id.register_phone, phone);
        text(register, R.id.register_password, "Wx123456");
        text(register, R.id.register_confirm_password, "Wx123456");
        click(register, R.id.register_send_code);
        waitToast("验证码已发送");
        // The server writes each code it sends to the outbox file, so the test reads the code from
        // there.
        text(register, R.id.register_code, smsCode(phone));
        click(register, R.id.register_tv);
        waitUntil(register::isFinishing);
        login = openLogin("nsr");
        wechatAnswers(code);
        // The same code now logs straight in, which shows the new phone was bound to it.
        waitUntil(login::isFinishing);
        assertEquals("nsr" + phone, pref("userName"));
    }

    @Test
    public void registerChecksEachFieldThenNewAccountLogsIn() throws IOException {
        LoginActivity login = openLogin("nsr");
        click(login, R.id.login_register_tv);
        AnnounceActivity announce = next(AnnounceActivity.class, login);
        click(announce, R.id.announce_agree);
        RegisterActivity register = next(RegisterActivity.class, announce);

        // A seven-digit number is refused locally before any code is requested.
        text(register, R.id.register_phone, "1390000");
        click(register, R.id.register_send_code);
        assertEquals("手机号码为空或不正确！", toast());
        String phone = freshPhone();
        // Each row is a field id (0 means fill nothing), the value to type and the toast expected
        // after submitting. One more field is filled per row, so each toast names the first check
        // still failing. For example, after the card row only the phone is empty. After the code
        // row every field is set, but Reg123456 and Reg654321 differ.
        Object[][] steps = {{0, "", "身份证不可为空！"}, {R.id.register_card, "330106198502020022", "手机号码不可为空！"},
                {R.id.register_phone, phone, "密码不可为空！"}, {R.id.register_password, "Reg123456", "密码不可为空！"},
                {R.id.register_confirm_password, "Reg654321", "验证码不可为空！"}, {R.id.register_code, "000000", "两次密码不一致！"}};
        // Clears the short number typed above so the rows start with an empty phone.
        text(register, R.id.register_phone, "");
        for (Object[] step : steps) {
            // The first row fills nothing, so submitting the empty form reports the identity card
            // first.
            if ((int) step[0] != 0)
                text(register, (int) step[0], (String) step[1]);
            click(register, R.id.register_tv);
            assertEquals(step[2], toast());
        }
        // Now the passwords match and every local check passes, so the made-up code reaches the
        // server and is refused there.
        text(register, R.id.register_confirm_password, "Reg123456");
        click(register, R.id.register_tv);
        waitToast("验证码错误");

        click(register, R.id.register_send_code);
        waitToast("验证码已发送");
        text(register, R.id.register_code, smsCode(phone));
        click(register, R.id.register_tv);
        waitUntil(register::isFinishing);

        // The account logs in with the password set during registration.
        login("nsr", phone, "Reg123456");
        // the identity card names 李四, a contact of two companies
        assertEquals("李四", pref("realName"));
    }

    @Test
    public void forgotPasswordResetsWithSmsCode() throws IOException {
        // An empty identity card is enough for a plain taxpayer account.
        String phone = newAccount("");
        LoginActivity login = openLogin("nsr");
        click(login, R.id.btn_forgot_pwd);
        ForgotPwdActivity forgot = next(ForgotPwdActivity.class, login);
        text(forgot, R.id.forgot_phone, phone);
        click(forgot, R.id.forgot_submit);
        // With only the phone filled, both the code and the passwords are reported missing in one
        // toast.
        assertEquals("验证码和密码不可为空！", toast());
        text(forgot, R.id.forgot_password, "Reset1234");
        text(forgot, R.id.forgot_confirm_password, "Reset1234");
        click(forgot, R.id.forgot_send_code);
        waitToast("验证码已发送");
        text(forgot, R.id.forgot_code, smsCode(phone));
        click(forgot, R.id.forgot_submit);
        waitUntil(forgot::isFinishing);
        // Checked after the screen finishes, since the toast shows when the reset succeeds.
        assertEquals("密码已重置", toast());
        login("nsr", phone, "Reset1234");
        assertEquals("nsr" + phone, pref("userName"));
    }

    @Test
    public void changePasswordChecksThenNewPasswordIsReplayed() throws IOException {
        String phone = newAccount("");
        MainActivity main = login("nsr", phone, "123456");
        click(main, R.id.main_person_line_xgmm);
        ModifyPasswordActivity modify = next(ModifyPasswordActivity.class, main);
        // Each row gives the two new passwords and the expected toast. Together they show the
        // local rules: no empty field, at least nine characters (the eight-character "Abc12345" is
        // refused), at least one uppercase letter, one lowercase letter and one digit, and the two
        // entries must match.
        String[][] cases = {{"", "", "任何输入框不可为空"}, {"Abc12345", "Abc12345", "密码必须大于8位"}, {"abcdefgh1", "abcdefgh1", "必须包含一个大写字母"},
                {"ABCDEFGH1", "ABCDEFGH1", "必须包含一个小写字母"}, {"Abcdefghi", "Abcdefghi", "必须包含一个数字"}, {"Abcdefgh1", "Abcdefgh2", "两次密码输入不一致"}};
        // The wrong old password stays typed through every row, which shows all of those checks
        // run before the server is asked.
        text(modify, R.id.modify_password_old, "654321");
        for (String[] c : cases) {
            text(modify, R.id.modify_password_new_one, c[0]);
            text(modify, R.id.modify_password_new_two, c[1]);
            click(modify, R.id.modify_password_sure);
            assertEquals(c[2], toast());
        }
        // Both new entries now pass, so the request reaches the server, and the server rejects the
        // old password.
        text(modify, R.id.modify_password_new_two, "Abcdefgh1");
        click(modify, R.id.modify_password_sure);
        waitToast("原密码错误");
        text(modify, R.id.modify_password_old, "123456");
        click(modify, R.id.modify_password_sure);
        waitUntil(modify::isFinishing);
        assertEquals("密码修改成功", toast());
        // the next start logs in again with the new password
        assertEquals(MainActivity.class.getName(), coldStart());
    }

    @Test
    public void avatarFromAlbumAndCameraIsCroppedUploadedAndShown() throws IOException {
        MainActivity main = login("nsr", newAccount(""), "123456");
        ImageView head = main.findViewById(R.id.main_person_img);
        click(main, R.id.main_person_img);
        ChooseUserHeadActivity choose = next(ChooseUserHeadActivity.class, main);
        click(choose, R.id.choose_userhead_from_album);
        // Album picking goes through startActivityForResult, so the request intent is taken from
        // the shadow and answered by hand.
        Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
        // A 300 x 200 image, so the crop step has a non-square picture to work on.
        Uri picked = Uri.fromFile(picture(new File(app.getCacheDir(), "picked.png"), 300, 200));
        shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        cropAndUpload(choose);
        String avatar = pref("avatar");
        // The server's upload path is stored under "avatar" after the upload.
        assertTrue(avatar.startsWith("/upload/"));
        // back on the person tab the new 150 x 150 avatar is shown
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 150);

        // The first chooser has finished, so a new one is built directly with the token and role
        // it reads from its intent.
        choose = Robolectric.buildActivity(ChooseUserHeadActivity.class, new Intent(app, ChooseUserHeadActivity.class)
                .putExtra("token", pref("token")).putExtra("loginType", "nsr")).setup().get();
        click(choose, R.id.choose_userhead_take_phone);
        Intent capture = shadowOf(choose).getNextStartedActivityForResult().intent;
        // The camera gets a content URI from the FileProvider rather than a file URI; this is why
        // reset clears the provider's static cache of roots.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Writes the photo where the camera was told to save it before the result comes back.
        picture(new File(Environment.getExternalStorageDirectory(), "head.jpg"), 200, 400);
        // The camera result carries no data, because the photo is already in the output file.
        shadowOf(choose).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndUpload(choose);
        // A second upload must yield a new server path.
        assertFalse(avatar.equals(pref("avatar")));
    }

    @Test
    public void renameChecksEmptyNameAndShowsNewName() throws IOException {
        MainActivity main = login("nsr", newAccount(""), "123456");
        click(main, R.id.btn_change_name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("请输入昵称", toast());

        click(main, R.id.btn_change_name);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("赵小明");
        // The positive button's click is posted, so the click helper idles the looper before the
        // toast is checked.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitToast("修改成功");
        assertEquals("赵小明", text(main, R.id.main_person_name_one));
    }

    @Test
    public void switchCompanyFromConversationHeaderReopensMain() throws IOException {
        // the identity card of 张三, a contact of 星辰科技 and 明月贸易
        MainActivity main = login("nsr", newAccount("330106198001010011"), "123456");
        TextView company = main.findViewById(R.id.message_company);
        // The header shows the current company followed by a switch label.
        assertEquals("星辰科技有限公司  切换", company.getText().toString());
        company.performClick();
        NsrSwitchActivity switcher = next(NsrSwitchActivity.class, main);
        ListView list = switcher.findViewById(R.id.message_ren_lv);
        // Companies load from the server, so the test waits until both are in the list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // without network, and refused once the session has expired, the switch fails and says so
        offline(true);
        try {
            // Position 1 is the second company in the list.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            // The progress dialog is captured at once and the test waits for it to close, so the
            // failure is known before the network is restored.
            Dialog hud = ShadowDialog.getLatestDialog();
            waitUntil(() -> !hud.isShowing());
        } finally {
            offline(false);
        }
        assertEquals("用户切换失败", toast());
        // Clears the earlier toast, so the next check can only pass if the expired-token attempt
        // shows its own toast.
        ShadowToast.reset();
        // Overwrites the token held by the switch screen itself, leaving the saved session as it
        // was.
        ReflectionHelpers.setField(switcher, "token", "expired-token");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("用户切换失败", toast());
        // Restores the real token so the third attempt succeeds.
        ReflectionHelpers.setField(switcher, "token", pref("token"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitUntil(switcher::isFinishing);
        // A successful switch closes the old main screen as well as the switcher and opens a new
        // main screen.
        assertTrue(main.isFinishing());
        // The chosen company's name is stored as the session's nickName.
        assertEquals("明月贸易有限公司", pref("nickName"));
        main = next(MainActivity.class, switcher);
        assertEquals("明月贸易有限公司  切换", text(main, R.id.message_company));
    }

    @Test
    public void logoutClearsSessionImAndPushThenOpensStart() throws IOException {
        MainActivity main = login("nsr", "13800000002", "123456");
        click(main, R.id.main_person_unlogin_tv);
        waitUntil(main::isFinishing);
        assertEquals(StartActivity.class.getName(), nextName(main));
        assertFalse(prefs().getBoolean("isLogin", false));
        // Logout signs out of IM, leaving an empty login user, and clears the push account.
        assertEquals("", TIMManager.getInstance().getLoginUser());
        assertEquals(null, PushServiceFactory.getCloudPushService().getAccount());
    }

    @Test
    public void newerForcedVersionShowsDialogAndDownloadsApk() throws IOException {
        // A relative path, resolved against the working directory the tests run in.
        File apk = new File("stubs/run/apk/2.apk");
        apk.getParentFile().mkdirs();
        // Random content, so the final byte comparison can only pass if this run's file was
        // downloaded.
        byte[] bytes = ("apk " + RANDOM.nextLong()).getBytes();
        Files.write(apk.toPath(), bytes);
        try {
            // Logging in as this account raises the forced-update dialog.
            MainActivity main = login("swry", "swry03", "123456");
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本，请立即更新", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
            dialog.findViewById(R.id.btn_update).performClick();
            waitUntil(main::isFinishing);
            Intent install = shadowOf(main).getNextStartedActivity();
            // Installation gets the downloaded file through the FileProvider as a content URI with
            // the package-archive type.
            assertEquals("content://com.star.taxbaby.fileprovider/apk/sbb.apk application/vnd.android.package-archive",
                    install.getData() + " " + install.getType());
            // The download lands in the external cache as apk/sbb.apk and must match the written
            // bytes exactly.
            assertArrayEquals(bytes, Files.readAllBytes(new File(main.getExternalCacheDir(), "apk/sbb.apk").toPath()));
        } finally {
            // Deleted in finally, so later logins never see a pending update.
            apk.delete();
        }
    }

    @Test
    public void personTabProfileAboutWebLinkAndManualPerRole() throws IOException {
        MainActivity main = login("nsr", "13800000002", "123456");
        assertEquals("李四", text(main, R.id.main_person_name_one));
        // The second name line shows whatever nickName the login stored.
        assertEquals(prefs().getString("nickName", "-"), text(main, R.id.main_person_name_two));
        assertEquals("13800000002", text(main, R.id.main_person_phone));

        click(main, R.id.main_person_line_gysbb);
        AboutSbbActivity about = next(AboutSbbActivity.class, main);
        assertEquals("关于税宝宝", text(about, R.id.xieyi_tittle_name));
        // The about screen loads a bundled asset rather than a remote page.
        assertEquals("file:///android_asset/xieyi.html", shadowOf((WebView) about.findViewById(R.id.xieyi_webview)).getLastLoadedUrl());
        assertTrue(read(about.getAssets().open("xieyi.html")).contains("税宝宝"));

        click(main, R.id.main_person_important_info);
        // The link opens an in-app WebViewActivity, with its title and address passed as extras.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName() + " 重点税源企业信息采集 http://www.taxapp.example/ygzzdsyqycjxt/",
                web.getComponent().getClassName() + " " + web.getStringExtra("title") + " " + web.getStringExtra("url"));

        click(main, R.id.main_person_line_bzzx);
        // The manual download asks for confirmation first, and its button click is posted.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("正在下载操作手册，请前往通知栏确认下载进度。", toast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Takes the newest request queued with DownloadManager, since earlier tests may have
        // queued others.
        Uri manual = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri();
        assertEquals("https://www.taxapp.example/SBB/client/common/download?path=/doc/NSR.docx", manual.toString());
        // Checks that the manual's address is actually served, not only built.
        assertEquals(200, ((HttpURLConnection) new URL(manual.toString()).openConnection()).getResponseCode());

        main = login("swry", "swry01", "123456");
        // For the swry role the edit icon is hidden and the profile shows that officer's name and
        // phone.
        assertEquals(View.GONE, main.findViewById(R.id.iv_edit).getVisibility());
        assertEquals("王税官", text(main, R.id.main_person_name_one));
        assertEquals("13301060101", text(main, R.id.main_person_phone));
        assertEquals("重点税源企业信息统计", text(main, R.id.text_important_info));
    }

    @Test
    public void invalidTokenAndForcedOfflineEndTheSession() throws IOException {
        MainActivity main = login("nsr", "13800000002", "123456");
        // Replaces the token in the live session with one the server rejects.
        SessionStorage.storage().setToken("expired-token");
        click(main, R.id.main_person_line_xgmm);
        ModifyPasswordActivity modify = next(ModifyPasswordActivity.class, main);
        // All three fields pass the local checks, so the request reaches the server with the
        // expired token.
        for (int id : new int[]{R.id.modify_password_old, R.id.modify_password_new_one, R.id.modify_password_new_two})
            text(modify, id, "Abcdefgh1");
        click(modify, R.id.modify_password_sure);
        // Any reply that rejects the token ends the session, so the main screen under the password
        // screen finishes too.
        waitUntil(main::isFinishing);
        assertSessionEnded("账号已退出，请重新登录");
        assertEquals("", TIMManager.getInstance().getLoginUser());

        main = login("nsr", "13800000002", "123456");
        // Simulates the IM server signing this user in elsewhere, which must end the session the
        // same way.
        TIMPeer.forceOffline();
        waitUntil(main::isFinishing);
        assertSessionEnded("您的账号已在其它终端登录");
    }

    /**
     * Start is read from the application's queue, since the session can end from any screen.
     */
    private void assertSessionEnded(String message) {
        assertEquals(message, toast());
        assertFalse(prefs().getBoolean("isLogin", false));
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void cropAndUpload(ChooseUserHeadActivity choose) {
        // The chooser asks for a crop after receiving an image, and that request is the next
        // activity it started for a result.
        Intent cropRequest = shadowOf(choose).getNextStartedActivityForResult().intent;
        // Running UCropActivity through setup produces the crop result without user input.
        Activity crop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, cropRequest).setup().get();
        // The crop result goes back to the chooser, which then uploads the image and finishes.
        shadowOf(choose).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil(choose::isFinishing);
    }

    private static File picture(File file, int width, int height) throws IOException {
        // Every pixel is filled with one colour, so the PNG is valid at exactly the requested
        // size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Plays the WeChat app: hands WXEntryActivity a successful SendAuth.Resp carrying code. */
    private void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        // The response is written into the bundle in the form WXEntryActivity reads it back from.
        resp.toBundle(bundle);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        int sdk = 638058496;
        // The extras copy the form of a reply from the WeChat app, which WXEntryActivity checks
        // before it accepts the response.
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, wechat))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // The entry activity handles the reply and finishes in the same setup, so the result can
        // be asserted at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    /** Plays a phone without network: HTTPS goes through a proxy port where nothing listens. */
    private static void offline(boolean on) {
        if (on) {
            // System properties apply to every HTTPS connection in the JVM, including the test's
            // own post calls.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "1");
        } else {
            // Clearing the properties returns connections to going direct.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    private String coldStart() {
        // Empties the queue first, so nextName returns the screen Welcome chose, whether
        // MainActivity or StartActivity.
        drainStarted();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The next button starts the check of any saved login.
        click(welcome, R.id.btnNext);
        waitUntil(welcome::isFinishing);
        return nextName(welcome);
    }

    /** Robolectric keeps one queue of started activities for all. */
    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private MainActivity login(String role, String name, String password) {
        // Drains first, so the Screens helper cannot pick up a screen started earlier.
        drainStarted();
        return Screens.login(role, name, password);
    }

    private LoginActivity openLogin(String role) {
        drainStarted();
        // The role travels in the "type" extra, which decides how the login screen behaves.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("type", role)).setup().get();
    }

    /** Registers a fresh taxpayer straight at the server (password 123456) and returns the phone. */
    private static String newAccount(String identityCard) throws IOException {
        String phone = freshPhone();
        // A code must be sent before registering, and the registration then quotes it from the
        // outbox.
        post("taxpayerCommonWeb/sendVerificationCode", "cellphone=" + phone);
        // The hashed password is the same value the login test stores after typing 123456.
        String reply = post("taxpayerCommonApp/regist", "customer.cellphone=" + phone + "&verificationCode=" + smsCode(phone)
                + "&customer.password=e14fcd72fc01736928c70c08a0328de5&customerDetail.identityCard=" + identityCard);
        // The server's reply is the assertion message, so a failed registration shows the server's
        // text.
        assertTrue(reply, reply.contains("注册成功"));
        return phone;
    }

    private static String freshPhone() {
        // Always 11 digits: "139" plus eight zero-padded digits, e.g. nextInt returning 4567 gives
        // "13900004567".
        return String.format("139%08d", RANDOM.nextInt(100000000));
    }

    /** The last code the server "sent" to phone, from its SMS outbox. */
    private static String smsCode(String phone) throws IOException {
        // Lines are read as "phone code"; the trailing space keeps one number from matching
        // another that starts with it.
        return Files.readAllLines(Paths.get("stubs/run/sms-outbox.txt")).stream()
                .filter(line -> line.startsWith(phone + " ")).reduce((a, b) -> b).get().split(" ")[1];
    }

    private static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.service.example/SBB/client/" + path).openConnection();
        // Turning on output makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the reply sends the request and waits for the server to answer.
        return read(c.getInputStream());
    }

    private static String read(InputStream in) {
        // With "\\A" as the delimiter the whole stream is one token, so next returns the full
        // text.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) {
        // Polls until the toast text matches exactly, for toasts that only appear after a server
        // reply.
        waitUntil(() -> text.equals(toast()));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity that from started last, built and set up. */
    private static <T extends Activity> T next(Class<T> type, Activity from) {
        // Takes the next intent that from started and builds it through setup, so the activity is
        // created, started and resumed.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String nextName(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private String pref(String key) {
        // A missing key reads as "", so tests can compare absent values with the empty string.
        return prefs().getString(key, "");
    }

    /** Clicks a view whose click is posted (dialog buttons) and lets it run. */
    private static void click(View view) {
        view.performClick();
        // Runs the posted click and any work it posts on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private SharedPreferences prefs() {
        // The "spu" file in private mode is where the app keeps its session, so tests read and
        // seed that one.
        return app.getSharedPreferences("spu", Context.MODE_PRIVATE);
    }
}
