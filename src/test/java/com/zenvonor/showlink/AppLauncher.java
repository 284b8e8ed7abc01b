/*
 * Walks the app from its splash screen through each activity it starts, using AppTest's launch,
 * follow and waitFor. For each screen, show prints the visible texts of the view tree and renders
 * the window at 480 by 800 into a numbered PNG. The run ends normally when no further activity
 * starts before waitFor times out.
 */
package com.zenvonor.showlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvonor.showlink.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a new user would, in its host Robolectric, against the web API stand-in: it
 * follows each activity the app starts, prints its visible texts and writes a PNG of each screen to
 * target/screens. Run by the README's start command; not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {
    @Test
    public void run() throws Exception {
        Activity screen = launch(SplashActivity.class, null);
        // Numbers screens from 1; the number appears in the printed heading and in the file name.
        for (int number = 1; ; number++) {
            show(screen, number);
            // An effectively final copy for the lambda, because screen is reassigned at the end of
            // each pass.
            Activity current = screen;
            try {
                // waitFor throws an AssertionError after 30 seconds with no new activity; here
                // that marks the end of the walk, not a failure.
                waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError idle) {
                return;
            }
            // peek leaves the intent queued for follow to take. The class is read from the same
            // intent's component, so follow's class check agrees with it.
            Intent next = shadowOf(current).peekNextStartedActivity();
            screen = follow(current, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
        }
    }

    private static void show(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + number + ": " + activity.getClass().getSimpleName());
        print(root);
        // The decor view is measured and laid out at an exact 480 by 800, so drawing does not
        // depend on the window's own size; NATIVE graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The third screen, for example, is written as target/screens/3-SomeActivity.png. mkdirs
        // creates the folder when it is missing.
        File file = new File("target/screens/" + number + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file + ")");
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        // A web view's text comes from Robolectric's record of its last loadData call, decoded if
        // it was base64. Tags become spaces and runs of whitespace collapse, so
        // "<p>Hi</p>\n<b>there</b>" prints as "Hi there".
        if (view instanceof WebView) {
            ShadowWebView.LoadData page = shadowOf((WebView) view).getLastLoadData();
            if (page != null) {
                String html = "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT)) : page.data;
                System.out.println("   " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
