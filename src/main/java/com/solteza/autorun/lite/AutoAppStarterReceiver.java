/*
 * At boot, launches the apps the user chose in MainActivity. It reads the same
 * AutoAppStartList.xml from the app's files directory and starts the launch activity for each item
 * element whose name attribute is not blank. If that file does not exist, it falls back to the
 * single package name stored under the older StartApp01 preference. Packages that have no launch
 * intent are skipped.
 */
package com.solteza.autorun.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AutoAppStarterReceiver extends BroadcastReceiver {
    static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

    private static final String xmlFileName = "AutoAppStartList.xml";
    /**
     * Recomputed from the receiving context on every boot broadcast.
     */
    private static String xmlFullPathFile = "";
    private static final String prefsFileName = "AutoAppStarterProperties";
    private static final String StartApp01PrefName = "StartApp01";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(BOOT_ACTION)) {
            try {
                xmlFullPathFile = context.getFilesDir().getAbsolutePath() + "/" + xmlFileName;
                // The file's existence alone picks the branch: an existing file with no items
                // starts nothing and does not consult the old preference.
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
                        // Closing in finally releases the file even when parsing throws.
                        reader.close();
                    }
                    doc.getDocumentElement().normalize();

                    NodeList nList = doc.getElementsByTagName("item");
                    for (int i = 0; i < nList.getLength(); i++) {
                        if (((Element) nList.item(i)).getAttribute("name").trim().equals("") == false) {
                            Log.d("AUTOAPPSTART", ((Element) nList.item(i)).getAttribute("name").trim());
                            // Null when the package has no launcher activity or is no longer
                            // installed, so those entries are skipped.
                            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(
                                    ((Element) nList.item(i)).getAttribute("name").trim());
                            if (startIntent != null) {
                                context.startActivity(startIntent);
                            }
                        }
                    }
                } else {
                    SharedPreferences sharedprefs;

                    sharedprefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
                    String StartApp01 = sharedprefs.getString(StartApp01PrefName, "");
                    if (StartApp01.equals("") == false) {
                        Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(StartApp01);
                        if (startIntent != null) {
                            context.startActivity(startIntent);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("AUTOAPPSTART", e.toString());
                e.printStackTrace();
            }
        }

    }
}
