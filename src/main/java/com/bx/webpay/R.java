package com.bx.webpay;

public final class R {
    public static final class anim {
        public static final int alpha = 0x7f040000;
        public static final int round_progress_bar_blue_1 = 0x7f040001;
        public static final int round_progress_bar_blue_2 = 0x7f040002;
        public static final int round_progress_bar_blue_3 = 0x7f040003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int WhiteSmoke = 0x7f070008;
        public static final int alphaWhite = 0x7f07000d;
        public static final int black = 0x7f070000;
        public static final int brown = 0x7f070002;
        public static final int contents_text = 0x7f070015;
        public static final int dark_gray = 0x7f070007;
        public static final int darkgray = 0x7f07000c;
        public static final int darkorange = 0x7f070009;
        public static final int deepOrange = 0x7f070004;
        public static final int discount_color = 0x7f07002c;
        public static final int encode_view = 0x7f070016;
        public static final int focused = 0x7f070014;
        public static final int gray = 0x7f070005;
        public static final int green = 0x7f07002d;
        public static final int help_button_view = 0x7f070017;
        public static final int help_view = 0x7f070018;
        public static final int light_gray = 0x7f070006;
        public static final int more_gray = 0x7f07000e;
        public static final int more_orange = 0x7f07000f;
        public static final int more_push = 0x7f070010;
        public static final int orange = 0x7f070003;
        public static final int possible_result_points = 0x7f070019;
        public static final int pressed = 0x7f070012;
        public static final int red = 0x7f07000b;
        public static final int result_image_border = 0x7f07001a;
        public static final int result_minor_text = 0x7f07001b;
        public static final int result_points = 0x7f07001c;
        public static final int result_text = 0x7f07001d;
        public static final int result_view = 0x7f07001e;
        public static final int sbc_header_text = 0x7f07001f;
        public static final int sbc_header_view = 0x7f070020;
        public static final int sbc_layout_view = 0x7f070022;
        public static final int sbc_list_item = 0x7f070021;
        public static final int sbc_page_number_text = 0x7f070023;
        public static final int sbc_snippet_text = 0x7f070024;
        public static final int selected = 0x7f070013;
        public static final int share_text = 0x7f070025;
        public static final int snow2 = 0x7f07000a;
        public static final int status_text = 0x7f070027;
        public static final int status_view = 0x7f070026;
        public static final int text_color_black = 0x7f07002f;
        public static final int text_color_blue = 0x7f070037;
        public static final int text_color_deep_blue = 0x7f070035;
        public static final int text_color_deep_gray = 0x7f070032;
        public static final int text_color_deep_red = 0x7f070030;
        public static final int text_color_default = 0x7f070034;
        public static final int text_color_gray = 0x7f070033;
        public static final int text_color_red = 0x7f070031;
        public static final int text_color_shallow_blue = 0x7f070036;
        public static final int text_color_white = 0x7f07002e;
        public static final int transparent = 0x7f070028;
        public static final int unfocused = 0x7f070011;
        public static final int viewfinder_frame = 0x7f070029;
        public static final int viewfinder_laser = 0x7f07002a;
        public static final int viewfinder_mask = 0x7f07002b;
        public static final int white = 0x7f070001;
    }
    public static final class dimen {
        public static final int banner_title_size = 0x7f080003;
        public static final int button_margin = 0x7f080001;
        public static final int hit_text_size = 0x7f080004;
        public static final int more_main_item_text_4 = 0x7f080007;
        public static final int more_main_item_text_5 = 0x7f080006;
        public static final int navigation_bar_height = 0x7f080000;
        public static final int round_progress_bar_size = 0x7f080002;
        public static final int title_text_size = 0x7f080005;
    }
    public static final class drawable {
        public static final int app_list_item_arrow = 0x7f020000;
        public static final int app_loading_1 = 0x7f020001;
        public static final int app_loading_2 = 0x7f020002;
        public static final int app_loading_3 = 0x7f020003;
        public static final int audio_bg = 0x7f020004;
        public static final int audio_pause = 0x7f020005;
        public static final int audio_pause_down = 0x7f020006;
        public static final int audio_pause_up = 0x7f020007;
        public static final int audio_play = 0x7f020008;
        public static final int audio_play_down = 0x7f020009;
        public static final int audio_play_up = 0x7f02000a;
        public static final int bar_main = 0x7f02000b;
        public static final int bar_top = 0x7f02000c;
        public static final int bg = 0x7f02000d;
        public static final int bg_header = 0x7f02000e;
        public static final int bg_spinner_bar = 0x7f02000f;
        public static final int blue = 0x7f020010;
        public static final int blue_select = 0x7f020011;
        public static final int bnt_book = 0x7f020012;
        public static final int bnt_book_s = 0x7f020013;
        public static final int bnt_down = 0x7f020014;
        public static final int bnt_down_s = 0x7f020015;
        public static final int bnt_give = 0x7f020016;
        public static final int bnt_give_s = 0x7f020017;
        public static final int bnt_grade = 0x7f020018;
        public static final int bnt_list = 0x7f020019;
        public static final int bnt_on = 0x7f02001a;
        public static final int bnt_on_s = 0x7f02001b;
        public static final int bnt_test_start = 0x7f02001c;
        public static final int bnt_test_stop = 0x7f02001d;
        public static final int border_bottom = 0x7f02001e;
        public static final int border_top = 0x7f02001f;
        public static final int btn_book_xml = 0x7f020020;
        public static final int btn_down_xml = 0x7f020021;
        public static final int btn_give_xml = 0x7f020022;
        public static final int btn_on_xml = 0x7f020023;
        public static final int btn_onscreen_clear = 0x7f020024;
        public static final int btn_onscreen_default = 0x7f020025;
        public static final int btn_onscreen_default_sign_in = 0x7f020026;
        public static final int btn_onscreen_disabled = 0x7f020027;
        public static final int btn_onscreen_pressed = 0x7f020028;
        public static final int btn_onscreen_selected = 0x7f020029;
        public static final int button_blue = 0x7f02002a;
        public static final int change = 0x7f02002b;
        public static final int changji = 0x7f02002c;
        public static final int dg_bg = 0x7f02002d;
        public static final int dialog_blue = 0x7f02002e;
        public static final int dialog_no = 0x7f02002f;
        public static final int dialog_white = 0x7f020030;
        public static final int fl_gs = 0x7f020031;
        public static final int fl_gsh = 0x7f020032;
        public static final int fl_gt = 0x7f020033;
        public static final int fl_jb = 0x7f020034;
        public static final int fl_kd = 0x7f020035;
        public static final int fl_nd = 0x7f020036;
        public static final int fl_rm = 0x7f020037;
        public static final int fl_ym = 0x7f020038;
        public static final int fl_zj = 0x7f020039;
        public static final int gallery_focus_cirlce = 0x7f02003a;
        public static final int gallery_focus_cirlce_current = 0x7f02003b;
        public static final int gb = 0x7f02003c;
        public static final int grid_selector = 0x7f02003d;
        public static final int home = 0x7f02003e;
        public static final int icon = 0x7f02003f;
        public static final int icon_72 = 0x7f020040;
        public static final int information_list_image_frame = 0x7f020041;
        public static final int information_list_item_background = 0x7f020042;
        public static final int information_list_item_background_default = 0x7f020043;
        public static final int information_list_item_background_down = 0x7f020044;
        public static final int kaitongmenu = 0x7f020045;
        public static final int kind_1 = 0x7f020046;
        public static final int kind_2 = 0x7f020047;
        public static final int kind_3 = 0x7f020048;
        public static final int kind_4 = 0x7f020049;
        public static final int kind_5 = 0x7f02004a;
        public static final int kind_6 = 0x7f02004b;
        public static final int kind_7 = 0x7f02004c;
        public static final int kind_8 = 0x7f02004d;
        public static final int kind_9 = 0x7f02004e;
        public static final int launcher_background = 0x7f02004f;
        public static final int line = 0x7f020050;
        public static final int list_bg = 0x7f020051;
        public static final int list_down_bg = 0x7f020052;
        public static final int list_xml = 0x7f020053;
        public static final int list_xml_s = 0x7f020054;
        public static final int menu_more_about = 0x7f020055;
        public static final int menu_more_callback = 0x7f020056;
        public static final int menu_more_callback_icon = 0x7f020057;
        public static final int menu_more_dialog_bg = 0x7f020058;
        public static final int menu_more_dialog_bg_b = 0x7f020059;
        public static final int menu_more_dialog_bg_t = 0x7f02005a;
        public static final int menu_more_dialog_div = 0x7f02005b;
        public static final int menu_more_share = 0x7f02005c;
        public static final int menu_share = 0x7f02005d;
        public static final int menuabout = 0x7f02005e;
        public static final int menuexit = 0x7f02005f;
        public static final int meun_bg = 0x7f020060;
        public static final int meun_sl = 0x7f020061;
        public static final int more = 0x7f020062;
        public static final int msc = 0x7f020063;
        public static final int msc_detail_bar_top = 0x7f020064;
        public static final int musc = 0x7f020065;
        public static final int no = 0x7f020066;
        public static final int page_frame = 0x7f020067;
        public static final int popuemenu = 0x7f020068;
        public static final int publish = 0x7f020069;
        public static final int review_icon = 0x7f02006a;
        public static final int rounded_half_bg = 0x7f02006b;
        public static final int search = 0x7f02006c;
        public static final int search_it_bt01 = 0x7f02006d;
        public static final int search_it_bt02 = 0x7f02006e;
        public static final int search_it_button = 0x7f02006f;
        public static final int search_pressed = 0x7f020070;
        public static final int search_tv = 0x7f020071;
        public static final int tab_bg = 0x7f020072;
        public static final int tab_jp = 0x7f020073;
        public static final int tab_jp_s = 0x7f020074;
        public static final int tab_jp_xml = 0x7f020075;
        public static final int tab_more = 0x7f020076;
        public static final int tab_more_s = 0x7f020077;
        public static final int tab_more_xml = 0x7f020078;
        public static final int tab_one_normal = 0x7f020079;
        public static final int tab_search = 0x7f02007a;
        public static final int tab_search_s = 0x7f02007b;
        public static final int tab_search_xml = 0x7f02007c;
        public static final int tab_two_highlight = 0x7f02007d;
        public static final int tab_zhq = 0x7f02007e;
        public static final int tab_zhq_s = 0x7f02007f;
        public static final int tab_zhq_xml = 0x7f020080;
        public static final int tab_zx = 0x7f020081;
        public static final int tab_zx_s = 0x7f020082;
        public static final int tab_zx_xml = 0x7f020083;
        public static final int thumb_transparent = 0x7f020084;
        public static final int top_open_ringtone = 0x7f020085;
        public static final int top_open_ringtone_pressed = 0x7f020086;
        public static final int top_open_ringtone_xml = 0x7f020087;
        public static final int transparent_button_background = 0x7f020088;
        public static final int zhq_bg = 0x7f020089;
    }
    public static final class id {
        public static final int WebView = 0x7f0b0015;

