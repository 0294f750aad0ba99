package com.tortetec.LuckyCam;

public final class R {
    private R() {}

    public static final class anim {
        public static final int pop_add_hide=0x7f010020;
        public static final int pop_add_show=0x7f010021;

        private anim() {}
    }
    public static final class attr {
        public static final int hori_listview_dividerWidth=0x7f03014f;
        public static final int progress_reached_bar_height=0x7f030211;
        public static final int progress_reached_color=0x7f030212;
        public static final int progress_text_color=0x7f030213;
        public static final int progress_text_offset=0x7f030214;
        public static final int progress_text_size=0x7f030215;
        public static final int progress_text_visibility=0x7f030216;
        public static final int progress_unreached_bar_height=0x7f030217;
        public static final int progress_unreached_color=0x7f030218;
        public static final int uvv_autoRotation=0x7f0302c3;
        public static final int uvv_fitXY=0x7f0302c4;
        public static final int uvv_scalable=0x7f0302c5;

        private attr() {}
    }
    public static final class color {
        public static final int app_main=0x7f05001d;
        public static final int background_map=0x7f050020;
        public static final int hint_color=0x7f05006d;
        public static final int line_button=0x7f05006e;
        public static final int uvv_black=0x7f0500d7;
        public static final int uvv_gray=0x7f0500d8;
        public static final int white=0x7f0500d9;

        private color() {}
    }
    public static final class dimen {
        public static final int activity_vertical_margin=0x7f060052;
        public static final int un_local_bottom=0x7f06014e;
        public static final int x5=0x7f06014f;
        public static final int x50=0x7f060150;

        private dimen() {}
    }
    public static final class drawable {
        public static final int btn_bg_round_click=0x7f070057;
        public static final int btn_blue_sharp1=0x7f070058;
        public static final int btn_file_selector=0x7f07005d;
        public static final int btn_photo_selector=0x7f07005e;
        public static final int btn_reactor_selector=0x7f070063;
        public static final int car_alarms=0x7f070064;
        public static final int checked=0x7f070065;
        public static final int choose=0x7f070066;
        public static final int choose_delete=0x7f070067;
        public static final int end_cn=0x7f070081;
        public static final int end_en=0x7f070082;
        public static final int file_color_checked=0x7f070083;
        public static final int ic_pause=0x7f07009b;
        public static final int ic_pause_normal_w=0x7f07009c;
        public static final int ic_pause_pressed_w=0x7f07009d;
        public static final int ic_play=0x7f07009e;
        public static final int ic_play_normal_w=0x7f07009f;
        public static final int ic_play_pressed_w=0x7f0700a0;
        public static final int origin_cn=0x7f0700bb;
        public static final int origin_en=0x7f0700bc;
        public static final int placeholder=0x7f0700c2;
        public static final int selector_choose=0x7f0700c3;

