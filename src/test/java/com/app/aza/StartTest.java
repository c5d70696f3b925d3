/*
 * Checks the launch path and the build's resource numbers. The splash shows its version text,
 * fades in and hands off to DummyActivity on a timer. DummyActivity routes to login or map
 * depending on whether a user has logged in. Each committed R constant must match the id the
 * resource table gives by name. Timing is driven by idleFor, so the assertions pin when things
 * happen inside the splash's two-second window.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.app.aza.activity.DummyActivity;
import com.app.aza.activity.GMapActivity;
import com.app.aza.activity.MaterialDesignLogInForm;
import com.app.aza.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void splashShowsVersionFadesInAndOpensDummyAfterTwoSeconds() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(" نسخه 0.1.72 اپلیکیشن آزا ", text(splash, R.id.txtversion));
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.textView).getVisibility());
        // At 400 ms nothing is started yet; after 1700 ms more, 2100 in all, both views are
        // visible and DummyActivity has been asked for, so the hand-off falls between 400 and 2100
        // ms.
        idleFor(400);
        assertNull(next(splash));
        idleFor(1700);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.textView).getVisibility());
        assertEquals(DummyActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void dummyRoutesToLoginWithoutPhoneAndToMapWithOne() {
        DummyActivity dummy = launch(DummyActivity.class);
        assertEquals(MaterialDesignLogInForm.class.getName(), next(dummy).getComponent().getClassName());
        // DummyActivity finishes after routing, so it is launched afresh after login rather than
        // reused.
        assertTrue(dummy.isFinishing());
        login("09120001111", "نگار", "101", false);
        dummy = launch(DummyActivity.class);
        assertEquals(GMapActivity.class.getName(), next(dummy).getComponent().getClassName());
    }

    @Test
    public void committedResourceNumbersAreTheOnesTheBuildGives() {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each pair is {id found by name, committed R constant}; getIdentifier gives 0 for an
        // unknown name, so a renamed or dropped resource also fails. One entry per resource type
        // is checked, and the style is looked up by its resource name AppTheme.NoActionBar while
        // its R field has an underscore for the dot.
        int[][] pairs = {
                {res.getIdentifier("cc", "anim", "com.app.aza"), R.anim.cc},
                {res.getIdentifier("array_vaziatshakhs", "array", "com.app.aza"), R.array.array_vaziatshakhs},
                {res.getIdentifier("colorAccent", "color", "com.app.aza"), R.color.colorAccent},
                {res.getIdentifier("person_marker2", "drawable", "com.app.aza"), R.drawable.person_marker2},
                {res.getIdentifier("okok", "id", "com.app.aza"), R.id.okok},
                {res.getIdentifier("E4", "id", "com.app.aza"), R.id.E4},
                {res.getIdentifier("activity_gmap_on", "layout", "com.app.aza"), R.layout.activity_gmap_on},
                {res.getIdentifier("navigation", "menu", "com.app.aza"), R.menu.navigation},
                {res.getIdentifier("mapstyle", "raw", "com.app.aza"), R.raw.mapstyle},
                {res.getIdentifier("app_name", "string", "com.app.aza"), R.string.app_name},
                {res.getIdentifier("AppTheme.NoActionBar", "style", "com.app.aza"), R.style.AppTheme_NoActionBar},
                {res.getIdentifier("file_paths", "xml", "com.app.aza"), R.xml.file_paths},
        };
        for (int[] pair : pairs)
            assertEquals(pair[1], pair[0]);
    }
}
