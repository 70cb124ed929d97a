package com.brarino.ultimoprezzo;

public final class R {
    public static final class string {
        public static final int subtitle = 0x7f050000;
		public static final int app_name = 0x7f050001;
        public static final int urlmobile = 0x7f050002;
        public static final int desc = 0x7f050004;
        public static final int arrow = 0x7f050003;
        public static final int menu_home = 0x7f050005;
        public static final int menu_refreshdata = 0x7f050006;
        public static final int menu_shoppingmalls = 0x7f050007;
        public static final int menu_openingsfordate = 0x7f050008;
        public static final int menu_browseourmobilewebsite = 0x7f05000A;
        public static final int menu_searchproduct = 0x7f050009;
        public static final int shoppingmalls = 0x7f05000B;
        public static final int openingsfor = 0x7f05000C;
        public static final int searchproduct = 0x7f05000D;
        public static final int refreshdata = 0x7f05000E;
        public static final int browseourmobilewebsite = 0x7f05000F;
        public static final int downloadingdata = 0x7f050010;
        public static final int updatecompleted = 0x7f050011;
        public static final int updatefailed = 0x7f050012;
        public static final int downloadingopeningsdates = 0x7f050013;
        public static final int selectregionprovince = 0x7f050014;
        public static final int shoppingmallsnearby = 0x7f050015;
        public static final int searchdistance = 0x7f050016;
        public static final int loadingregionidata = 0x7f050017;
        public static final int selectregion = 0x7f050018;
        public static final int openings = 0x7f050019;
        public static final int selectprovince = 0x7f05001A;
        public static final int selectdistance = 0x7f05001B;
        public static final int selecteddistance = 0x7f05001C;
        public static final int kilometers = 0x7f05001D;
        public static final int locating = 0x7f05001E;
        public static final int locatinservicenotavailable = 0x7f05001F;
        public static final int providerstatuschanged = 0x7f050020;
        public static final int gpsoff = 0x7f050021;
        public static final int gpson = 0x7f050022;
		public static final int searchsettings = 0x7f050023;
		public static final int scancode = 0x7f050024;
		public static final int scansettings = 0x7f050025;
		public static final int typeinproduct = 0x7f050026;
		public static final int search = 0x7f050027;
		public static final int scanresult = 0x7f050028;
		public static final int codefound = 0x7f050029;
		public static final int codenotfound = 0x7f05002A;
		public static final int coderelatesto = 0x7f05002B;
		public static final int checkingscanedcode = 0x7f05002C;
		public static final int codecheckfailed = 0x7f05002D;
		public static final int fillinbrandproductname = 0x7f05002E;
		public static final int scanhelp = 0x7f05002F;
		public static final int toscancode = 0x7f050030;
		public static final int scanhelpcheck = 0x7f050031;
		public static final int scanstart = 0x7f050032;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int ultimoprezzologo = 0x7f020019;
        public static final int ultimoprezzologo128128 = 0x7f02001A;
        public static final int refresh = 0x7f020014;
        public static final int calendar = 0x7f020003;
        public static final int arrow = 0x7f020000;
        public static final int calendarblue = 0x7f020004;
        public static final int listblue = 0x7f02000D;
        public static final int list = 0x7f02000C;
        public static final int store = 0x7f020018;
        public static final int browser = 0x7f020002;
        public static final int screen_bgr = 0x7f020017;
        public static final int newangle = 0x7f020010;
        public static final int newarrow = 0x7f020011;
        public static final int hand = 0x7f02000A;
        public static final int globe = 0x7f020007;
        public static final int regione = 0x7f020015;
        public static final int scan = 0x7f020016;
        public static final int icon = 0x7f02000B;
        public static final int zoom = 0x7f02001B;
        public static final int enter = 0x7f020005;
        public static final int gridico = 0x7f020008;
        public static final int gridicoselect = 0x7f020009;
        public static final int listico = 0x7f02000E;
        public static final int listicoselect = 0x7f02000F;
        public static final int radar = 0x7f020013;
        public static final int foundico = 0x7f020006;
        public static final int notfoundico = 0x7f020012;
        public static final int blank = 0x7f020001;
    }

    public static final class layout {
        public static final int provinces = 0x7f030002;
        public static final int regioni = 0x7f030008;
        public static final int shops = 0x7f03000E;
        public static final int shopping = 0x7f03000D;
        public static final int shopsgps = 0x7f030010;
        public static final int shopsdetails = 0x7f03000F;
        public static final int main = 0x7f030001;
        public static final int searchproduct = 0x7f03000B;
        public static final int searchsettings = 0x7f03000C;
        public static final int scanresult = 0x7f03000A;
        public static final int scanhelp = 0x7f030009;
        public static final int rawlayout = 0x7f030003;
        public static final int rawlayoutregionivertical = 0x7f030007;
        public static final int rawlayoutregioni = 0x7f030006;
        public static final int rawlayoutdistance = 0x7f030004;
        public static final int distance = 0x7f030000;
        public static final int rawlayoutgpsresults = 0x7f030005;
    }

    public static final class id {
        public static final int icon = 0x7f070006;
        public static final int linearLayout1 = 0x7f070000;
        public static final int textView1 = 0x7f070002;
        public static final int TextView01 = 0x7f070007;
        public static final int adView1 = 0x7f070005;
        public static final int ListView01 = 0x7f070003;
        public static final int relativeLayout2 = 0x7f070004;
        public static final int ImageView01 = 0x7f070001;
        public static final int label = 0x7f070008;
        public static final int TextView02 = 0x7f070009;
        public static final int label1 = 0x7f07000A;
        public static final int label2 = 0x7f07000B;
        public static final int linearLayout2 = 0x7f07000D;
        public static final int button1 = 0x7f07000F;
        public static final int checkBox1 = 0x7f070010;
        public static final int ImageView02 = 0x7f070011;
        public static final int textView2 = 0x7f07000E;
        public static final int TextView03 = 0x7f07000C;
        public static final int linearLayout3 = 0x7f070012;
        public static final int textView3 = 0x7f070013;
        public static final int editText5 = 0x7f070014;
        public static final int editText1 = 0x7f070015;
        public static final int webView1 = 0x7f070016;
        public static final int menu_shoppingmalls = 0x7f070017;
        public static final int menu_searchproduct = 0x7f070018;
        public static final int menu_refreshdata = 0x7f070019;
        public static final int menu_gomobile = 0x7f07001A;
    }

    public static final class menu {
        public static final int menu = 0x7f060000;
    }

    public static final class raw {
        public static final int beep = 0x7f040000;
        public static final int flashlight_turn_off_icon = 0x7f040001;
        public static final int flashlight_turn_on_icon = 0x7f040002;
        public static final int ic_btn_search = 0x7f040003;
        public static final int poweredby2x = 0x7f040004;
        public static final int production_license_key_free_apps = 0x7f040005;
    }
}
