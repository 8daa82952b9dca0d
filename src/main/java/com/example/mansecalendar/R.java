package com.example.mansecalendar;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int white = 0x7f0503b1;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f070092;
        public static int ic_launcher_foreground = 0x7f070093;
    }

    public static final class id {
        private id() {}
        public static int btnCalculate = 0x7f080069;
        public static int btnCalendar = 0x7f08006a;
        public static int btnDbLoadTop = 0x7f08006b;
        public static int btnDbSave = 0x7f08006c;
        public static int btnKey0 = 0x7f08006d;
        public static int btnKey1 = 0x7f08006e;
        public static int btnKey2 = 0x7f08006f;
        public static int btnKey3 = 0x7f080070;
        public static int btnKey4 = 0x7f080071;
        public static int btnKey5 = 0x7f080072;
        public static int btnKey6 = 0x7f080073;
        public static int btnKey7 = 0x7f080074;
        public static int btnKey8 = 0x7f080075;
        public static int btnKey9 = 0x7f080076;
        public static int btnKeyBackspace = 0x7f080077;
        public static int btnKeyDone = 0x7f080078;
        public static int btnLoad = 0x7f080079;
        public static int btnLoadAll = 0x7f08007a;
        public static int btnLogin = 0x7f08007b;
        public static int btnNextMonth = 0x7f08007c;
        public static int btnPrevMonth = 0x7f08007d;
        public static int btnSajuPulee = 0x7f08007e;
        public static int btnSave = 0x7f08007f;
        public static int btnUnse = 0x7f080080;
        public static int cbFemale = 0x7f080086;
        public static int cbLeap = 0x7f080087;
        public static int cbSolar = 0x7f080088;
        public static int etDay = 0x7f0800d7;
        public static int etHour = 0x7f0800d8;
        public static int etLoginId = 0x7f0800d9;
        public static int etLoginPassword = 0x7f0800da;
        public static int etMinute = 0x7f0800db;
        public static int etMonth = 0x7f0800dc;
        public static int etName = 0x7f0800dd;
        public static int etYear = 0x7f0800de;
        public static int gridCalendar = 0x7f0800f8;
        public static int llDayHanja = 0x7f08011f;
        public static int llDayTopCol = 0x7f080120;
        public static int llHourHanja = 0x7f080121;
        public static int llHourTopCol = 0x7f080122;
        public static int llKeypad = 0x7f080123;
        public static int llMonthHanja = 0x7f080124;
        public static int llMonthTopCol = 0x7f080125;
        public static int llResultList = 0x7f080126;
        public static int llUnseRows = 0x7f080127;
        public static int llYearHanja = 0x7f080128;
        public static int llYearTopCol = 0x7f080129;
        public static int tvCalTitle = 0x7f080220;
        public static int tvDaewoonSal = 0x7f080221;
        public static int tvDayGanOheang = 0x7f080222;
        public static int tvDayGongmang = 0x7f080223;
        public static int tvDayHanjaGan = 0x7f080224;
        public static int tvDayHanjaJi = 0x7f080225;
        public static int tvDayJiOheang = 0x7f080226;
        public static int tvDaySinsal = 0x7f080227;
        public static int tvDaySipsinGan = 0x7f080228;
        public static int tvDaySipsinJi = 0x7f080229;
        public static int tvDayUnseong = 0x7f08022a;
        public static int tvError = 0x7f08022b;
        public static int tvGuide = 0x7f08022c;
        public static int tvHourGanOheang = 0x7f08022d;
        public static int tvHourGongmang = 0x7f08022e;
        public static int tvHourHanjaGan = 0x7f08022f;
        public static int tvHourHanjaJi = 0x7f080230;
        public static int tvHourJiOheang = 0x7f080231;
        public static int tvHourSinsal = 0x7f080232;
        public static int tvHourSipsinGan = 0x7f080233;
        public static int tvHourSipsinJi = 0x7f080234;
        public static int tvHourUnseong = 0x7f080235;
        public static int tvIljoo = 0x7f080236;
        public static int tvInputDate = 0x7f080237;
        public static int tvInputInfo = 0x7f080238;
        public static int tvJeolgi = 0x7f080239;
        public static int tvMonthGanOheang = 0x7f08023a;
        public static int tvMonthGongmang = 0x7f08023b;
        public static int tvMonthHanjaGan = 0x7f08023c;
        public static int tvMonthHanjaJi = 0x7f08023d;
        public static int tvMonthJiOheang = 0x7f08023e;
        public static int tvMonthSinsal = 0x7f08023f;
        public static int tvMonthSipsinGan = 0x7f080240;
        public static int tvMonthSipsinJi = 0x7f080241;
        public static int tvMonthUnseong = 0x7f080242;
        public static int tvSajuTitle = 0x7f080243;
        public static int tvSewoonSal = 0x7f080244;
        public static int tvSijoo = 0x7f080245;
        public static int tvSolar = 0x7f080246;
        public static int tvUnseTitle = 0x7f080247;
        public static int tvWoljoo = 0x7f080248;
        public static int tvYearGanOheang = 0x7f080249;
        public static int tvYearGongmang = 0x7f08024a;
        public static int tvYearHanjaGan = 0x7f08024b;
        public static int tvYearHanjaJi = 0x7f08024c;
        public static int tvYearJiOheang = 0x7f08024d;
        public static int tvYearSinsal = 0x7f08024e;
        public static int tvYearSipsinGan = 0x7f08024f;
        public static int tvYearSipsinJi = 0x7f080250;
        public static int tvYearUnseong = 0x7f080251;
        public static int tvYeonWol = 0x7f080252;
        public static int tvYeonjoo = 0x7f080253;
    }

    public static final class layout {
        private layout() {}
        public static int activity_calendar = 0x7f0b001c;
        public static int activity_db_load = 0x7f0b001d;
        public static int activity_db_save = 0x7f0b001e;
        public static int activity_login = 0x7f0b001f;
        public static int activity_main = 0x7f0b0020;
        public static int activity_result = 0x7f0b0021;
        public static int activity_saju_pulee = 0x7f0b0022;
        public static int activity_unse = 0x7f0b0023;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }

    public static final class raw {
        private raw() {}
        public static int server_cert = 0x7f0f0000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f10001c;
        public static int server_url = 0x7f10001d;
    }

    public static final class style {
        private style() {}
        public static int Base_Theme_ManseCanlendar = 0x7f110058;
        public static int Theme_ManseCalendar = 0x7f11026c;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int network_security_config = 0x7f130006;
    }
}