        private drawable() {}
    }
    public static final class id {
        public static final int LinearLayout2=0x7f080005;
        public static final int RelativeLayout1=0x7f080007;
        public static final int back_photo=0x7f08004a;
        public static final int button1=0x7f08004f;
        public static final int button2=0x7f080050;
        public static final int button_capture2=0x7f080052;
        public static final int button_capture2_land=0x7f080053;
        public static final int button_movie=0x7f080054;
        public static final int button_photo=0x7f080055;
        public static final int button_record=0x7f080056;
        public static final int button_record_land=0x7f080057;
        public static final int button_system_reset=0x7f080058;
        public static final int cancel_button=0x7f08005a;
        public static final int change_phone=0x7f08005f;
        public static final int change_wifi=0x7f080060;
        public static final int choose_all_delete=0x7f080065;
        public static final int code_type=0x7f08006a;
        public static final int content=0x7f08006e;
        public static final int custom_list=0x7f080073;
        public static final int custom_title=0x7f080074;
        public static final int delete_all=0x7f08007b;
        public static final int delete_photo=0x7f08007c;
        public static final int dialog_recycler=0x7f080083;
        public static final int dow_all=0x7f080087;
        public static final int dow_movie=0x7f080088;
        public static final int dow_photo=0x7f080089;
        public static final int down_cancel=0x7f08008a;
        public static final int down_current=0x7f08008b;
        public static final int down_name=0x7f08008c;
        public static final int down_progress=0x7f08008d;
        public static final int down_resume=0x7f08008e;
        public static final int down_start=0x7f08008f;
        public static final int download_menu=0x7f080090;
        public static final int download_photo=0x7f080091;
        public static final int drawerContent=0x7f080092;
        public static final int drawerContent2=0x7f080093;
        public static final int drawerLayout=0x7f080094;
        public static final int drawerLayout2=0x7f080095;
        public static final int file=0x7f0800a1;
        public static final int file_all=0x7f0800a2;
        public static final int file_local=0x7f0800a3;
        public static final int file_top=0x7f0800a4;
        public static final int flip_screen=0x7f0800ac;
        public static final int hint1=0x7f0800b8;
        public static final int hint2=0x7f0800b9;
        public static final int hint222=0x7f0800ba;
        public static final int hint2_help_q1_iv=0x7f0800bb;
        public static final int hint2_help_wifi_iv=0x7f0800bc;
        public static final int hint3=0x7f0800bd;
        public static final int hint3_help_nowifi_iv=0x7f0800be;
        public static final int hint3_help_wifi_iv=0x7f0800bf;
        public static final int hint99=0x7f0800c0;
        public static final int hint_title=0x7f0800c1;
        public static final int imageView1=0x7f0800ca;
        public static final int imageView_battery=0x7f0800cb;
        public static final int imageView_battery2=0x7f0800cc;
        public static final int image_onRecord=0x7f0800cd;
        public static final int image_onRecord_land=0x7f0800ce;
        public static final int invisible=0x7f0800d0;
        public static final int iv_all=0x7f0800d3;
        public static final int iv_app_icon=0x7f0800d4;
        public static final int iv_back=0x7f0800d5;
        public static final int iv_back2=0x7f0800d6;
        public static final int iv_back3=0x7f0800d7;
        public static final int iv_back_edit=0x7f0800d8;
        public static final int iv_back_normal=0x7f0800d9;
        public static final int iv_camera=0x7f0800da;
        public static final int iv_camera_down=0x7f0800db;
        public static final int iv_change_double=0x7f0800dc;
        public static final int iv_choose=0x7f0800dd;
        public static final int iv_copy=0x7f0800de;
        public static final int iv_delete=0x7f0800df;
        public static final int iv_dow=0x7f0800e0;
        public static final int iv_edit=0x7f0800e1;
        public static final int iv_faq_back=0x7f0800e2;
        public static final int iv_first=0x7f0800e3;
        public static final int iv_hint=0x7f0800e4;
        public static final int iv_lock=0x7f0800e5;
        public static final int iv_photo=0x7f0800e6;
        public static final int iv_recording_photo=0x7f0800e7;
        public static final int iv_red_point_setting=0x7f0800e8;
        public static final int iv_red_point_version=0x7f0800e9;
        public static final int iv_show=0x7f0800ea;
        public static final int iv_video=0x7f0800eb;
        public static final int layout_top=0x7f0800ee;
        public static final int layout_top2=0x7f0800ef;
        public static final int line_app=0x7f0800f4;
        public static final int line_camera=0x7f0800f5;
        public static final int ll_change_memory=0x7f0800f8;
        public static final int ll_container=0x7f0800f9;
        public static final int ll_format_memory_emmc=0x7f0800fa;
        public static final int ll_space_emmc=0x7f0800fb;
        public static final int loadingPanel=0x7f0800fc;
        public static final int main_rg_file=0x7f0800fd;
        public static final int main_rg_file_land=0x7f0800fe;
        public static final int main_rg_photo=0x7f0800ff;
        public static final int main_rg_photo_land=0x7f080100;
        public static final int main_rg_recoder=0x7f080101;
        public static final int main_rg_recoder_land=0x7f080102;
        public static final int main_rg_setting=0x7f080103;
        public static final int main_rg_setting_land=0x7f080104;
        public static final int map=0x7f080105;
        public static final int menu1=0x7f080108;
        public static final int menu2=0x7f080109;
        public static final int menu3=0x7f08010a;
        public static final int menu4=0x7f08010b;
        public static final int menu_scrollview=0x7f08010c;
        public static final int message=0x7f08010d;
        public static final int midel=0x7f080110;
        public static final int movie_delete=0x7f080118;
        public static final int movie_dow=0x7f080119;
        public static final int movie_share=0x7f08011a;
        public static final int movie_time=0x7f08011b;
        public static final int negativeButton=0x7f080133;
        public static final int open_song=0x7f080140;
        public static final int pb_load=0x7f080148;
        public static final int phone=0x7f08014e;
        public static final int photo_name=0x7f08014f;
        public static final int positiveButton=0x7f080152;
        public static final int progress=0x7f080154;
        public static final int progress_percent=0x7f080157;
        public static final int relativeLayout_private=0x7f080159;
        public static final int relativeLayout_user=0x7f08015a;
        public static final int reslution=0x7f08015c;
        public static final int rg_file2=0x7f08015d;
        public static final int rg_photo2=0x7f08015e;
        public static final int rg_recoder2=0x7f08015f;
        public static final int rg_setting2=0x7f080160;
        public static final int rl=0x7f080164;
        public static final int rl2=0x7f080165;
        public static final int rl_app_version=0x7f080166;
        public static final int rl_change_emmc=0x7f080167;
        public static final int rl_file_copy_root=0x7f080168;
        public static final int rl_file_edit_copy=0x7f080169;
        public static final int rl_file_edit_normal=0x7f08016a;
        public static final int rl_file_root=0x7f08016b;
        public static final int rl_land=0x7f08016c;
        public static final int rl_memory_tf=0x7f08016d;
        public static final int sdcard=0x7f080179;
        public static final int set1=0x7f080186;
        public static final int set100=0x7f080187;
        public static final int set101=0x7f080188;
        public static final int set102=0x7f080189;
        public static final int set103=0x7f08018a;
        public static final int set104=0x7f08018b;
        public static final int set105=0x7f08018c;
        public static final int set106=0x7f08018d;
        public static final int set107=0x7f08018e;
        public static final int set2=0x7f08018f;
        public static final int set2004=0x7f080190;
        public static final int set2006=0x7f080191;
        public static final int set2007=0x7f080192;
        public static final int set2008=0x7f080193;
        public static final int set2011=0x7f080194;
        public static final int set28=0x7f080195;
        public static final int set3=0x7f080196;
        public static final int set3007=0x7f080197;
        public static final int set3101=0x7f080198;
        public static final int set4=0x7f080199;
        public static final int set5=0x7f08019a;
        public static final int set6=0x7f08019b;
        public static final int set99=0x7f08019c;
        public static final int set9952=0x7f08019d;
        public static final int set9955=0x7f08019e;
        public static final int set9963=0x7f08019f;
        public static final int set9967=0x7f0801a0;
        public static final int set9968=0x7f0801a1;
        public static final int set9973=0x7f0801a2;
        public static final int set9984=0x7f0801a3;
        public static final int set_app=0x7f0801a4;
        public static final int set_camera=0x7f0801a5;
        public static final int set_help=0x7f0801a6;
        public static final int set_local=0x7f0801a7;
        public static final int share_photo=0x7f0801a8;
        public static final int show_APP_version=0x7f0801ad;
        public static final int show_FW_version=0x7f0801ae;
        public static final int show_camera=0x7f0801af;
        public static final int show_choose=0x7f0801b0;
        public static final int show_common=0x7f0801b1;
        public static final int show_delete_all=0x7f0801b2;
        public static final int show_map=0x7f0801b3;
        public static final int show_movie=0x7f0801b4;
        public static final int show_photo=0x7f0801b5;
        public static final int show_tvOut=0x7f0801b6;
        public static final int show_version1=0x7f0801b7;
        public static final int show_version2=0x7f0801b8;
        public static final int show_version3=0x7f0801b9;
        public static final int show_wifi=0x7f0801ba;
        public static final int size=0x7f0801bb;
        public static final int startup_sound=0x7f0801cd;
        public static final int tab_content=0x7f0801d3;
        public static final int test=0x7f0801e2;
        public static final int text=0x7f0801e5;
        public static final int textView_IC=0x7f0801eb;
        public static final int textView_adv_setting_TVformat=0x7f0801ec;
        public static final int textView_camera_info_SSID=0x7f0801ed;
        public static final int textView_camera_info_pwd=0x7f0801ee;
        public static final int textView_camera_language=0x7f0801ef;
        public static final int textView_camera_time=0x7f0801f0;
        public static final int textView_card_format=0x7f0801f1;
        public static final int textView_card_info_space=0x7f0801f2;
        public static final int textView_card_info_space_emmc=0x7f0801f3;
        public static final int textView_common=0x7f0801f4;
        public static final int textView_common_iso=0x7f0801f5;
        public static final int textView_common_ruidu=0x7f0801f6;
        public static final int textView_common_setweb=0x7f0801f7;
        public static final int textView_date=0x7f0801f8;
        public static final int textView_double=0x7f0801f9;
        public static final int textView_g_sensor=0x7f0801fa;
        public static final int textView_motion=0x7f0801fb;
        public static final int textView_park=0x7f0801fc;
        public static final int textView_park_fps=0x7f0801fd;
        public static final int textView_park_time=0x7f0801fe;
        public static final int textView_photo_color=0x7f0801ff;
        public static final int textView_photo_info=0x7f080200;
        public static final int textView_photo_info_baoguang=0x7f080201;
        public static final int textView_photo_info_photoSize=0x7f080202;
        public static final int textView_photo_onTime_captrue=0x7f080203;
        public static final int textView_photo_quality=0x7f080204;
        public static final int textView_photo_shot=0x7f080205;
        public static final int textView_power=0x7f080206;
        public static final int textView_record_info=0x7f080207;
        public static final int textView_record_info_cyclicRecord=0x7f080208;
        public static final int textView_record_info_recSize=0x7f080209;
        public static final int textView_sing=0x7f08020a;
        public static final int textView_sound=0x7f08020b;
        public static final int textView_system=0x7f08020c;
        public static final int textView_system_APP_version=0x7f08020d;
        public static final int textView_system_FW_version=0x7f08020e;
        public static final int textView_top_max_record_time=0x7f08020f;
        public static final int textView_top_max_record_time2=0x7f080210;
        public static final int textView_top_resolution=0x7f080211;
        public static final int textView_top_resolution2=0x7f080212;
        public static final int textView_wdr=0x7f080213;
        public static final int textView_wifi_set=0x7f080214;
        public static final int textView_work_space=0x7f080215;
        public static final int textView_work_space_emmc=0x7f080216;
        public static final int thumbImage=0x7f08021d;
        public static final int tii=0x7f08021e;
        public static final int timer=0x7f080220;
        public static final int timer_land=0x7f080221;
        public static final int title=0x7f080222;
        public static final int title1=0x7f080223;
        public static final int title2=0x7f080224;
        public static final int title3=0x7f080225;
        public static final int toast_layout_root=0x7f080228;
        public static final int touch=0x7f08022b;
        public static final int tv=0x7f080232;
        public static final int tv_copy_notice=0x7f080233;
        public static final int tv_copy_title=0x7f080234;
        public static final int tv_delete_all=0x7f080235;
        public static final int tv_first=0x7f080236;
        public static final int tv_format_memory_emmc=0x7f080237;
        public static final int tv_hint=0x7f080238;
        public static final int tv_load_dialog=0x7f080239;
        public static final int tv_local_file=0x7f08023a;
        public static final int tv_memory=0x7f08023b;
        public static final int tv_memory_emmc=0x7f08023c;
        public static final int tv_memory_tf=0x7f08023d;
        public static final int tv_play_location=0x7f08023e;
        public static final int tv_replay=0x7f08023f;
        public static final int tv_set_app=0x7f080240;
        public static final int tv_set_camera=0x7f080241;
        public static final int tv_set_file=0x7f080242;
        public static final int tv_super_player_complete=0x7f080243;
        public static final int tv_third=0x7f080244;
        public static final int tv_two=0x7f080245;
        public static final int type_time=0x7f080246;
        public static final int videoview_container=0x7f080260;
        public static final int view_x_player=0x7f080267;
        public static final int visible=0x7f080269;
        public static final int wifi=0x7f08026c;
        public static final int wifi_icon=0x7f08026d;
        public static final int wifi_text=0x7f08026e;
        public static final int wv_faq=0x7f080272;