        public static final int apk_down_skb = 0x7f0b0012;
        public static final int audio_msc_name_lily = 0x7f0b0004;
        public static final int audio_skb = 0x7f0b0007;
        public static final int button1 = 0x7f0b0010;
        public static final int button_no = 0x7f0b000a;
        public static final int button_select_tel = 0x7f0b000c;
        public static final int button_yes = 0x7f0b0001;
        public static final int input = 0x7f0b000f;
        public static final int launcher_pb = 0x7f0b0011;
        public static final int launcher_version_text = 0x7f0b0013;
        public static final int linearLayout = 0x7f0b0014;

        public static final int mapload_prog = 0x7f0b0016;
        public static final int mese = 0x7f0b0008;
        public static final int message = 0x7f0b0000;
        public static final int messageEt = 0x7f0b000d;
        public static final int messageTv = 0x7f0b000e;

        public static final int message_scroll = 0x7f0b0009;
        public static final int msc_audio_info = 0x7f0b0006;
        public static final int msc_audio_msc_name = 0x7f0b0005;
        public static final int number_et = 0x7f0b000b;
        public static final int play_imgbtn = 0x7f0b0003;
        public static final int player_panellayout = 0x7f0b0002;
    }
    public static final class layout {
        public static final int alert_dialog = 0x7f030000;
        public static final int audio_view = 0x7f030001;
        public static final int dialog_book = 0x7f030002;
        public static final int give_dialog = 0x7f030003;
        public static final int input_dialog = 0x7f030004;
        public static final int launcher = 0x7f030005;
        public static final int msc_web = 0x7f030006;
        public static final int progress_dialog = 0x7f030007;
        public static final int select_dialog = 0x7f030008;
    }
    public static final class raw {
        public static final int tmp = 0x7f060000;
    }
    public static final class string {
        public static final int about_content = 0x7f090008;
        public static final int about_email = 0x7f090007;
        public static final int about_title = 0x7f090009;
        public static final int app_name = 0x7f090001;
        public static final int hello = 0x7f090000;

