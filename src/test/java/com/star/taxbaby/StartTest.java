/*
 * Checks the app's entry: the splash loads its ad from the server, counts down and opens the role
 * choice, and each role then opens the login screen with its own controls. Each test builds
 * activities with Robolectric and follows the intent one screen starts to build the next.
 */
package com.star.taxbaby;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.ui.activity.LoginActivity;
import com.star.taxbaby.ui.activity.StartActivity;
import com.star.taxbaby.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash with its ad and countdown, then the role choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The ad check waits on the real looper loop; the countdown checks then move only the looper's
     * simulated clock.
     */
    @Test
    public void splashShowsServerAdCountsDownAndOpensRoleChoice() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView ad = welcome.findViewById(R.id.adImage);
        // the seeded start-page ad for a guest is a 360 x 640 picture served by common/viewImage
        Screens.waitUntil(() -> ((BitmapDrawable) ad.getDrawable()).getBitmap().getHeight() == 640);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One simulated second in, the skip button shows the one-second label.
        assertEquals("1秒跳过", ((TextView) welcome.findViewById(R.id.btnNext)).getText().toString());

        // Three more seconds end the countdown, and the splash starts the role choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachRoleOpensLoginWithItsControls() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start_line_nsr).performClick();
        // The taxpayer login offers registration and WeChat login and hides the alternate login
        // button entirely.
        LoginActivity nsr = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, nsr.findViewById(R.id.login_register_tv).getVisibility());
        assertEquals(View.VISIBLE, nsr.findViewById(R.id.login_wechat_img).getVisibility());
        assertEquals(View.GONE, nsr.findViewById(R.id.login_login_tv_ex).getVisibility());

        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start_line_swry).performClick();
        LoginActivity swry = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals("请输入账号", ((EditText) swry.findViewById(R.id.login_phone)).getHint().toString());
        assertEquals(View.GONE, swry.findViewById(R.id.login_register_tv).getVisibility());
        assertEquals(View.VISIBLE, swry.findViewById(R.id.login_login_tv_ex).getVisibility());
        // For the officer the WeChat icon is INVISIBLE, not GONE, so it still takes its layout
        // space.
        assertEquals(View.INVISIBLE, swry.findViewById(R.id.login_wechat_img).getVisibility());
    }
}
