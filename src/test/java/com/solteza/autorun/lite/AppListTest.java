/*
 * Checks the main list after launch: packages with at least one launcher activity appear once
 * each, ordered by display name, and the registered ones are ticked and coloured by kind. A second
 * case expects that, with no start list written, the one package named in the older shared
 * preference is the ticked row. Both cases rely on Phone to install the sample packages, start
 * MainActivity and run the paused loading task.
 */
package com.solteza.autorun.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * Builds a new row view for the position with no view to reuse and reads the colour of its
     * first text view. The check therefore sees exactly what getView produces for that row.
     */
    private static int textColor(MainActivity activity, int row) {
        return ((TextView) activity.mAdapter1.getView(row, null, activity.ListBox1).findViewById(R.id.salvtext1))
                .getCurrentTextColor();
    }

    @Test
    public void listsEachLauncherPackageOnceSortedWithRegisteredOnesTicked() throws Exception {
        // Zoo has two launcher activities and Service has none, so four installs must yield three
        // rows: Zoo once, Service not at all.
        Phone.install("com.example.zoo", "Zoo", "3.0", false, 2);
        Phone.install("com.example.clock", "Clock", "1.2", true, 1);
        Phone.install("com.example.maps", "Maps", "7", false, 1);
        Phone.install("com.example.service", "Service", "1", false, 0);
        Phone.writeStartList("com.example.zoo");

        MainActivity activity = Phone.launch();
        // runAll only executes the queued background task; whatever it posts to the main thread
        // waits in the looper until idle.
        Phone.loader.runAll();
        // The background pass leaves the adapter's list alone until the UI thread takes the rows.
        assertEquals(0, activity.mAdapter1.getCount());
        Phone.idle();

        assertEquals(3, activity.mAdapter1.getCount());
        // Order follows the display name (label, space, version), not install order: Clock, Maps,
        // Zoo.
        String[] names = { "Clock 1.2", "Maps 7", "Zoo 3.0" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], activity.mAdapter1.arSrc.get(i).displayName);
        }
        // getItem yields the package name of the row, and sorting puts Zoo last at index 2.
        assertEquals("com.example.zoo", activity.mAdapter1.getItem(2));
        assertFalse(activity.mAdapter1.getChecked(0));
        assertFalse(activity.mAdapter1.getChecked(1));
        assertTrue(activity.mAdapter1.getChecked(2));
        // System apps blue, user apps black, registered ones red.
        assertEquals(Color.BLUE, textColor(activity, 0));
        assertEquals(Color.BLACK, textColor(activity, 1));
        // Zoo is a registered user app, and the expected red shows that registration decides the
        // colour over the user app's black.
        assertEquals(Color.RED, textColor(activity, 2));
    }

    @Test
    public void withoutTheXmlFileTheOlderPreferenceIsTicked() throws Exception {
        Phone.install("com.example.maps", "Maps", "7", false, 1);
        Phone.install("com.example.zoo", "Zoo", "3.0", false, 1);
        // No start list is written in this case; only the preference names Zoo, which sorts after
        // Maps into row 1.
        Phone.setOlderStartApp("com.example.zoo");

        MainActivity activity = Phone.startApp();

        assertFalse(activity.mAdapter1.getChecked(0));
        assertTrue(activity.mAdapter1.getChecked(1));
    }
}
