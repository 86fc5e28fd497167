package com.brisarel.androidbatteryinfo;

public final class R {

    public static final class color {
        public static int app_launcher_background = 2131034141;
        public static int black = 2131034146;
        public static int purple_200 = 2131034189;
        public static int purple_500 = 2131034190;
        public static int purple_700 = 2131034191;
        public static int teal_200 = 2131034204;
        public static int teal_700 = 2131034205;
        public static int white = 2131034210;

        private color() {
        }
    }

    public static final class drawable {
        public static int analysis_24dp = 2131165264;
        public static int app_launcher_foreground = 2131165265;
        public static int battery_charging_200dp = 2131165266;
        public static int benchmark_24dp = 2131165267;
        public static int browsing_24dp = 2131165268;
        public static int calling_24dp = 2131165277;
        public static int capacity_24dp = 2131165278;
        public static int charging_24dp = 2131165279;
        public static int charging_type_24dp = 2131165280;
        public static int checkmark_24dp = 2131165281;
        public static int current_24dp = 2131165284;
        public static int dark_mode_24dp = 2131165285;
        public static int discharging_24dp = 2131165286;
        public static int gaming_24dp = 2131165287;
        public static int health_24dp = 2131165288;
        public static int history_24dp = 2131165289;
        public static int ic_launcher_background = 2131165296;
        public static int ic_launcher_foreground = 2131165297;
        public static int light_mode_24dp = 2131165299;
        public static int music_streaming_24dp = 2131165300;
        public static int overview_24dp = 2131165314;
        public static int temperature_24dp = 2131165315;
        public static int time_24dp = 2131165317;
        public static int tips_24dp = 2131165318;
        public static int type_24dp = 2131165321;
        public static int usage_24dp = 2131165322;
        public static int video_streaming_24dp = 2131165323;
        public static int voltage_24dp = 2131165324;

        private drawable() {
        }
    }

    public static final class font {
        public static int poppins_bold = 2131230720;
        public static int roboto_light = 2131230721;

        private font() {
        }
    }

    public static final class mipmap {
        public static int app_launcher = 2131558400;
        public static int app_launcher_foreground = 2131558401;
        public static int app_launcher_round = 2131558402;
        public static int ic_launcher = 2131558403;
        public static int ic_launcher_round = 2131558404;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AndroidBatteryInfo = 2131689728;
        public static int Theme_AndroidBatteryInfo_SplashScreen = 2131689729;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;

        private xml() {
        }
    }

    private R() {
    }
}
