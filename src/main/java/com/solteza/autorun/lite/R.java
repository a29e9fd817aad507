package com.solteza.autorun.lite;

/**
 * 자원 설정 클래스
 */
public final class R {
    
    /**
     * 생성자
     */
    public R() {
    }
    
    /**
     * 설정분류 클래스
     */
    public static final class attr {
        
        /**
         * 생성자
         */
        public attr() {
        }
    }
    
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_launcher_48=0x7f020001;
        public static final int ic_launcher_512=0x7f020002;
    }
    public static final class id {
        public static final int layout001=0x7f070003;
        public static final int listView1=0x7f070001;
        public static final int lvimg=0x7f070002;
        public static final int menu_unregist=0x7f070007;
        public static final int salvchk=0x7f070006;
        public static final int salvtext1=0x7f070004;
        public static final int salvtext2=0x7f070005;
        public static final int view1=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int appslist=0x7f030001;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int menu_about=0x7f040001;
        public static final int menu_unregist=0x7f040002;
        public static final int btn_001=0x7f040003;
        public static final int btn_002=0x7f040004;
        public static final int btn_003=0x7f040005;
        public static final int btn_004=0x7f040006;
        public static final int message_001=0x7f040007;
        public static final int message_002=0x7f040008;
        public static final int message_003=0x7f040009;
        public static final int message_004=0x7f04000a;
        public static final int message_005=0x7f04000b;
        public static final int message_006=0x7f04000c;
        public static final int message_007=0x7f04000d;
        public static final int message_008=0x7f04000e;
        public static final int message_009=0x7f04000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
