/*
 * Checks what a BOOT_COMPLETED broadcast makes the app start. It should start the first launcher
 * activity of every installed package named in the start list, or of the older preference's
 * package when no list is written. The helper sends the broadcast, drains the main looper, then
 * collects every start recorded on the application.
 */
package com.solteza.autorun.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootStartTest {
    /** Sends BOOT_COMPLETED and returns the packages whose launch intents were started, sorted. */
    private static List<String> boot() {
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.idle();
        List<String> started = new ArrayList<String>();
        // Each getNextStartedActivity call removes one intent from the recorded queue, and the
        // loop ends when it returns null.
        for (Intent i; (i = shadowOf(Phone.app()).getNextStartedActivity()) != null;) {
            // Keeping the class name rather than the package shows which activity was chosen:
            // Main0 is the first one Phone.install adds.
            started.add(i.getComponent().getClassName());
        }
        // Sorting makes the comparison independent of the order in which the app starts the
        // packages.
        Collections.sort(started);
        return started;
    }

    @Test
    public void bootStartsEachRegisteredInstalledPackage() throws Exception {
        Phone.install("com.example.maps", "Maps", "7", false, 1);
        Phone.install("com.example.zoo", "Zoo", "3.0", false, 1);
        // The list mixes a blank entry, a package that is not installed and a name padded with
        // spaces. Only maps and zoo may start, so blanks and unknown names are expected to be
        // skipped and the padded name to resolve.
        Phone.writeStartList("com.example.zoo", " ", "com.example.gone", " com.example.maps ");

        assertEquals(Arrays.asList("com.example.maps.Main0", "com.example.zoo.Main0"), boot());
    }

    @Test
    public void withoutTheXmlFileBootStartsTheOlderPreference() throws Exception {
        Phone.install("com.example.zoo", "Zoo", "3.0", false, 1);
        Phone.setOlderStartApp("com.example.zoo");

        assertEquals(Arrays.asList("com.example.zoo.Main0"), boot());
    }
}
