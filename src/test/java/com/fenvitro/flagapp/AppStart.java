/*
 * Opens the main activity under Robolectric against a local API server serving the sample data
 * directory, waits until alerts and albums are stored, then prints the texts shown in the tab
 * strip, the today card and the second pager page. On amd64 or x86_64 it also draws the whole
 * window into a bitmap and saves it as a PNG. The server's address reaches the app only through
 * the flagapp.server system property, so the property is set before the activity is built.
 */
package com.fenvitro.flagapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, not a test (its name keeps it out of the normal test run): the app opened in its host
 * as a user opens it, against the stand-in server and its sample data. It prints what the main
 * screen shows and, where native graphics can draw (x86), writes target/start.png.
 * Run: mvn test -Dstart -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Started once for the class and shared by its only test; port 0 lets the system pick a free
     * port, which is read back for the property.
     */
    private static HttpServer _server;

    @BeforeClass
    public static void startServer() throws Exception {
        _server = apiexample.ApiServer.start(new File("stubs/apiexample/data"), 0);
        System.setProperty("flagapp.server", "http://127.0.0.1:" + _server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        _server.stop(0);
    }

    @Test
    public void start() throws Exception {
        // setup drives the activity through create, start and resume, so its downloads are sent
        // before the wait below.
        ActivityController<FlagAppActivity> controller = Robolectric.buildActivity(FlagAppActivity.class).setup();
        final FlagAppActivity activity = controller.get();
        final Realm realm = Realm.getInstance(activity);
        // Blocks until both downloads have written rows; idling the main looper then runs the UI
        // work those writes posted, so the views hold the stored data before they are read.
        Fixtures.waitFor(() -> !realm.allObjects(Alert.class).isEmpty() && !realm.allObjects(Album.class).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("Tabs: " + texts(activity.findViewById(R.id.slidingTabLayout)));
        System.out.println("Today card: " + texts(activity.findViewById(R.id.today_card)));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> alerts = texts(((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(1));
        System.out.println("Alerts tab: " + alerts);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Drawing needs native graphics, which this check limits to these two architectures;
        // elsewhere only the printed texts come out.
        if (System.getProperty("os.arch").matches("amd64|x86_64")) {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window drawn to target/start.png");
        }
    }

    /** The shown texts under a view, in layout order. */
    private static List<String> texts(View view) {
        // Recurses depth first, so texts come out in child order. A TextView that is hidden, or
        // whose text is empty, adds nothing; isShown also checks ancestors, so a hidden group
        // yields nothing from below it. A null view yields an empty list.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
