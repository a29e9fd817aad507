/*
 * Prints rather than asserts: installs two user apps and one system app, registers Weather, starts
 * the app and writes one line per row. Each line shows the tick, both text fields and whether the
 * entry is a user or system app, giving a readable picture of the screen.
 */
package com.solteza.autorun.lite;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on a Robolectric phone with three sample launcher apps and prints its list as
 * the screen shows it: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void run() throws Exception {
        Phone.install("com.example.notes", "Notes", "2.1", false, 1);
        Phone.install("com.example.weather", "Weather", "1.4", false, 1);
        Phone.install("com.example.settings", "Settings", "15", true, 1);
        Phone.writeStartList("com.example.weather");

        MainActivity activity = Phone.startApp();
        for (int i = 0; i < activity.mAdapter1.getCount(); i++) {
            // Each row comes fresh from getView with no view to reuse, so the output reflects the
            // adapter rather than on-screen state.
            View row = activity.mAdapter1.getView(i, null, activity.ListBox1);
            System.out.println((((CheckBox) row.findViewById(R.id.salvchk)).isChecked() ? "[x] " : "[ ] ")
                    + ((TextView) row.findViewById(R.id.salvtext1)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.salvtext2)).getText() + "  "
                    + (activity.mAdapter1.arSrc.get(i).isSystem == 0 ? "user" : "system"));
        }
    }
}