        private id() {}
    }
    public static final class layout {
        public static final int activity_app_help=0x7f0b001c;
        public static final int activity_connetcion=0x7f0b001d;
        public static final int activity_file_edit_copy=0x7f0b001e;
        public static final int activity_file_edit_normal=0x7f0b001f;
        public static final int activity_file_local=0x7f0b0020;
        public static final int activity_gallery=0x7f0b0021;
        public static final int activity_help_title=0x7f0b0022;
        public static final int activity_introduction=0x7f0b0023;
        public static final int activity_list=0x7f0b0024;
        public static final int activity_loading=0x7f0b0025;
        public static final int activity_main=0x7f0b0026;
        public static final int activity_photo=0x7f0b0027;
        public static final int activity_video=0x7f0b0028;
        public static final int adapter_item_download=0x7f0b0029;
        public static final int adapter_item_file=0x7f0b002a;
        public static final int adapter_item_menu=0x7f0b002b;
        public static final int dialog_copy_list=0x7f0b003c;
        public static final int dialog_list=0x7f0b003d;
        public static final int dialog_load=0x7f0b003e;
        public static final int dialog_normal_layout=0x7f0b003f;
        public static final int dialog_single_dow=0x7f0b0040;
        public static final int dialog_title=0x7f0b0041;
        public static final int fragment_photo=0x7f0b0042;
        public static final int pop_window_device=0x7f0b0072;
        public static final int toast_comment_item=0x7f0b0083;

