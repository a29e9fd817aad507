/*
 * Lets the user pick which launchable apps start at boot, and stores the choice as an XML list
 * that the boot receiver reads. onCreate loads the saved choices into the static startAppListMap.
 * ListAsyncTask then gathers launcher apps in the background and hands the rows to the adapter's
 * list on the UI thread, marking those already in the map. Tapping a checked row removes that app
 * at once; tapping an unchecked row offers to register or launch it. Every change rewrites the
 * whole file from the map, and the unregister menu item clears all choices and deletes the file.
 */
package com.solteza.autorun.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class MainActivity extends Activity {
    /**
     * Set only when the XML file is absent and the old preference file is read.
     */
    public static SharedPreferences sharedprefs;
    /**
     * Must match the file name the boot receiver reads from the same files directory.
     */
    public static final String xmlFileName = "AutoAppStartList.xml";
    public static final String prefsFileNameOld = "AutoAppStarterProperties";
    public static final String StartApp01PrefNameOld = "StartApp01";

    public static String VersionStr = "";
    /**
     * This app's own package, left out of the list in loadApps; stays empty if the lookup in
     * onCreate fails.
     */
    public static String ThisPkgName = "";

    public static String xmlFullPathFile = "";
    /**
     * Used as a set of package names, with each key mapping to itself. It is null until
     * GetPrefStartAppList runs, and every read of it below relies on that call having run.
     */
    public static Map<String, String> startAppListMap = null;

    public Context context = this;
    public String VersionCode = "";
    public ListView ListBox1;
    /**
     * The same list object the adapter holds, so rows appended here appear after
     * notifyDataSetChanged.
     */
    public ArrayList<AppsListItem> listItem1;
    public AppsListCntlAdapter mAdapter1;

    /**
     * Orders rows by displayName (label plus version) using the default locale's collation rather
     * than raw character codes.
     */
    public static final Comparator<AppsListItem> nameComparator = new Comparator<AppsListItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppsListItem object1, AppsListItem object2) {
            return collator.compare(object1.displayName, object2.displayName);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            // On failure the three fields keep their earlier values, which are empty strings in a
            // fresh process.
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
            VersionStr = i.versionName;
            VersionCode = Integer.toString(i.versionCode);
            ThisPkgName = i.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        listItem1 = new ArrayList<AppsListItem>();
        mAdapter1 = new AppsListCntlAdapter(MainActivity.this, R.layout.appslist, listItem1);

        ListBox1 = (ListView) findViewById(R.id.listView1);
        ListBox1.setAdapter(mAdapter1);
        ListBox1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A row tap toggles that app's registration through setStartAppConfirm.
        ListBox1.setOnItemClickListener(ListBox1OnItemClickListener);
        // The long-press menu uses the same menu resource as the options menu, so both reach
        // menuSelected.
        registerForContextMenu(ListBox1);

        xmlFullPathFile = context.getFilesDir().getAbsolutePath() + "/" + xmlFileName;
        // Must run before the loading task, since loadApps reads startAppListMap to decide which
        // rows start checked.
        GetPrefStartAppList();

        // Apps Loading
        new ListAsyncTask().execute(100);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View actView, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuSelected returns true only for the unregister item; anything else goes to the
        // default handling.
        return menuSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return menuSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Ends the whole process once the activity is destroyed, so every static field here is
            // rebuilt from the saved file at the next launch.
            android.os.Process.killProcess(android.os.Process.myPid());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean menuSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_unregist:
            setUnRegister();
            return true;
        }

        return false;
    }

    private void setUnRegister() {
        // When nothing is registered, only the message_003 alert is shown.
        if (startAppListMap.isEmpty() == false) {
            new AlertDialog.Builder(context).setTitle(R.string.message_001).setMessage(R.string.message_002)
                    .setPositiveButton(R.string.btn_001, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Clears the check on every loaded row so the list matches the emptied map
                    // before it is redrawn.
                    for (int i = 0; i < mAdapter1.getCount(); i++) {
                        mAdapter1.arSrc.get(i).chkVal = false;
                        startAppListMap.remove(mAdapter1.arSrc.get(i).pkgname);
                    }
                    mAdapter1.notifyDataSetChanged();
                    startAppListMap.clear();
                    File xfile = new File(xmlFullPathFile);
                    // With the file gone, both GetPrefStartAppList and the boot receiver fall back
                    // to the old StartApp01 preference.
                    if (xfile.exists()) {
                        xfile.delete();
                    }
                }
            }).setNegativeButton(R.string.btn_002, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            showAlert(R.string.message_003);
        }
    }

    /**
     * Linear scan that returns the index of the first row whose package matches, or -1 when none
     * does; for example, with rows for packages a, b, b, searching for b gives 1.
     */
    private int ListItemSearchByPkgName(final AppsListCntlAdapter mAdapter, String pkgName) {
        int i, rpos;
        rpos = -1;
        final int aCnt = mAdapter.getCount();
        for (i = 0; i < aCnt; i++) {
            if (pkgName.equals(mAdapter.arSrc.get(i).pkgname)) {
                rpos = i;
                break;
            }
        }
        return rpos;
    }

    AdapterView.OnItemClickListener ListBox1OnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // No header rows are added to the list, so position indexes mAdapter1.arSrc directly.
            setStartAppConfirm(position);
        }
    };

    private void setStartAppConfirm(int position) {
        final int fnlPosition = position;
        // mai is the row object in the list itself, so setting its chkVal changes the row; the set
        // calls below put the same object back.
        AppsListItem mai = mAdapter1.arSrc.get(fnlPosition);
        // A checked row is unregistered at once without a prompt; an unchecked row gets a dialog.
        if (mAdapter1.arSrc.get(fnlPosition).chkVal == true) {
            mai.chkVal = false;
            mAdapter1.arSrc.set(fnlPosition, mai);
            mAdapter1.notifyDataSetChanged();
            startAppListMap.remove(mai.pkgname);
            // Rewrites the file from the map, so the removal holds at the next boot.
            SetPrefStartApp();
        } else {
            final AppsListItem fmai = mai;
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
            alert.setTitle(R.string.message_004)
                    .setMessage(getString(R.string.message_005) + "\n\n" + fmai.displayName + "\n")
                    .setPositiveButton(R.string.btn_003, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            fmai.chkVal = true;
                            mAdapter1.arSrc.set(fnlPosition, fmai);
                            mAdapter1.notifyDataSetChanged();
                            // Key and value are both the package name, so registering an app twice
                            // leaves one entry.
                            startAppListMap.put(fmai.pkgname, fmai.pkgname);
                            SetPrefStartApp();
                        }
                    }).setNeutralButton(R.string.btn_004, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Launch only starts the app and does not register it; a null intent
                            // means the package has no launcher activity.
                            Intent i = getPackageManager().getLaunchIntentForPackage(fmai.pkgname);
                            if (i != null) {
                                startActivity(i);
                            } else {
                                Toast.makeText(context, "This app is not an excutable!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton(R.string.btn_002, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Serialises every value of startAppListMap as a list element holding one item element per
     * package, each with a name attribute, then replaces the file. For example, a map holding a.b
     * and c.d gives two item elements, in HashMap iteration order. An empty map still writes a
     * file with an empty list, which keeps the receiver from falling back to the old preference.
     */
    private void SetPrefStartApp() {
        try {
            XmlSerializer xmls = Xml.newSerializer();

            StringWriter writer = new StringWriter();
            xmls.setOutput(writer);

            xmls.startDocument("UTF-8", true);
            xmls.startTag("", "list");

            ArrayList<String> aList = new ArrayList<String>(startAppListMap.values());
            for (int i = 0; i < aList.size(); i++) {
                xmls.startTag("", "item");
                xmls.attribute("", "name", aList.get(i));
                xmls.endTag("", "item");
            }

            xmls.endTag("", "list");
            xmls.endDocument();

            // The text is fully serialised before the old file is removed, so a serialiser error
            // leaves the previous file in place.
            File xfile = new File(xmlFullPathFile);
            if (xfile.exists()) {
                xfile.delete();
            }
            BufferedOutputStream BOS = new BufferedOutputStream(
                    new FileOutputStream(new File(MainActivity.xmlFullPathFile)));
            BOS.write(writer.toString().getBytes());
            BOS.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported in an alert rather than thrown.
            showAlert(e.toString());
        }
    }

    private void GetPrefStartAppList() {
        String appPkg;
        // Replaces any earlier map, so it reflects only what the file or the preference holds now.
        startAppListMap = new HashMap<String, String>();

        try {
            // The XML file takes precedence; the old preference is read only when the file does
            // not exist.
            if (new File(xmlFullPathFile).exists()) {
                FileInputStream inputStream = new FileInputStream(new File(xmlFullPathFile));
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource is = new InputSource(reader);
                is.setEncoding("UTF-8");

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc;
                try {
                    doc = dBuilder.parse(is);
                } finally {
                    reader.close();
                }
                doc.getDocumentElement().normalize();

                NodeList nList = doc.getElementsByTagName("item");
                for (int i = 0; i < nList.getLength(); i++) {
                    // The trimmed name is both key and value, so repeated items collapse into one
                    // entry; unlike the receiver, this loop keeps blank names.
                    startAppListMap.put(((Element) nList.item(i)).getAttribute("name").trim(),
                            ((Element) nList.item(i)).getAttribute("name").trim());
                }
            } else {
                sharedprefs = getSharedPreferences(prefsFileNameOld, Context.MODE_PRIVATE);
                // The old format stored a single package; an empty string means none was set.
                appPkg = sharedprefs.getString(StartApp01PrefNameOld, "");
                if (appPkg.equals("") == false) {
                    startAppListMap.put(appPkg, appPkg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The "11: " prefix marks alerts raised by this load.
            showAlert("11: " + e.toString());
        }
    }

    /**
     * Each showAlert overload shows a dialog whose only button, btn_001, dismisses it; the
     * one-argument forms use the title "Notification".
     */
    public void showAlert(String msg) {
        showAlert("Notification", msg);
    }

    public void showAlert(int resid) {
        showAlert("Notification", getString(resid));
    }

    public void showAlert(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.btn_001, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void showAlert(int titid, int resid) {
        new AlertDialog.Builder(this).setTitle(getString(titid)).setMessage(getString(resid))
                .setPositiveButton(R.string.btn_001, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows a caller-supplied view as the dialog body under the given title.
     */
    public void showAlert(View view, String title, int resid) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setView(view);
        AlertDialog dialog = alert.create();
        dialog.setTitle(title);
        dialog.setButton(getString(R.string.btn_001), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads the launcher app list off the UI thread. resultFlag is written in doInBackground and
     * read afterwards on the UI thread to pick the outcome. loadedItems holds the rows until
     * loadAppsCompleted appends them.
     */
    class ListAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        protected ProgressDialog progressDialog;
        protected final int resultNotCompleted = 0;
        protected final int resultCompleted = 1;
        protected final int resultError = 2;
        protected final int resultCancel = 3;
        protected final int resultProcessing = -1;
        protected int resultFlag = resultNotCompleted;
        protected String resultString = "";
        protected ArrayList<AppsListItem> loadedItems = new ArrayList<AppsListItem>();

        @Override
        protected void onPreExecute() {
            // Locks the orientation to the screen's current shape while loading; for example, 720
            // wide by 1280 high gives dw < dh and portrait. ListTaskCompleteProgress restores
            // sensor orientation.
            int dh = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            int dw = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            if (dw < dh) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Keeps the screen on during the load; ListTaskCompleteProgress clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            resultFlag = resultNotCompleted;

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Apps loading...");
            // The user cannot dismiss the spinner, so it stays until onPostExecute or onCancelled.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                resultFlag = resultProcessing;
                // loadApps catches its own exceptions, so a load that fails partway still ends as
                // resultCompleted with the rows gathered so far.
                loadApps();
                resultString = null;
                resultFlag = resultCompleted;
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                resultFlag = resultError;
                resultString = e.toString();
                e.printStackTrace();
            } catch (Exception e) {
                resultFlag = resultError;
                resultString = e.toString();
                e.printStackTrace();
            }
            // The return value is unused; onPostExecute reads resultFlag instead.
            return resultFlag;
        }

        /**
         * Receives each publishProgress call from loadApps and does nothing, since the spinner has
         * no progress to show.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            ListTaskCompleteProgress();
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
            resultFlag = resultCancel;
            ListTaskCompleteProgress();
        }

        /**
         * Runs on the UI thread after the task ends either way. Any flag other than cancel, error
         * or completed, such as resultProcessing, shows "work failed.".
         */
        protected void ListTaskCompleteProgress() {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                if (resultFlag == resultCancel) {
                    showAlert("Apps loading canceled.");
                } else if (resultFlag == resultError) {
                    showAlert(resultString);
                } else if (resultFlag == resultCompleted) {
                    loadAppsCompleted();
                } else {
                    showAlert("work failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showAlert(e.toString());
            }
        }

        protected void loadApps() {
            try {
                // Fills the task's own list; loadAppsCompleted hands the rows to the adapter's
                // list on the UI thread.
                loadedItems.clear();

                PackageManager pm = getPackageManager();

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); // 런처 카테고리에 있는 앱들만 조회

                // Sorted by label here, though loadAppsCompleted re-sorts the final list by
                // displayName.
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
                Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm)); // 앱 목록들을 sorting

                // Records packages already added and is seeded with this app's own package, so an
                // app with several launcher activities yields one row and this app yields none.
                Map<String, Boolean> entries = new HashMap<String, Boolean>();
                entries.put(ThisPkgName, true);

                int isSystem;
                boolean chkVal;

                String lPkgName;
                for (int i = 0; i < resolveInfos.size(); i++) {
                    ResolveInfo resolv = resolveInfos.get(i);
                    if (resolv == null) {
                        continue;
                    }
                    // Package name and flags come from the application behind the launcher
                    // activity.
                    final ApplicationInfo app = resolv.activityInfo.applicationInfo;
                    if (app == null) {
                        continue;
                    }
                    String pkgName = app.packageName;
                    PackageInfo pi;
                    try {
                        // Only the version name is taken from this lookup.
                        pi = pm.getPackageInfo(pkgName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Uninstalled since the query: skip it and keep loading the rest.
                        continue;
                    }

                    // A package already seen is skipped.
                    if (entries.get(pkgName) == null) {
                        isSystem = 0;
                        // FLAG_SYSTEM marks the app as system, which the adapter colours blue.
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                            isSystem = 1;
                        } else if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_SYSTEM) {
                            isSystem = 1;
                        }
                        chkVal = false;
                        if (startAppListMap.get(pkgName) == null) {
                            lPkgName = "";
                        } else {
                            lPkgName = startAppListMap.get(pkgName);
                        }

                        // The row is checked only when pkgName is a key of the map; a lookup for
                        // an absent package gives an empty lPkgName, which never equals a real
                        // package name.
                        if (startAppListMap.size() > 0) {
                            if (pkgName.equals(lPkgName)) {
                                chkVal = true;
                            }
                        }

                        // Text and displayDesc both carry the package name; a null versionName
                        // becomes an empty string so that displayName never contains "null".
                        loadedItems.add(new AppsListItem(pkgName, app.loadIcon(pm), app.loadLabel(pm).toString(),
                                app.name, pkgName, (pi.versionName == null ? "" : pi.versionName), isSystem,
                                chkVal));
                        publishProgress(100);
                        // Marks the package so later launcher activities of the same app are
                        // skipped.
                        entries.put(pkgName, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void loadAppsCompleted() {
            // Runs on the UI thread, so the adapter's list is changed only there; the rows are
            // appended to whatever listItem1 already holds.
            listItem1.addAll(loadedItems);
            // 앱목록들을 Sorting
            Collections.sort(listItem1, nameComparator);
            // Redraws only after the append and the displayName sort, so the list first appears in
            // collator order.
            mAdapter1.notifyDataSetChanged();
        }
    }
}
