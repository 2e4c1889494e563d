/*
 * A manual launcher written as a JUnit test: it starts XzServer on the fixed port 8080 and builds
 * IndexActivity. It then follows each activity the front screen starts, giving each one 4 s of
 * looper time, until a screen starts nothing. Finally it prints the visible text of that last
 * screen and stops the server. GuideActivity needs a tap on its button to move on, so that is done
 * by hand.
 */
package com.lanvevex.xiangzhao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvevex.xiangzhao.activity.GuideActivity;
import com.lanvevex.xiangzhao.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import server.XzServer;

/**
 * The start (README): runs the app from its launcher under Robolectric against the backend stand-in on
 * 127.0.0.1:8080 and prints the screen in front. Not a test: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // A fixed port, unlike AppTestBase's port 0, so the app can reach the server at a known
        // address.
        XzServer server = new XzServer(8080);
        server.start();
        System.setProperty("xiangzhao.rsa.n", server.getRsaModulus());
        Activity front = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent next;
        // Ends when run finds no started activity; each new front screen is built from the intent
        // that started it, extras included.
        while ((next = run(front)) != null) {
            front = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            // The guide starts nothing on its own. After its clock runs, the button on the pager's
            // second child is clicked, and the next pass of the loop picks up the screen that the
            // click started.
            if (front instanceof GuideActivity) {
                // the guide's last page and its button
                View pager = front.findViewById(R.id.guide_viewpager);
                run(front);
                ((ViewGroup) pager).getChildAt(1).findViewById(R.id.ib_guide).performClick();
            }
        }
        System.out.println("Screen in front: " + front.getClass().getName());
        print(front.getWindow().getDecorView());
        // Reached only when nothing above threw, so a failure leaves the port bound until the
        // process ends.
        server.stop();
    }

    /** Lets the clock run 4 s (the splash, the answers of the stand-in) and gives the activity started. */
    private static Intent run(Activity a) throws InterruptedException {
        // 40 steps of 100 ms make 4 s of looper time. The 20 ms real sleeps, about 0.8 s in all,
        // let the server threads answer.
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    private static void print(View v) {
        // A hidden view is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their text is printed too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