        private layout() {}
    }
    public static final class mipmap {
        public static final int allfile=0x7f0c0000;
        public static final int app_icon=0x7f0c0001;
        public static final int app_icon_checked=0x7f0c0002;
        public static final int back=0x7f0c0003;
        public static final int battery_25=0x7f0c0004;
        public static final int battery_75=0x7f0c0005;
        public static final int battery_charging=0x7f0c0006;
        public static final int battery_half=0x7f0c0007;
        public static final int battery_zero=0x7f0c0008;
        public static final int camera_icon=0x7f0c0009;
        public static final int camera_icon_checked=0x7f0c000a;
        public static final int capture=0x7f0c000b;
        public static final int card=0x7f0c000c;
        public static final int change_double=0x7f0c000d;
        public static final int change_to_local=0x7f0c000e;
        public static final int change_to_phone=0x7f0c000f;
        public static final int choose=0x7f0c0010;
        public static final int close_song=0x7f0c0011;
        public static final int delete=0x7f0c0012;
        public static final int dow_photo=0x7f0c0013;
        public static final int down_icon=0x7f0c0014;
        public static final int dowonlod=0x7f0c0015;
        public static final int file_photo=0x7f0c0016;
        public static final int help_nowifi=0x7f0c0017;
        public static final int help_nowifi_en=0x7f0c0018;
        public static final int help_q1=0x7f0c0019;
        public static final int help_q1_en=0x7f0c001a;
        public static final int help_video=0x7f0c001b;
        public static final int help_video_en=0x7f0c001c;
        public static final int help_wifi=0x7f0c001d;
        public static final int help_wifi_en=0x7f0c001e;
        public static final int ic_copy=0x7f0c001f;
        public static final int icon_file=0x7f0c0020;
        public static final int icon_fileed=0x7f0c0021;
        public static final int icon_help=0x7f0c0022;
        public static final int icon_photo=0x7f0c0023;
        public static final int icon_photoed=0x7f0c0024;
        public static final int icon_reacoder=0x7f0c0025;
        public static final int icon_reacodered=0x7f0c0026;
        public static final int icon_setting=0x7f0c0027;
        public static final int lock=0x7f0c0028;
        public static final int logo=0x7f0c0029;
        public static final int luckycam_welcome=0x7f0c002a;
        public static final int note=0x7f0c002b;
        public static final int open_song=0x7f0c002c;
        public static final int phone=0x7f0c002d;
        public static final int photo_size=0x7f0c002e;
        public static final int record_start=0x7f0c002f;
        public static final int record_syop=0x7f0c0030;
        public static final int recording=0x7f0c0031;
        public static final int recording_photo=0x7f0c0032;
        public static final int share=0x7f0c0033;
        public static final int up_icon=0x7f0c0034;
        public static final int video=0x7f0c0035;
        public static final int video_size=0x7f0c0036;
        public static final int wifi0=0x7f0c0037;
        public static final int wifi2=0x7f0c0038;
        public static final int wifi3=0x7f0c0039;
        public static final int wifi_icon=0x7f0c003a;

