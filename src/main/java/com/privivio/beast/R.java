package com.privivio.beast;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int backgroundColour=0x7f040000;
    }
    public static final class drawable {
        public static final int logo=0x7f020000;
        public static final int splash=0x7f020001;
    }
    public static final class id {
        public static final int activity_main=0x7f080000;
        public static final int menuAbout=0x7f080008;
        public static final int menuCloseFullScreen=0x7f080007;
        public static final int menuDesktop=0x7f080005;
        public static final int menuHome=0x7f080003;
        public static final int menuLogout=0x7f080009;
        public static final int menuMobile=0x7f080006;
        public static final int menuReload=0x7f080004;
        public static final int splash1=0x7f080001;
        public static final int webView1=0x7f080002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int aboutMessage=0x7f050000;
        public static final int aboutTitle=0x7f050001;
        public static final int app_name=0x7f050002;
        public static final int downloadFailed=0x7f050003;
        public static final int downloadIncomplete=0x7f050004;
        public static final int errorPageHeading=0x7f050005;
        public static final int errorPageText=0x7f050006;
        public static final int errorPageTitle=0x7f050007;
        public static final int fileNotFound=0x7f050008;
        public static final int menuAbout=0x7f050009;
        public static final int menuCloseFullScreen=0x7f05000a;
        public static final int menuDesktop=0x7f05000b;
        public static final int menuHome=0x7f05000c;
        public static final int menuLogout=0x7f05000d;
        public static final int menuMobile=0x7f05000e;
        public static final int menuReload=0x7f05000f;
        public static final int ok=0x7f050010;
        public static final int platformHostname=0x7f050011;
        public static final int saveFailed=0x7f050012;
        public static final int selectFile=0x7f050013;
        public static final int tryAgain=0x7f050014;
        public static final int unknownFile=0x7f050015;
    }
    public static final class style {
        public static final int WMActionBarStyle=0x7f060000;
        public static final int WMAppTheme=0x7f060001;
    }
}
