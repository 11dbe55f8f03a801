package com.star.taxbaby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.ui.activity.LoginActivity;
import com.star.taxbaby.ui.activity.MainActivity;
import com.star.taxbaby.ui.activity.StartActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: wait for the app's main-thread work, and list what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper (network replies arrive on it) until the condition holds, for at most 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The main screen the last login opened. */
    static ActivityController<MainActivity> main;

    /** Logs in from the role choice through LoginActivity as a user does, and opens the main screen it starts. */
    public static MainActivity login(String role, String name, String password) {
        // screens earlier tests left open in this JVM must not answer this test's events
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // FileProvider caches its roots statically, but each test has its own external storage
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById("nsr".equals(role) ? R.id.start_line_nsr : R.id.start_line_swry).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login_tv).performClick();
        waitUntil(login::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return main.get();
    }

    /** A recording or picture in the app's cache with its transcript lying beside it; returns its path. */
    static String withTranscript(String name, byte[] content, String transcript) throws IOException {
        return withTranscript(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), content, transcript);
    }

    /** Writes the file (unless content is null) and "&lt;file&gt;.txt" beside it (removed if transcript is null). */
    static String withTranscript(File file, byte[] content, String transcript) throws IOException {
        if (content != null)
            Files.write(file.toPath(), content);
        File beside = new File(file.getPath() + ".txt");
        if (transcript != null)
            Files.write(beside.toPath(), transcript.getBytes(StandardCharsets.UTF_8));
        else
            beside.delete();
        return file.getPath();
    }

    /** The visible texts and controls of an activity, one per line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText) {
            out.append("  [输入框] ").append(((EditText) view).getHint()).append(" = ").append(((EditText) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.isClickable() ? "  [按钮] " : "  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.isClickable() && view.getContentDescription() != null) {
            out.append("  [按钮] ").append(view.getContentDescription()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            out.append("  [图片 ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                describe(group.getChildAt(i), out);
        }
    }
}
