package com.misano.yaoyaoyi;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int btn_1 = 2131165272;
        public static final int btn_11 = 2131165273;
        public static final int btn_111 = 2131165274;
        public static final int btn_2 = 2131165275;
        public static final int btn_21 = 2131165276;
        public static final int btn_211 = 2131165277;
        public static final int btn_3 = 2131165278;
        public static final int btn_31 = 2131165279;
        public static final int btn_311 = 2131165280;
        public static final int btn_4 = 2131165281;
        public static final int btn_41 = 2131165282;
        public static final int btn_411 = 2131165283;
        public static final int btn_5 = 2131165284;
        public static final int btn_51 = 2131165285;
        public static final int btn_511 = 2131165286;
        public static final int btn_6 = 2131165287;
        public static final int btn_61 = 2131165288;
        public static final int btn_611 = 2131165289;
        public static final int btn_7 = 2131165290;
        public static final int btn_71 = 2131165291;
        public static final int btn_711 = 2131165292;
        public static final int btn_back = 2131165293;
        public static final int btn_liebiao = 2131165298;
        public static final int btn_m1 = 2131165299;
        public static final int btn_m11 = 2131165300;
        public static final int btn_m2 = 2131165301;
        public static final int btn_m21 = 2131165302;
        public static final int btn_m3 = 2131165303;
        public static final int btn_m31 = 2131165304;
        public static final int btn_scandevice = 2131165309;
        public static final int btn_setting = 2131165310;
        public static final int ic_launcher_background = 2131165318;
        public static final int ic_launcher_foreground = 2131165319;
        public static final int seekbar_m = 2131165357;
        public static final int selector_next = 2131165358;
        public static final int selector_pause = 2131165359;
        public static final int selector_play = 2131165360;
        public static final int selector_previous = 2131165361;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int back = 2131492864;
        public static final int back3 = 2131492865;
        public static final int back_d = 2131492866;
        public static final int bf = 2131492867;
        public static final int bf1 = 2131492868;
        public static final int bofang = 2131492869;
        public static final int bofang2 = 2131492870;
        public static final int btn1_d = 2131492871;
        public static final int btn1_u = 2131492872;
        public static final int btn1_u1 = 2131492873;
        public static final int btn2_d = 2131492874;
        public static final int btn2_u = 2131492875;
        public static final int btn2_u1 = 2131492876;
        public static final int btn3_d = 2131492877;
        public static final int btn3_u = 2131492878;
        public static final int btn3_u1 = 2131492879;
        public static final int btn4_d = 2131492880;
        public static final int btn4_u = 2131492881;
        public static final int btn5_d = 2131492882;
        public static final int btn5_u = 2131492883;
        public static final int btn5_u1 = 2131492884;
        public static final int btn6_d = 2131492885;
        public static final int btn6_u = 2131492886;
        public static final int btn6_u1 = 2131492887;
        public static final int btn7_d = 2131492888;
        public static final int btn7_u = 2131492889;
        public static final int btn7_u1 = 2131492890;
        public static final int caidan = 2131492891;
        public static final int caidan_d = 2131492892;
        public static final int chazhao = 2131492893;
        public static final int chazhao2 = 2131492894;
        public static final int controlbg = 2131492895;
        public static final int dingshi = 2131492896;
        public static final int gouxuan = 2131492897;
        public static final int ic_launcher = 2131492898;
        public static final int ic_launcher_round = 2131492899;
        public static final int liebiao = 2131492900;
        public static final int liebiao2 = 2131492901;
        public static final int liebiaonew = 2131492902;
        public static final int logo = 2131492903;
        public static final int mainbg = 2131492904;
        public static final int mode1 = 2131492905;
        public static final int mode1d = 2131492906;
        public static final int mode2 = 2131492907;
        public static final int mode2d = 2131492908;
        public static final int mode3 = 2131492909;
        public static final int mode3d = 2131492910;
        public static final int music_bar = 2131492911;
        public static final int music_bar1 = 2131492912;
        public static final int music_order = 2131492913;
        public static final int music_random = 2131492914;
        public static final int music_single = 2131492915;
        public static final int offline = 2131492916;
        public static final int online = 2131492917;
        public static final int qrcode = 2131492918;
        public static final int shezhi = 2131492919;
        public static final int shezhi_d = 2131492920;
        public static final int timed = 2131492921;
        public static final int timeu = 2131492922;
        public static final int tingzhi = 2131492923;
        public static final int tingzhi2 = 2131492924;
        public static final int tz = 2131492925;
        public static final int tz1 = 2131492926;
        public static final int v_4d = 2131492927;
        public static final int vol1 = 2131492928;
        public static final int vol10 = 2131492929;
        public static final int vol1_1 = 2131492930;
        public static final int vol1_10 = 2131492931;
        public static final int vol1_2 = 2131492932;
        public static final int vol1_3 = 2131492933;
        public static final int vol1_4 = 2131492934;
        public static final int vol1_5 = 2131492935;
        public static final int vol1_6 = 2131492936;
        public static final int vol1_7 = 2131492937;
        public static final int vol1_8 = 2131492938;
        public static final int vol1_9 = 2131492939;
        public static final int vol2 = 2131492940;
        public static final int vol3 = 2131492941;
        public static final int vol4 = 2131492942;
        public static final int vol5 = 2131492943;
        public static final int vol6 = 2131492944;
        public static final int vol7 = 2131492945;
        public static final int vol8 = 2131492946;
        public static final int vol9 = 2131492947;
        public static final int volume1 = 2131492948;
        public static final int volume2 = 2131492949;
        public static final int welcome = 2131492950;
        public static final int yb1 = 2131492951;
        public static final int yingyuebg = 2131492952;
        public static final int yinpin = 2131492953;
        public static final int you = 2131492954;
        public static final int you2 = 2131492955;
        public static final int yuan0 = 2131492956;
        public static final int yuan1 = 2131492957;
        public static final int yuan2 = 2131492958;
        public static final int yuan3 = 2131492959;
        public static final int yuan4 = 2131492960;
        public static final int yuan5 = 2131492961;
        public static final int yuan6 = 2131492962;
        public static final int yuan7 = 2131492963;
        public static final int yuan8 = 2131492964;
        public static final int yuanbg1 = 2131492965;
        public static final int yuanbg11 = 2131492966;
        public static final int yuanbg2 = 2131492967;
        public static final int yuanbg21 = 2131492968;
        public static final int zb1 = 2131492969;
        public static final int zhankai = 2131492970;
        public static final int zuo = 2131492971;
        public static final int zuo2 = 2131492972;

        private mipmap() {
        }
    }

    public static final class color {
        public static final int bg_blue = 2131034145;
        public static final int black = 2131034146;
        public static final int black_333 = 2131034147;
        public static final int black_overlay = 2131034148;
        public static final int blue_0060e9 = 2131034149;
        public static final int blue_2165 = 2131034150;
        public static final int blue_2165ff = 2131034151;
        public static final int blue_9cc4fe = 2131034152;
        public static final int circle_green = 2131034166;
        public static final int circle_origin = 2131034167;
        public static final int colorAccent = 2131034168;
        public static final int colorPrimary = 2131034169;
        public static final int colorPrimaryDark = 2131034170;
        public static final int device_offline_color = 2131034209;
        public static final int device_online_color = 2131034210;
        public static final int grey_6666 = 2131034219;
        public static final int grey_666666 = 2131034220;
        public static final int grey_9999 = 2131034221;
        public static final int grey_cccccc = 2131034222;
        public static final int grey_f4f4f4 = 2131034223;
        public static final int grey_line_e4e4 = 2131034224;
        public static final int grey_tran_10 = 2131034225;
        public static final int main_bg_color = 2131034228;
        public static final int main_item_bg_color = 2131034229;
        public static final int main_weather_green1 = 2131034230;
        public static final int pop_greybg = 2131034318;
        public static final int purple_200 = 2131034327;
        public static final int purple_500 = 2131034328;
        public static final int purple_700 = 2131034329;
        public static final int red_f15b6c = 2131034331;
        public static final int teal_200 = 2131034344;
        public static final int teal_700 = 2131034345;
        public static final int tran = 2131034350;
        public static final int transparent = 2131034351;
        public static final int white = 2131034352;

        private color() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131820544;
        public static final int data_extraction_rules = 2131820545;

        private xml() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131689480;
        public static final int AppTheme_Full = 2131689481;
        public static final int AppTheme_StartingWindowTheme = 2131689482;
        public static final int Theme_Yaoyaoyi = 2131689941;
        public static final int popupDialog3 = 2131690197;

        private style() {
        }
    }

    public static final class string {
        public static final int Telephone = 2131623936;
        public static final int aboutus = 2131623964;
        public static final int app_name = 2131623965;
        public static final int cancel = 2131623969;
        public static final int connectdevnum = 2131623975;
        public static final int connected = 2131623976;
        public static final int connentdevice = 2131623977;
        public static final int deletedev = 2131623978;
        public static final int deletedevice = 2131623979;
        public static final int disconnentdevice = 2131623980;
        public static final int downloadapp = 2131623981;
        public static final int gosetup = 2131623986;
        public static final int language = 2131623990;
        public static final int lluetoothpermissiondenied = 2131623991;
        public static final int localsongs = 2131623992;
        public static final int locationpermissions = 2131623993;
        public static final int locationpermissionsgps = 2131623994;
        public static final int notbofang = 2131624050;
        public static final int notconnected = 2131624051;
        public static final int reconnectDev = 2131624057;
        public static final int recordingpermissions = 2131624058;
        public static final int scandev = 2131624059;
        public static final int scandeving = 2131624060;
        public static final int scandevsu = 2131624061;
        public static final int scanstop = 2131624062;
        public static final int setmanuallygrantpermissions = 2131624064;
        public static final int setting = 2131624065;
        public static final int storagepermissions = 2131624067;
        public static final int switched1 = 2131624068;
        public static final int switched2 = 2131624069;
        public static final int switched3 = 2131624070;
        public static final int switched4 = 2131624071;

        private string() {
        }
    }

    public static final class id {
        public static final int back = 2131230801;
        public static final int btn_1 = 2131230809;
        public static final int btn_2 = 2131230810;
        public static final int btn_3 = 2131230811;
        public static final int btn_4 = 2131230812;
        public static final int btn_5 = 2131230813;
        public static final int btn_6 = 2131230814;
        public static final int btn_7 = 2131230815;
        public static final int btn_back = 2131230816;
        public static final int btn_list = 2131230817;
        public static final int btn_mode = 2131230818;
        public static final int btn_mode1 = 2131230819;
        public static final int btn_mode2 = 2131230820;
        public static final int btn_mode3 = 2131230821;
        public static final int btn_next = 2131230822;
        public static final int btn_playorpause = 2131230823;
        public static final int btn_previous = 2131230824;
        public static final int btn_setting = 2131230825;
        public static final int btn_volume1 = 2131230826;
        public static final int btn_volume2 = 2131230827;
        public static final int buttonSearch = 2131230829;
        public static final int duration = 2131230888;
        public static final int imageView1 = 2131230932;
        public static final int imageView15 = 2131230933;
        public static final int imageView2 = 2131230934;
        public static final int imageView30 = 2131230935;
        public static final int imageView8 = 2131230936;
        public static final int imageViewDevS = 2131230937;
        public static final int imageViewEn = 2131230938;
        public static final int imageViewTime = 2131230939;
        public static final int imageViewVVol1 = 2131230940;
        public static final int imageViewVVol10 = 2131230941;
        public static final int imageViewVVol2 = 2131230942;
        public static final int imageViewVVol3 = 2131230943;
        public static final int imageViewVVol4 = 2131230944;
        public static final int imageViewVVol5 = 2131230945;
        public static final int imageViewVVol6 = 2131230946;
        public static final int imageViewVVol7 = 2131230947;
        public static final int imageViewVVol8 = 2131230948;
        public static final int imageViewVVol9 = 2131230949;
        public static final int imageViewZh = 2131230950;
        public static final int imageview = 2131230951;
        public static final int iv_yinyue_pan = 2131230957;
        public static final int linearLayoutCenter = 2131230967;
        public static final int listViewDevice = 2131230969;
        public static final int listview = 2131230971;
        public static final int ll_yinyuebottom = 2131230972;
        public static final int mVersionTV = 2131230973;
        public static final int musicSB = 2131231028;
        public static final int name = 2131231029;
        public static final int progress = 2131231060;
        public static final int progressBar1 = 2131231061;
        public static final int relativeLayout1 = 2131231067;
        public static final int relativeLayoutAbout = 2131231068;
        public static final int relativeLayoutLanguage = 2131231069;
        public static final int relativeLayoutLanguageEn = 2131231070;
        public static final int relativeLayoutLanguageZh = 2131231071;
        public static final int relativeLayoutSeekBar = 2131231072;
        public static final int relativeLayoutSeekBar2 = 2131231073;
        public static final int relativeLayoutTime = 2131231074;
        public static final int relativeLayoutTime15 = 2131231075;
        public static final int relativeLayoutTime30 = 2131231076;
        public static final int relativeLayoutTime8 = 2131231077;
        public static final int relativeLayoutbottom = 2131231078;
        public static final int relativeLayoutbottom1 = 2131231079;
        public static final int relativeLayoutcenter = 2131231080;
        public static final int relativeLayoutcenter1 = 2131231081;
        public static final int relativeLayoutcenterybg = 2131231082;
        public static final int relativeLayouttop = 2131231083;
        public static final int relativeLayoutyinpin = 2131231084;
        public static final int textView1 = 2131231172;
        public static final int textViewAbout = 2131231173;
        public static final int textViewConnected = 2131231174;
        public static final int textViewLanguage = 2131231175;
        public static final int textViewtitle = 2131231176;
        public static final int textViewtitle2 = 2131231177;
        public static final int title = 2131231188;
        public static final int tv_select_music = 2131231203;
        public static final int tv_time15 = 2131231204;
        public static final int tv_time30 = 2131231205;
        public static final int tv_time8 = 2131231206;
        public static final int tv_yinyuetitle = 2131231207;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_about = 2131427356;
        public static final int activity_language = 2131427357;
        public static final int activity_main = 2131427358;
        public static final int activity_musiccontrol = 2131427359;
        public static final int activity_searchdevice = 2131427360;
        public static final int activity_settings = 2131427361;
        public static final int activity_welcome = 2131427362;
        public static final int dialog_music = 2131427379;
        public static final int item_ble_device = 2131427380;
        public static final int item_music = 2131427381;

        private layout() {
        }
    }
}
