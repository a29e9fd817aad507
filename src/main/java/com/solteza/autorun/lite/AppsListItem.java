/*
 * Holds one launchable app's row data; displayName and displayDesc are built once in the
 * constructor, so later changes to label, Ver or pkgname do not show in the list.
 */
package com.solteza.autorun.lite;

import android.graphics.drawable.Drawable;

public class AppsListItem {
    Drawable icon;
    CharSequence label;
    String Name;
    String Text;
    String Ver;
    String pkgname;
    String displayName;
    String displayDesc;
    int isSystem;
    boolean chkVal;

    AppsListItem(String apkgname, Drawable aicon, CharSequence alabel, String aName, String aText, String aVer,
            int sysflag, boolean chk) {
        pkgname = apkgname;
        icon = aicon;
        label = alabel;
        Name = aName;
        Text = aText;
        Ver = aVer;
        chkVal = chk;
        isSystem = sysflag;
        // Example: label "Maps" and Ver "1.2" give "Maps 1.2"; an empty Ver leaves a trailing
        // space.
        displayName = alabel + " " + Ver;
        displayDesc = apkgname;
    }
}
