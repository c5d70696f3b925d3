/*
 * Walks the first-run path through splash, dummy, login, map and request details, with follow
 * checking at each hop that the expected activity was asked for before launching it. The waits and
 * clicks are ordered on purpose. The splash gets 2200 ms, past the point where StartTest expects
 * it to open DummyActivity. The login code is read from server.sms for the typed phone only after
 * send. The map's okok button is pressed twice, once to confirm the location and once to go on to
 * the details form.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.app.aza.activity.DummyActivity;
import com.app.aza.activity.FinallActivity;
import com.app.aza.activity.GMapActivity;
import com.app.aza.activity.MaterialDesignLogInForm;
import com.app.aza.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): plays the host's part. Runs the app from StartActivity against the
 * stand-in server, starts each activity the app asks for, types as a user would and saves a
 * screenshot of each screen to target/screens/. Not part of the test command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartExample extends AppTest {

    /**
     * Drawing needs real pixels, which the NATIVE graphics mode on the class provides.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080x1920 so it has a size before
        // drawing; that matches the configured 360dp by 640dp screen at xxhdpi's factor of 3.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use; a PNG of the same name from an earlier run
        // is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }

    /** Starts the activity that the given one asked for, as the host would. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = next(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    @Test
    public void runTheApp() throws Exception {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleFor(1200);
        screenshot(splash, "1-splash");
        idleFor(1000);
        DummyActivity dummy = follow(splash, DummyActivity.class);

        MaterialDesignLogInForm login = follow(dummy, MaterialDesignLogInForm.class);
        ((EditText) login.findViewById(R.id.name)).setText("نگار رحیمی");
        ((EditText) login.findViewById(R.id.phone)).setText("09121234567");
        login.findViewById(R.id.send).performClick();
        idle();
        ((EditText) login.findViewById(R.id.codeinput)).setText(server.sms.get("09121234567"));
        screenshot(login, "2-login");
        login.findViewById(R.id.enter).performClick();
        idle();

        GMapActivity map = follow(login, GMapActivity.class);
        idleFor(1500);
        screenshot(map, "3-map");
        map.findViewById(R.id.okok).performClick();
        idle();
        screenshot(map, "4-map-location-confirmed");
        map.findViewById(R.id.okok).performClick();

        FinallActivity details = follow(map, FinallActivity.class);
        screenshot(details, "5-request-details");
    }
}
