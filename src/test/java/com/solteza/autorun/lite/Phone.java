/*
 * Static helpers that set up the Robolectric phone for every test here. install registers packages
 * and their MAIN/LAUNCHER activities with the shadow package manager. launch swaps the AsyncTask
 * executor for a paused one kept in loader, so the list's background work runs only on runAll,
 * then builds the activity named by the app's own launch intent. The remaining helpers write or
 * parse the start list XML in the files directory and set the older shared preference. The tests
 * make every setup call before launch or startApp.
 */
package com.solteza.autorun.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.NodeList;

/**
 * The phone under Robolectric: installs sample apps, starts this app the way the launcher does,
 * and reads and writes its AutoAppStartList.xml.
 */
final class Phone {
    /** Runs the list's loading task when a test says so. */
    static PausedExecutorService loader;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with the given number of MAIN/LAUNCHER activities. */
    static void install(String pkg, String label, String version, boolean system, int launchers) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The flags field is set outright, so a non-system package has no flags at all.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.installPackage(info);
        // launchers of 0 installs a package with no launcher activity; 2 adds Main0 and Main1,
        // each with its own MAIN/LAUNCHER filter.
        for (int i = 0; i < launchers; i++) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main" + i);
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    /** Starts the activity of this package's launch intent; its list loads once loader runs. */
    static MainActivity launch() throws Exception {
        // A new paused executor for each launch, so tasks left from an earlier launch are not run
        // by a later runAll.
        loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Resolves the class from the launch intent, so the test starts whatever activity the
        // manifest marks as launcher; the cast then requires it to be MainActivity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible before
        // it is returned.
        return (MainActivity) Robolectric.buildActivity(main, launch).setup().get();
    }

    /** Starts the app and waits until its list has loaded. */
    static MainActivity startApp() throws Exception {
        MainActivity activity = launch();
        // runAll runs the loading task on the test thread, and idle then delivers what it posted
        // to the main looper.
        loader.runAll();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the one package of the older preference that the app read before the XML file. */
    static void setOlderStartApp(String pkg) {
        // commit writes synchronously, so the value is in place before the app reads it.
        app().getSharedPreferences("AutoAppStarterProperties", Context.MODE_PRIVATE).edit()
                .putString("StartApp01", pkg).commit();
    }

    static File startList() {
        return new File(app().getFilesDir(), "AutoAppStartList.xml");
    }

    static void writeStartList(String... names) throws Exception {
        // Each name goes into the attribute exactly as given, blanks and padding included, which
        // the boot test relies on.
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><list>");
        for (String name : names) {
            xml.append("<item name=\"").append(name).append("\" />");
        }
        // Overwrites any existing file with the new list.
        FileOutputStream out = new FileOutputStream(startList());
        out.write(xml.append("</list>").toString().getBytes("UTF-8"));
        out.close();
    }

    static List<String> readStartList() throws Exception {
        // Returns the name attribute of every item element in document order; parsing a file that
        // does not exist throws.
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(startList())
                .getElementsByTagName("item");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items.getLength(); i++) {
            names.add(items.item(i).getAttributes().getNamedItem("name").getNodeValue());
        }
        return names;
    }
}