        private mipmap() {}
    }
    public static final class raw {
        public static final int captrue=0x7f0e0000;
        public static final int lltop=0x7f0e0001;
        public static final int recording=0x7f0e0002;

        private raw() {}
    }
    public static final class string {
        public static final int about=0x7f0f001b;
        public static final int accept=0x7f0f001c;
        public static final int add_common_set=0x7f0f001d;
        public static final int add_copy_file=0x7f0f001e;
        public static final int add_delete_all=0x7f0f001f;
        public static final int add_delete_error=0x7f0f0020;
        public static final int add_delete_local=0x7f0f0021;
        public static final int add_delete_not=0x7f0f0022;
        public static final int add_double=0x7f0f0023;
        public static final int add_dow_file=0x7f0f0024;
        public static final int add_power=0x7f0f0025;
        public static final int add_set_autio=0x7f0f0026;
        public static final int add_set_better=0x7f0f0027;
        public static final int add_set_camera_language=0x7f0f0028;
        public static final int add_set_close=0x7f0f0029;
        public static final int add_set_cloudy=0x7f0f002a;
        public static final int add_set_color=0x7f0f002b;
        public static final int add_set_colorful=0x7f0f002c;
        public static final int add_set_date_time=0x7f0f002d;
        public static final int add_set_day_light=0x7f0f002e;
        public static final int add_set_day_night=0x7f0f002f;
        public static final int add_set_encomy=0x7f0f0030;
        public static final int add_set_fluo=0x7f0f0031;
        public static final int add_set_one_shot=0x7f0f0032;
        public static final int add_set_only_autio=0x7f0f0033;
        public static final int add_set_oprea=0x7f0f0034;
        public static final int add_set_photo_quality=0x7f0f0035;
        public static final int add_set_sepia=0x7f0f0036;
        public static final int add_set_sharpness=0x7f0f0037;
        public static final int add_set_shot=0x7f0f0038;
        public static final int add_set_soft=0x7f0f0039;
        public static final int add_set_stadarnd=0x7f0f003a;
        public static final int add_set_stong=0x7f0f003b;
        public static final int add_set_time_captrue=0x7f0f003c;
        public static final int add_set_tungsten=0x7f0f003d;
        public static final int add_set_white_balance=0x7f0f003e;
        public static final int app_help1=0x7f0f0040;
        public static final int app_help12=0x7f0f0041;
        public static final int app_help13=0x7f0f0042;
        public static final int app_help2=0x7f0f0043;
        public static final int app_help31=0x7f0f0044;
        public static final int app_help32=0x7f0f0045;
        public static final int app_help33=0x7f0f0046;
        public static final int app_help34=0x7f0f0047;
        public static final int app_name=0x7f0f0048;
        public static final int app_use=0x7f0f0049;
        public static final int app_use1=0x7f0f004a;
        public static final int app_use2=0x7f0f004b;
        public static final int app_use3=0x7f0f004c;
        public static final int bad_file=0x7f0f004e;
        public static final int before_big=0x7f0f004f;
        public static final int before_full=0x7f0f0050;
        public static final int before_small=0x7f0f0051;
        public static final int cancel=0x7f0f005a;
        public static final int cancel_dd=0x7f0f005b;
        public static final int cannot_share=0x7f0f005c;
        public static final int card_err=0x7f0f005d;
        public static final int choose_lock=0x7f0f0062;
        public static final int code_type=0x7f0f0064;
        public static final int confirm=0x7f0f0077;
        public static final int content1=0x7f0f0078;
        public static final int content2=0x7f0f0079;
        public static final int content3=0x7f0f007a;
        public static final int content4=0x7f0f007b;
        public static final int content5=0x7f0f007c;
        public static final int content6=0x7f0f007d;
        public static final int copy_error_full_sd=0x7f0f007e;
        public static final int copy_error_no_SD=0x7f0f007f;
        public static final int copy_error_no_file=0x7f0f0080;
        public static final int copy_error_write_fail=0x7f0f0081;
        public static final int delete_message=0x7f0f0082;
        public static final int delete_title=0x7f0f0083;
        public static final int dowload_interrupted=0x7f0f0084;
        public static final int dowload_message=0x7f0f0085;
        public static final int dowload_title=0x7f0f0086;
        public static final int download_failure=0x7f0f0087;
        public static final int download_menu=0x7f0f0088;
        public static final int downloding_download=0x7f0f0089;
        public static final int empty_file=0x7f0f008a;
        public static final int error_hint=0x7f0f008b;
        public static final int failPermission=0x7f0f0090;
        public static final int file_attr=0x7f0f0091;
        public static final int file_copy_list=0x7f0f0092;
        public static final int file_copy_notice=0x7f0f0093;
        public static final int file_downloading=0x7f0f0094;
        public static final int file_exit=0x7f0f0095;
        public static final int file_file_dow=0x7f0f0096;
        public static final int file_resolution_too_high=0x7f0f0097;
        public static final int file_title=0x7f0f0098;
        public static final int finish_download=0x7f0f0099;
        public static final int five_min=0x7f0f009a;
        public static final int flip_screen=0x7f0f009b;
        public static final int flip_screen_mirrorx=0x7f0f009c;
        public static final int flip_screen_mirrory=0x7f0f009d;
        public static final int flip_screen_none=0x7f0f009e;
        public static final int fps=0x7f0f009f;
        public static final int goToBaiduMap=0x7f0f00a0;
        public static final int goToGoogleMap=0x7f0f00a1;
        public static final int google_maps_key=0x7f0f00a2;
        public static final int grant_permission_storage_detail=0x7f0f00a3;
        public static final int hasPermission=0x7f0f00a4;
        public static final int high=0x7f0f00a6;
        public static final int hint_loading=0x7f0f00a7;
        public static final int hour=0x7f0f00a8;
        public static final int incar_big=0x7f0f00aa;
        public static final int introduce_back_app=0x7f0f00ab;
        public static final int introduce_choose_SSID=0x7f0f00ac;
        public static final int introduce_first=0x7f0f00ad;
        public static final int introduce_open_wifi=0x7f0f00ae;
        public static final int introduce_phone_wifi_set=0x7f0f00af;
        public static final int introduce_second=0x7f0f00b0;
        public static final int introduce_title=0x7f0f00b1;
        public static final int item_files=0x7f0f00b2;
        public static final int item_photo=0x7f0f00b3;
        public static final int item_set=0x7f0f00b4;
        public static final int item_video=0x7f0f00b5;
        public static final int large_file=0x7f0f00b6;
        public static final int last_full=0x7f0f00b7;
        public static final int list_delete_all=0x7f0f00b8;
        public static final int local_delete_all=0x7f0f00b9;
        public static final int local_file_title=0x7f0f00ba;
        public static final int local_share_photo=0x7f0f00bb;
        public static final int local_share_video=0x7f0f00bc;
        public static final int low=0x7f0f00bd;
        public static final int med=0x7f0f00be;
        public static final int memory_emmc=0x7f0f00bf;
        public static final int memory_tf_card=0x7f0f00c0;
        public static final int menu=0x7f0f00c1;
        public static final int menu_app=0x7f0f00c2;
        public static final int menu_camera=0x7f0f00c3;
        public static final int menu_format=0x7f0f00c4;
        public static final int menu_format_emmc=0x7f0f00c5;
        public static final int menu_format_sd=0x7f0f00c6;
        public static final int menu_reset=0x7f0f00c7;
        public static final int min=0x7f0f00c8;
        public static final int mode_change_fail=0x7f0f00c9;
        public static final int muti_dowload_excepyion=0x7f0f00ec;
        public static final int network_not_available=0x7f0f00ed;
        public static final int network_slow=0x7f0f00ee;
        public static final int noAllPermission=0x7f0f00ef;
        public static final int no_change=0x7f0f00f0;
        public static final int not_enough_space=0x7f0f00f1;
        public static final int one_min=0x7f0f00f2;
        public static final int only_before_big=0x7f0f00f3;
        public static final int qucik_opera=0x7f0f0100;
        public static final int re_play=0x7f0f0101;
        public static final int recommended=0x7f0f0102;
        public static final int refusePermission=0x7f0f0103;
        public static final int reject=0x7f0f0104;
        public static final int set_app_version=0x7f0f0106;
        public static final int set_baoguang=0x7f0f0107;
        public static final int set_card_format=0x7f0f0108;
        public static final int set_click_format=0x7f0f0109;
        public static final int set_click_format_emmc=0x7f0f010a;
        public static final int set_fw_version=0x7f0f010b;
        public static final int set_length=0x7f0f010c;
        public static final int set_lenth1=0x7f0f010d;
        public static final int set_leth2=0x7f0f010e;
        public static final int set_motion_detect=0x7f0f010f;
        public static final int set_new_pwd=0x7f0f0110;
        public static final int set_new_ssid=0x7f0f0111;
        public static final int set_null=0x7f0f0112;
        public static final int set_open=0x7f0f0113;
        public static final int set_par=0x7f0f0114;
        public static final int set_photo=0x7f0f0115;
        public static final int set_reset_system=0x7f0f0116;
        public static final int set_reslution=0x7f0f0117;
        public static final int set_sensor=0x7f0f0118;
        public static final int set_show_date=0x7f0f0119;
        public static final int set_sing_song=0x7f0f011a;
        public static final int set_sound_volume=0x7f0f011b;
        public static final int set_success=0x7f0f011c;
        public static final int set_system=0x7f0f011d;
        public static final int set_take_photo=0x7f0f011e;
        public static final int set_tv_out=0x7f0f011f;
        public static final int set_video=0x7f0f0120;
        public static final int set_video_recyle=0x7f0f0121;
        public static final int set_wifi=0x7f0f0122;
        public static final int set_wifi_name=0x7f0f0123;
        public static final int set_wifi_pwd=0x7f0f0124;
        public static final int set_work_space=0x7f0f0125;
        public static final int set_work_space_TF=0x7f0f0126;
        public static final int set_work_space_emmc=0x7f0f0127;
        public static final int setting_menu_item_title_contact=0x7f0f0128;
        public static final int setting_menu_item_title_icp=0x7f0f0129;
        public static final int shot=0x7f0f012a;
        public static final int sing_hint=0x7f0f012b;
        public static final int slow_battery=0x7f0f012c;
        public static final int slow_sdcard=0x7f0f012d;
        public static final int startup_sound=0x7f0f012e;
        public static final int startup_sound_off=0x7f0f012f;
        public static final int startup_sound_on=0x7f0f0130;
        public static final int ten_min=0x7f0f0132;
        public static final int th_min=0x7f0f0133;
        public static final int time=0x7f0f0134;
        public static final int timelapse_rate=0x7f0f0135;
        public static final int timelapse_time=0x7f0f0136;
        public static final int tips=0x7f0f0137;
        public static final int toast_card_full=0x7f0f013a;
        public static final int toast_cut_photo=0x7f0f013b;
        public static final int toast_download_success=0x7f0f013c;
        public static final int toast_emmc_full=0x7f0f013d;
        public static final int toast_exit_app=0x7f0f013e;
        public static final int toast_file_exit=0x7f0f013f;
        public static final int toast_introduce=0x7f0f0140;
        public static final int toast_no_sdcard=0x7f0f0141;
        public static final int toast_stop_record=0x7f0f0142;
        public static final int two_min=0x7f0f0143;
        public static final int update_dialog_latest_version=0x7f0f0144;
        public static final int update_dialog_titil=0x7f0f0145;
        public static final int wait_download=0x7f0f0146;
        public static final int wifi_change=0x7f0f0147;

        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f100007;
        public static final int AppTheme=0x7f100008;
        public static final int CustomProgressDialog=0x7f1000dd;
        public static final int Dialog=0x7f1000de;
        public static final int LoadingDialog=0x7f1000e0;
        public static final int Welcome=0x7f1001f8;
        public static final int pop_add=0x7f1002ac;