        public static final int menu_about = 0x7f090005;
        public static final int menu_exit = 0x7f090004;
        public static final int menu_fenlai = 0x7f090010;
        public static final int menu_home = 0x7f09000b;
        public static final int menu_lianzai = 0x7f09000d;
        public static final int menu_paihang = 0x7f09000f;
        public static final int menu_shangjia = 0x7f09000c;
        public static final int menu_wanjie = 0x7f09000e;
        public static final int page_label_go_back = 0x7f090002;
        public static final int page_label_go_map = 0x7f090003;
        public static final int select_dialog_show = 0x7f090006;
        public static final int text_layout_search_recommend = 0x7f09000a;
    }
    public static final class style {
        public static final int abm_title = 0x7f0a0003;
        public static final int dialog = 0x7f0a000a;
        public static final int fl_list_title = 0x7f0a0005;
        public static final int grade_title = 0x7f0a0006;
        public static final int list_addr = 0x7f0a0008;
        public static final int list_intro = 0x7f0a0007;
        public static final int list_level = 0x7f0a0009;
        public static final int list_title = 0x7f0a0004;
        public static final int msc_list_author = 0x7f0a0002;
        public static final int msc_list_order = 0x7f0a0000;
        public static final int msc_list_title = 0x7f0a0001;
    }
    public static final class xml {
        public static final int db = 0x7f050000;
    }
}
