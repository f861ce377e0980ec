/*
 * Runs simulated navigation behind a QualelinNaviView inside a Robolectric activity and checks the
 * guidance text the view shows after ten seconds. The view is attached and taken through onCreate
 * and onResume before routing, and destroyed before the navigator.
 */
package com.qualelin.api.navi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qualelin.api.navi.enums.PathPlanningStrategy;
import com.qualelin.api.navi.model.NaviLatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QualelinNaviViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void viewShowsGuidanceOfSimulatedNavigation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NaviEngine.grantLicence(activity);
        QualelinNaviView view = new QualelinNaviView(activity);
        activity.setContentView(view);
        view.onCreate(null);
        view.onResume();
        QualelinNavi navi = QualelinNavi.getInstance(activity);
        NaviRecorder recorder = new NaviRecorder();
        navi.addQualelinNaviListener(recorder);
        navi.calRoute(Arrays.asList(QualelinNaviTest.START), new ArrayList<NaviLatLng>(),
                Arrays.asList(QualelinNaviTest.END), PathPlanningStrategy.DRIVING_DEFAULT, false);
        // Reuses the route and the wait helper of QualelinNaviTest, so both tests work on the same
        // 1405 m route.
        QualelinNaviTest.waitFor(recorder, "success", 1);
        navi.setEmulatorNaviSpeed(30);
        navi.startNavi(QualelinNavi.EmulatorNaviMode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 10 s at 30 km/h: 83 m of the 1405 m route driven, about 2 minutes left.
        assertEquals("1.3公里", view.headerText.getText().toString());
        assertEquals("2分钟", view.subHeaderText.getText().toString());
        // titleText and titleTextMain split the distance into its number and its unit text, while
        // headerText shows both together.
        assertEquals("1.3", view.titleText.getText().toString());
        assertEquals("公里后", view.titleTextMain.getText().toString());
        view.onDestroy();
        navi.destroy();
    }
}