        private style() {}
    }
    public static final class styleable {
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_hori_listview_dividerWidth = 3;
        public static final int[] HorizontalListView = new int[] {
            0x010100e0,
            0x01010129,
            0x010103a5,
            R.attr.hori_listview_dividerWidth
        };
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#progress_reached_bar_height}
  attribute's value can be found in the {@link #HorizontalProgressBarWithNumber}
  array.
         * @attr name com.tortetec.LuckyCam:progress_reached_bar_height
         */
        public static final int HorizontalProgressBarWithNumber_progress_reached_bar_height = 0;
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#progress_reached_color}
  attribute's value can be found in the {@link #HorizontalProgressBarWithNumber}
  array.
         * @attr name com.tortetec.LuckyCam:progress_reached_color
         */
        public static final int HorizontalProgressBarWithNumber_progress_reached_color = 1;
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#progress_text_color}
  attribute's value can be found in the {@link #HorizontalProgressBarWithNumber}
  array.
         * @attr name com.tortetec.LuckyCam:progress_text_color
         */
        public static final int HorizontalProgressBarWithNumber_progress_text_color = 2;
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#progress_text_offset}
  attribute's value can be found in the {@link #HorizontalProgressBarWithNumber}
  array.
         * @attr name com.tortetec.LuckyCam:progress_text_offset
         */
        public static final int HorizontalProgressBarWithNumber_progress_text_offset = 3;
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#progress_text_size}
  attribute's value can be found in the {@link #HorizontalProgressBarWithNumber}
  array.
         * @attr name com.tortetec.LuckyCam:progress_text_size
         */
        public static final int HorizontalProgressBarWithNumber_progress_text_size = 4;
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#progress_text_visibility}
  attribute's value can be found in the {@link #HorizontalProgressBarWithNumber}
  array.
         * @attr name com.tortetec.LuckyCam:progress_text_visibility
         */
        public static final int HorizontalProgressBarWithNumber_progress_text_visibility = 5;
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#progress_unreached_bar_height}
  attribute's value can be found in the {@link #HorizontalProgressBarWithNumber}
  array.
         * @attr name com.tortetec.LuckyCam:progress_unreached_bar_height
         */
        public static final int HorizontalProgressBarWithNumber_progress_unreached_bar_height = 6;
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#progress_unreached_color}
  attribute's value can be found in the {@link #HorizontalProgressBarWithNumber}
  array.
         * @attr name com.tortetec.LuckyCam:progress_unreached_color
         */
        public static final int HorizontalProgressBarWithNumber_progress_unreached_color = 7;
        public static final int[] HorizontalProgressBarWithNumber = new int[] {
            R.attr.progress_reached_bar_height,
            R.attr.progress_reached_color,
            R.attr.progress_text_color,
            R.attr.progress_text_offset,
            R.attr.progress_text_size,
            R.attr.progress_text_visibility,
            R.attr.progress_unreached_bar_height,
            R.attr.progress_unreached_color
        };
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#uvv_scalable}
  attribute's value can be found in the {@link #UniversalMediaController}
  array.
         * @attr name com.tortetec.LuckyCam:uvv_scalable
         */
        public static final int UniversalMediaController_uvv_scalable = 0;
        public static final int[] UniversalMediaController = new int[] {
            R.attr.uvv_scalable
        };
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#uvv_autoRotation}
  attribute's value can be found in the {@link #UniversalVideoView}
  array.
         * @attr name com.tortetec.LuckyCam:uvv_autoRotation
         */
        public static final int UniversalVideoView_uvv_autoRotation = 0;
        /**
         * <p>This symbol is the offset where the {@link com.tortetec.LuckyCam.R.attr#uvv_fitXY}
  attribute's value can be found in the {@link #UniversalVideoView}
  array.
         * @attr name com.tortetec.LuckyCam:uvv_fitXY
         */
        public static final int UniversalVideoView_uvv_fitXY = 1;
        public static final int[] UniversalVideoView = new int[] {
            R.attr.uvv_autoRotation,
            R.attr.uvv_fitXY
        };

        private styleable() {}
    };
    public static final class xml {
    	public static final int file_paths=0x7f120000;
        public static final int gdt_file_path=0x7f120001;
		public static final int network_config = 0x7f120002;

        private xml() {}
    }
}
