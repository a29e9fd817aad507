/*
 * Shows the shared list of app rows in a ListView. getCount and getView read the caller's list
 * directly, so the activity edits rows in that list and then calls notifyDataSetChanged to redraw
 * them. Each row shows the icon, the label with version and the package name, coloured by app kind
 * and by whether the app is checked.
 */
package com.solteza.autorun.lite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// 모든 앱들 리스트화 컨트롤 클래스 정의
// ListView 리스트 화면 추가용


public class AppsListCntlAdapter extends BaseAdapter {
    LayoutInflater Inflater;
    /**
     * The caller's list object itself, not a copy; MainActivity reads and edits rows through this
     * field.
     */
    ArrayList<AppsListItem> arSrc;
    int layout;

    Context maincon;

    public AppsListCntlAdapter(Context context, int alayout, ArrayList<AppsListItem> aarSrc) {
        maincon = context;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arSrc = aarSrc;
        layout = alayout;
    }

    public int getCount() {
        return arSrc.size();
    }

    /**
     * Returns the row's package name, not the row object.
     */
    public String getItem(int pos) {
        return arSrc.get(pos).pkgname;
    }

    public boolean getChecked(int pos) {
        return arSrc.get(pos).chkVal;
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int position, View cnvtView, ViewGroup parent) {
        // Reuses a recycled row view when the list passes one; every field below is set on each
        // call, so no value from an earlier row stays behind.
        if (cnvtView == null) {
            cnvtView = Inflater.inflate(layout, parent, false);
        }

        ImageView imgv = (ImageView) cnvtView.findViewById(R.id.lvimg);
        imgv.setImageDrawable(arSrc.get(position).icon);

        // 텍스트 뷰 2개 지정
        TextView tv1 = (TextView) cnvtView.findViewById(R.id.salvtext1);
        tv1.setText(arSrc.get(position).displayName);
        TextView tv2 = (TextView) cnvtView.findViewById(R.id.salvtext2);
        tv2.setText(arSrc.get(position).displayDesc);

        // isSystem 0 is a user app: black text on API 14 and up, white below it; any other value
        // gives blue, or cyan below API 14.
        if (arSrc.get(position).isSystem == 0) {
            // 시스템 앱은 푸른색
            // 사용자 앱은 검정색으로
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tv1.setTextColor(Color.BLACK);
                tv2.setTextColor(Color.BLACK);
            } else {
                tv1.setTextColor(Color.WHITE); // android 4.0이하에서는 사용자 앱을 흰색으로 표시
                tv2.setTextColor(Color.WHITE); // android 4.0이하에서는 사용자 앱을 흰색으로 표시
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tv1.setTextColor(Color.BLUE);
                tv2.setTextColor(Color.BLUE);
            } else {
                tv1.setTextColor(Color.CYAN); // android 4.0이하에서는 시스템 앱을 푸른색으로 표시
                tv2.setTextColor(Color.CYAN); // android 4.0이하에서는 시스템 앱을 푸른색으로 표시
            }
        }

        // 체크 박스 지정
        CheckBox chk = (CheckBox) cnvtView.findViewById(R.id.salvchk);
        // With the checkbox neither focusable nor clickable, a tap on the row reaches the
        // ListView's item click listener, which toggles chkVal; the box only mirrors that value.
        chk.setFocusable(false);
        chk.setClickable(false);
        chk.setChecked(arSrc.get(position).chkVal);

        // Applied after the kind colours, so a checked row is red whatever its kind.
        if (arSrc.get(position).chkVal == true) {
            tv1.setTextColor(Color.RED);
            tv2.setTextColor(Color.RED);
        }

        return cnvtView;
    }
}
