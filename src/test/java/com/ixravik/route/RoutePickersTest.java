/*
 * Exercises two route pickers inside plain activities. ChoosePointBottomBar reverse-geocodes a
 * point through the local server and shows a waiting text until the address arrives. A submit tap
 * then hands that address to its listener. RouteTimePickerDialog reports the day label, hour and
 * minute from its three wheels when the user confirms, and stores the hour in the RouteBusTime
 * preferences. Reopened, the dialog starts at the stored time, and confirming the same choice
 * again does not call the listener. The same time on a different day counts as a new choice.
 */
package com.ixravik.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.route.widget.wheel.TimePickerWidgetView;
import com.ixravik.search.view.ChoosePointBottomBar;
import com.nordafen.library.model.GeoPoint;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.RouteTimePickerDialog;

/**
 * The pickers of the route screens: a place picked on the map (its address from reverse geocoding,
 * handed to the page on submit) and the bus departure time.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePickersTest {

    @Test
    public void pointPickedOnTheMapGetsItsAddress() throws Exception {
        // The reverse-geocoding request is answered by this local server, so the server must be
        // running before the bar asks.
        LocalServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener store the address, because a local class
        // can only capture effectively final locals.
        final String[] picked = new String[1];
        ChoosePointBottomBar bar = new ChoosePointBottomBar(activity, new ChoosePointBottomBar.OnPointSubmitListener() {
            @Override
            public void onClick(View view, String address) {
                picked[0] = address;
            }
        });
        activity.setContentView(bar);
        // Idling the main looper lets the bar finish attaching before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) bar.findViewById(R.id.text_name);

        bar.reverseGeocode(new GeoPoint(116.41070, 39.91390));
        String waiting = activity.getString(R.string.ic_loc_wait_position);
        // The waiting text is set at once by the reverseGeocode call, before any answer is
        // handled.
        assertEquals(waiting, name.getText().toString());
        // Polls up to 200 times with 25 ms sleeps, about five seconds in all, and idles the main
        // looper each time so the posted answer can replace the text.
        for (int i = 0; i < 200 && waiting.equals(name.getText().toString()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String address = name.getText().toString();
        // The text must differ both from the waiting text and from 未知地点.
        assertFalse(address.equals(waiting) || address.equals("未知地点"));

        // The submit tap must hand over exactly the text now shown.
        UserTap.tap(bar.findViewById(R.id.btn_submit));
        assertEquals(address, picked[0]);
    }

    @Test
    public void departureTimeIsConfirmedOnceAndKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The slots hold the day label, hour and minute passed to the listener. Slot 0 stays null
        // while no call happens, which the repeated confirm relies on.
        final Object[] confirmed = new Object[3];
        RouteTimePickerDialog dialog = new RouteTimePickerDialog(activity);
        dialog.setOnTimeConfirmListener(new RouteTimePickerDialog.OnTimeConfirmListener() {
            @Override
            public void onTimeConfrimClick(String cov, int bookHour, int bookMinute) {
                confirmed[0] = cov;
                confirmed[1] = bookHour;
                confirmed[2] = bookMinute;
            }

            @Override
            public void resetFilter() {
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerWidgetView) dialog.findViewById(R.id.hour)).setCurrentItem(8);
        ((TimePickerWidgetView) dialog.findViewById(R.id.mins)).setCurrentItem(30);
        ((TimePickerWidgetView) dialog.findViewById(R.id.day)).setCurrentItem(0);
        UserTap.tap(dialog.findViewById(R.id.text_sure));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("今天", confirmed[0]);
        assertEquals(8, confirmed[1]);
        assertEquals(30, confirmed[2]);
        SharedPreferences prefs = activity.getSharedPreferences("RouteBusTime", 0);
        // Read from the RouteBusTime file in private mode (0) under the key Hours. The default 0
        // differs from 8, so a pass shows the hour was stored.
        assertEquals(8, prefs.getInt("Hours", 0));

        // shown again, the wheels start at the kept time; confirming it unchanged calls nobody
        confirmed[0] = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The minute wheel reopens at 30, the minute confirmed the first time.
        assertEquals(30, ((TimePickerWidgetView) dialog.findViewById(R.id.mins)).getCurrentItem());
        UserTap.tap(dialog.findViewById(R.id.text_sure));
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged 8:30 today leaves the slot null, so the listener was not called.
        assertTrue(confirmed[0] == null);

        // the same 8:30 on another day is a new choice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerWidgetView dayWheel = (TimePickerWidgetView) dialog.findViewById(R.id.day);
        // Item 2 of the day wheel with the same 8:30 must reach the listener, with that item's own
        // label as the day.
        dayWheel.setCurrentItem(2);
        UserTap.tap(dialog.findViewById(R.id.text_sure));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dayWheel.getItemText(2), confirmed[0]);
    }
}
