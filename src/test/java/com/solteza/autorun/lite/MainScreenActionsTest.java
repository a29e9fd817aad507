/*
 * Drives the main screen's actions with two user apps installed, Maps at row 0 and Zoo at row 1
 * after sorting. Tapping an unticked row opens a dialog whose positive, negative and neutral
 * buttons register, cancel or run the app. Tapping a ticked row unregisters it directly, and both
 * the options menu and a long press lead to an unregister-all confirmation. After every action the
 * helpers idle the main looper so dialogs and list changes are in place before checking ticks and
 * the start list file.
 */
package com.solteza.autorun.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.view.Window;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {
    /**
     * Assigned inside each test, because some tests write the start list before the app is
     * started.
     */
    private MainActivity activity;

    @Before
    public void installApps() throws Exception {
        Phone.install("com.example.maps", "Maps", "7", false, 1);
        Phone.install("com.example.zoo", "Zoo", "3.0", false, 1);
    }

    private void tap(int row) {
        // Passes a null view and the row as both position and id, so the list's click listener
        // receives the index a real tap on that row would give.
        activity.ListBox1.performItemClick(null, row, row);
        Phone.idle();
    }

    private static AlertDialog dialog() {
        // Robolectric's most recently shown alert dialog, so press acts on whatever the last
        // action opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        Phone.idle();
    }

    private void unregisterAllFromOptionsMenu() {
        // Triggers the menu item through the window panel as if it had been chosen, without
        // opening the menu on screen.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_unregist, 0);
        Phone.idle();
    }

    @Test
    public void registeringAppsTicksThemAndKeepsThemInTheFile() throws Exception {
        activity = Phone.startApp();
        tap(1);
        assertEquals(activity.getString(R.string.message_004), shadowOf(dialog()).getTitle());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Zoo 3.0"));
        press(DialogInterface.BUTTON_POSITIVE);
        tap(0);
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.mAdapter1.getChecked(0) && activity.mAdapter1.getChecked(1));
        // containsAll leaves the order of entries in the file unchecked.
        assertTrue(Phone.readStartList().containsAll(Arrays.asList("com.example.maps", "com.example.zoo")));
        // A second launch reads the file again, so the ticks must come from storage and not only
        // from the first activity's adapter.
        MainActivity restarted = Phone.startApp();
        assertTrue(restarted.mAdapter1.getChecked(0) && restarted.mAdapter1.getChecked(1));
    }

    @Test
    public void cancelLeavesTheRowAndTheFileAsTheyWere() throws Exception {
        activity = Phone.startApp();
        tap(1);
        press(DialogInterface.BUTTON_NEGATIVE);

        assertFalse(activity.mAdapter1.getChecked(1));
        // Cancelling must not even create the start list file.
        assertFalse(Phone.startList().exists());
    }

    @Test
    public void runNowStartsTheAppOrToastsWhenItHasNoLauncherActivity() throws Exception {
        activity = Phone.startApp();
        tap(1);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("com.example.zoo.Main0",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Removing Maps' only launcher filter keeps the package installed and listed but leaves it
        // with no activity to launch.
        shadowOf(activity.getPackageManager())
                .clearIntentFilterForActivity(new ComponentName("com.example.maps", "com.example.maps.Main0"));
        tap(0);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("This app is not an excutable!", ShadowToast.getTextOfLatestToast());
        // A failed run must also leave the row unticked.
        assertFalse(activity.mAdapter1.getChecked(0));
    }

    @Test
    public void tappingATickedRowUnregistersItWithoutADialog() throws Exception {
        Phone.writeStartList("com.example.maps", "com.example.zoo");
        activity = Phone.startApp();
        tap(1);

        assertFalse(dialog().isShowing());
        assertFalse(activity.mAdapter1.getChecked(1));
        // Only Zoo is removed; Maps stays in the file.
        assertEquals(Arrays.asList("com.example.maps"), Phone.readStartList());
    }

    @Test
    public void unregisterAllFromTheOptionsMenuUnticksAllAndDeletesTheFile() throws Exception {
        Phone.writeStartList("com.example.maps", "com.example.zoo");
        activity = Phone.startApp();
        unregisterAllFromOptionsMenu();
        assertEquals(activity.getString(R.string.message_001), shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(activity.mAdapter1.getChecked(0) || activity.mAdapter1.getChecked(1));
        assertFalse(Phone.startList().exists());

        // Nothing is registered now: the menu only says so.
        unregisterAllFromOptionsMenu();
        // Once nothing is registered, the same menu item shows a dialog whose message is
        // message_003 instead of the confirmation.
        assertEquals(activity.getString(R.string.message_003), shadowOf(dialog()).getMessage());
    }

    @Test
    public void longPressOffersUnregisterAll() throws Exception {
        Phone.writeStartList("com.example.zoo");
        activity = Phone.startApp();
        // Long-presses the second row's view; item 0 of the list dialog that opens leads on to the
        // unregister-all confirmation.
        activity.ListBox1.getChildAt(1).performLongClick();
        Phone.idle();
        shadowOf(dialog()).clickOnItem(0);
        Phone.idle();
        assertEquals(activity.getString(R.string.message_001), shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(activity.mAdapter1.getChecked(1));
        assertFalse(Phone.startList().exists());
    }
}
