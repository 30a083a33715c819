/*
 * Holds one int constant per view identifier name, so code can name a layout element by a field
 * instead of a raw number. The class has no state and no behavior. Each field is a public static
 * final int with a constant initializer, so any class that reads one copies the number into its
 * own compiled code. The 720 fields are declared in character-sorted name order, with names that
 * start in uppercase before all-lowercase ones. Their values climb by exactly one per field, from
 * 2131230720 to 2131231439, and fit any Android API that takes an int view id, such as
 * findViewById.
 */
package com.braralor.meshlamp;

/**
 * Final with only a private constructor, so it can be neither subclassed nor instantiated; every
 * field is reached statically, as in R$id.ALT.
 */
public final class R$id {

  /**
   * Private and empty, so no code outside the class can create an instance, and nothing inside
   * creates one; the class serves only as a namespace for the constants below.
   */
  private R$id() {}

  /**
   * Lowest value in the class. Each later field adds one, so a field's value is 2131230720 plus
   * its zero-based position; for example SHIFT, the eighth field, is 2131230720 + 7 = 2131230727.
   */
  public static final int ALT = 2131230720;

  /**
   * Names starting with an uppercase letter, such as Bulgarian_img, sort before all-lowercase
   * names because uppercase letters precede lowercase in character order. That is why
   * Bulgarian_img (2131230721) sits far from chinese_img (2131230885) and the other lowercase
   * language image ids.
   */
  public static final int Bulgarian_img = 2131230721;

  public static final int CTRL = 2131230722;

  public static final int FUNCTION = 2131230723;

  public static final int Italiano_img = 2131230724;

  public static final int META = 2131230725;

  public static final int Percent = 2131230726;

  public static final int SHIFT = 2131230727;

  public static final int SYM = 2131230728;

  public static final int Spanish_img = 2131230729;

  /**
   * Text and the lowercase text field further down are separate constants, 2131230730 and
   * 2131231339, because Java identifiers are case-sensitive; writing the wrong case selects a
   * different id with no compile error.
   */
  public static final int Text = 2131230730;

  public static final int Value = 2131230731;

  /**
   * First all-lowercase name; every lowercase name from here on has a larger value than every
   * field above it.
   */
  public static final int about_us = 2131230732;

  public static final int accessibility_action_clickable_span = 2131230733;

  /**
   * These fields are numbered 0 to 31 in their names but sorted as text, not as numbers. So _0 is
   * 2131230734, _1 is 2131230735, and then _10 through _19 take 2131230736 to 2131230745.
   */
  public static final int accessibility_custom_action_0 = 2131230734;

  public static final int accessibility_custom_action_1 = 2131230735;

  public static final int accessibility_custom_action_10 = 2131230736;

  public static final int accessibility_custom_action_11 = 2131230737;

  public static final int accessibility_custom_action_12 = 2131230738;

  public static final int accessibility_custom_action_13 = 2131230739;

  public static final int accessibility_custom_action_14 = 2131230740;

  public static final int accessibility_custom_action_15 = 2131230741;

  public static final int accessibility_custom_action_16 = 2131230742;

  public static final int accessibility_custom_action_17 = 2131230743;

  public static final int accessibility_custom_action_18 = 2131230744;

  public static final int accessibility_custom_action_19 = 2131230745;

  /**
   * _2 comes right after _19, so its value is 2131230746 rather than _1 plus one; computing
   * accessibility_custom_action_0 + n gives the matching field only for n of 0 and 1.
   */
  public static final int accessibility_custom_action_2 = 2131230746;

  public static final int accessibility_custom_action_20 = 2131230747;

  public static final int accessibility_custom_action_21 = 2131230748;

  public static final int accessibility_custom_action_22 = 2131230749;

  public static final int accessibility_custom_action_23 = 2131230750;

  public static final int accessibility_custom_action_24 = 2131230751;

  public static final int accessibility_custom_action_25 = 2131230752;

  public static final int accessibility_custom_action_26 = 2131230753;

  public static final int accessibility_custom_action_27 = 2131230754;

  public static final int accessibility_custom_action_28 = 2131230755;

  public static final int accessibility_custom_action_29 = 2131230756;

  public static final int accessibility_custom_action_3 = 2131230757;

  public static final int accessibility_custom_action_30 = 2131230758;

  public static final int accessibility_custom_action_31 = 2131230759;

  public static final int accessibility_custom_action_4 = 2131230760;

  public static final int accessibility_custom_action_5 = 2131230761;

  public static final int accessibility_custom_action_6 = 2131230762;

  public static final int accessibility_custom_action_7 = 2131230763;

  public static final int accessibility_custom_action_8 = 2131230764;

  public static final int accessibility_custom_action_9 = 2131230765;

  public static final int account_password_empty_reminder = 2131230766;

  public static final int act_main_pager = 2131230767;

  public static final int action0 = 2131230768;

  public static final int action_bar = 2131230769;

  public static final int action_bar_activity_content = 2131230770;

  public static final int action_bar_container = 2131230771;

  public static final int action_bar_root = 2131230772;

  public static final int action_bar_spinner = 2131230773;

  public static final int action_bar_subtitle = 2131230774;

  public static final int action_bar_title = 2131230775;

  public static final int action_container = 2131230776;

  public static final int action_context_bar = 2131230777;

  public static final int action_divider = 2131230778;

  public static final int action_image = 2131230779;

  public static final int action_menu_divider = 2131230780;

  public static final int action_menu_presenter = 2131230781;

  public static final int action_mode_bar = 2131230782;

  public static final int action_mode_bar_stub = 2131230783;

  public static final int action_mode_close_button = 2131230784;

  public static final int action_text = 2131230785;

  public static final int action_title = 2131230786;

  public static final int actions = 2131230787;

  public static final int activity_chooser_view_content = 2131230788;

  public static final int activity_content = 2131230789;

  public static final int activity_edit_content = 2131230790;

  public static final int activity_info_change = 2131230791;

  public static final int activity_launcher = 2131230792;

  public static final int activity_more = 2131230793;

  public static final int activity_new_main = 2131230794;

  public static final int activity_setting = 2131230795;

  public static final int activity_third_content = 2131230796;

  public static final int add = 2131230797;

  public static final int add_device = 2131230798;

  public static final int add_device_success_num = 2131230799;

  public static final int add_music_manual = 2131230800;

  public static final int add_new_device_alarm = 2131230801;

  public static final int add_new_device_cancel = 2131230802;

  public static final int add_new_device_ok = 2131230803;

  public static final int add_new_network = 2131230804;

  public static final int add_new_network_cancel = 2131230805;

  public static final int add_new_network_ok = 2131230806;

  public static final int alarm_data_list_view = 2131230807;

  public static final int alarm_event = 2131230808;

  public static final int alarm_event_name = 2131230809;

  public static final int alarm_event_selected_status = 2131230810;

  public static final int alarm_status = 2131230811;

  public static final int alarm_time_data = 2131230812;

  public static final int alarm_week_data = 2131230813;

  public static final int alertTitle = 2131230814;

  public static final int all = 2131230815;

  public static final int always = 2131230816;

  public static final int app_info = 2131230817;

  public static final int app_info_version = 2131230818;

  public static final int async = 2131230819;

  public static final int back_view = 2131230820;

  public static final int barrel = 2131230821;

  public static final int beginning = 2131230822;

  public static final int bg = 2131230823;

  public static final int bg_matters = 2131230824;

  public static final int blocking = 2131230825;

  public static final int blue = 2131230826;

  public static final int bottom = 2131230827;

  public static final int bottom_bar = 2131230828;

  public static final int bra1 = 2131230829;

  public static final int bra2 = 2131230830;

  public static final int breath_img = 2131230831;

  public static final int breath_text = 2131230832;

  public static final int briefs = 2131230833;

  public static final int brightness_set = 2131230834;

  public static final int brightness_view = 2131230835;

  /**
   * The btn_ fields run from btn_1 to btn_24 in text order: btn_1, then btn_10 to btn_19, then
   * btn_2, then btn_20 to btn_24, then btn_3 to btn_9. So btn_1 + 1 is 2131230837, the value of
   * btn_10, not btn_2.
   */
  public static final int btn_1 = 2131230836;

  public static final int btn_10 = 2131230837;

  public static final int btn_11 = 2131230838;

  public static final int btn_12 = 2131230839;

  public static final int btn_13 = 2131230840;

  public static final int btn_14 = 2131230841;

  public static final int btn_15 = 2131230842;

  public static final int btn_16 = 2131230843;

  public static final int btn_17 = 2131230844;

  public static final int btn_18 = 2131230845;

  public static final int btn_19 = 2131230846;

  /**
   * btn_2 is 2131230847, eleven above btn_1 (2131230836), because the ten names btn_10 through
   * btn_19 sort between them.
   */
  public static final int btn_2 = 2131230847;

  public static final int btn_20 = 2131230848;

  public static final int btn_21 = 2131230849;

  public static final int btn_22 = 2131230850;

  public static final int btn_23 = 2131230851;

  public static final int btn_24 = 2131230852;

  public static final int btn_3 = 2131230853;

  public static final int btn_4 = 2131230854;

  public static final int btn_5 = 2131230855;

  public static final int btn_6 = 2131230856;

  public static final int btn_7 = 2131230857;

  public static final int btn_8 = 2131230858;

  /**
   * btn_9 closes the run at 2131230859. The 24 btn_ fields fill 2131230836 to 2131230859 with no
   * gaps, so an inclusive range test from btn_1 to btn_9 matches exactly these 24 ids.
   */
  public static final int btn_9 = 2131230859;

  public static final int btn_cancel = 2131230860;

  public static final int btn_confirm = 2131230861;

  public static final int btn_dance = 2131230862;

  public static final int btn_shake = 2131230863;

  public static final int buttonPanel = 2131230864;

  public static final int cam_pick = 2131230865;

  public static final int cancel = 2131230866;

  public static final int cancel_action = 2131230867;

  public static final int cancel_alarm_event = 2131230868;

  public static final int cancel_change_day = 2131230869;

  public static final int cancel_day_night_change = 2131230870;

  public static final int cancel_delete_device = 2131230871;

  public static final int center = 2131230872;

  public static final int center_horizontal = 2131230873;

  public static final int center_image = 2131230874;

  public static final int center_vertical = 2131230875;

  public static final int change_group_mode = 2131230876;

  public static final int change_group_mode_text = 2131230877;

  public static final int change_mode = 2131230878;

  public static final int change_mode_text = 2131230879;

  public static final int change_name = 2131230880;

  public static final int change_user_name_cancel = 2131230881;

  public static final int change_user_name_confirm = 2131230882;

  public static final int checkbox = 2131230883;

  /**
   * checked is 2131230884 and unchecked is 2131231421; the un prefix moves it far down the sorted
   * list, so the two values are not neighbors.
   */
  public static final int checked = 2131230884;

  public static final int chinese_img = 2131230885;

  public static final int choose_custom = 2131230886;

  public static final int choose_everyday = 2131230887;

  public static final int choose_never_repeat = 2131230888;

  public static final int choose_work_day = 2131230889;

  public static final int chose_Bulgarian = 2131230890;

  public static final int chose_Italian = 2131230891;

  public static final int chose_Spanish = 2131230892;

  public static final int chose_alarm_task = 2131230893;

  public static final int chose_chinese = 2131230894;

  public static final int chose_current_network = 2131230895;

  public static final int chose_english = 2131230896;

  public static final int chose_french = 2131230897;

  public static final int chose_german = 2131230898;

  public static final int chose_hk = 2131230899;

  public static final int chose_japanese = 2131230900;

  public static final int chose_ko = 2131230901;

  public static final int chose_nl = 2131230902;

  public static final int chose_user_img_from_camera = 2131230903;

  public static final int chose_user_img_from_photos = 2131230904;

  public static final int chronometer = 2131230905;

  public static final int clear_values_set = 2131230906;

  public static final int clip_horizontal = 2131230907;

  public static final int clip_vertical = 2131230908;

  public static final int close_share_network = 2131230909;

  public static final int collapseActionView = 2131230910;

  public static final int color_board = 2131230911;

  public static final int color_lump_name = 2131230912;

  public static final int color_lump_set_done = 2131230913;

  public static final int color_preview = 2131230914;

  public static final int company_logo = 2131230915;

  public static final int confirm_change = 2131230916;

  public static final int confirm_delete_device = 2131230917;

  public static final int connect_all = 2131230918;

  public static final int content = 2131230919;

  public static final int contentPanel = 2131230920;

  public static final int csGrayLevel = 2131230921;

  public static final int csb_blue = 2131230922;

  public static final int csb_cold = 2131230923;

  public static final int csb_green = 2131230924;

  public static final int csb_red = 2131230925;

  public static final int csb_warm = 2131230926;

  public static final int curr_music_num_count = 2131230927;

  public static final int curr_play_music_name = 2131230928;

  public static final int curr_play_music_singer = 2131230929;

  public static final int current_firmware = 2131230930;

  public static final int current_info = 2131230931;

  public static final int current_status = 2131230932;

  public static final int custom = 2131230933;

  public static final int customPanel = 2131230934;

  public static final int custom_alarm_dialog_time_picker = 2131230935;

  public static final int custom_detailed_data = 2131230936;

  public static final int custom_dialog_tip_message = 2131230937;

  public static final int custom_loading_view = 2131230938;

  public static final int custom_name = 2131230939;

  public static final int custom_view_color_picker_view = 2131230940;

  public static final int cv_added_devices = 2131230941;

  public static final int cyan = 2131230942;

  public static final int day = 2131230943;

  public static final int day_durtime = 2131230944;

  public static final int day_durtime_data = 2131230945;

  public static final int day_night_dur_time = 2131230946;

  public static final int day_night_start_time = 2131230947;

  public static final int day_start_time = 2131230948;

  public static final int day_start_time_data = 2131230949;

  public static final int day_switch = 2131230950;

  public static final int decor_content_parent = 2131230951;

  public static final int default_activity_button = 2131230952;

  public static final int delete_alarm = 2131230953;

  public static final int delete_all_device = 2131230954;

  public static final int delete_device = 2131230955;

  public static final int delete_device_alarm_name = 2131230956;

  public static final int delete_network = 2131230957;

  /**
   * deng0 to deng5 have single-digit suffixes, so text order and numeric order agree: the values
   * run 2131230958 to 2131230963, and deng0 + n equals the field with suffix n for n from 0 to 5.
   */
  public static final int deng0 = 2131230958;

  public static final int deng1 = 2131230959;

  public static final int deng2 = 2131230960;

  public static final int deng3 = 2131230961;

  public static final int deng4 = 2131230962;

  public static final int deng5 = 2131230963;

  /**
   * deng_ground (2131230964) follows deng5 because digit characters precede the underscore, and it
   * comes before deng_ground_0 because a shorter prefix sorts first. So deng_ground_0 is
   * deng_ground + 1, not deng_ground + 0.
   */
  public static final int deng_ground = 2131230964;

  /**
   * deng_ground_0 to deng_ground_5 take 2131230965 to 2131230970 in suffix order, so deng_ground_0
   * + n gives the field with suffix n for n from 0 to 5.
   */
  public static final int deng_ground_0 = 2131230965;

  public static final int deng_ground_1 = 2131230966;

  public static final int deng_ground_2 = 2131230967;

  public static final int deng_ground_3 = 2131230968;

  public static final int deng_ground_4 = 2131230969;

  public static final int deng_ground_5 = 2131230970;

  /**
   * deng_weiba0 to deng_weiba5 follow directly at 2131230971 to 2131230976. deng_weiba0 is
   * deng_ground_5 + 1, so the 13 ids from deng_ground through deng_weiba5 form one unbroken block.
   */
  public static final int deng_weiba0 = 2131230971;

  public static final int deng_weiba1 = 2131230972;

  public static final int deng_weiba2 = 2131230973;

  public static final int deng_weiba3 = 2131230974;

  public static final int deng_weiba4 = 2131230975;

  public static final int deng_weiba5 = 2131230976;

  public static final int detect_view_change = 2131230977;

  public static final int device_current_brightness = 2131230978;

  public static final int device_firmware = 2131230979;

  public static final int device_name = 2131230980;

  public static final int device_ota_progress = 2131230981;

  public static final int device_ota_status = 2131230982;

  public static final int device_recyclerView = 2131230983;

  public static final int dialog_button = 2131230984;

  public static final int dialog_content = 2131230985;

  public static final int dialog_custom_title = 2131230986;

  public static final int dialog_delete_device = 2131230987;

  public static final int dialog_share_network = 2131230988;

  public static final int disableHome = 2131230989;

  public static final int edit_alarm = 2131230990;

  public static final int edit_device_name = 2131230991;

  public static final int edit_query = 2131230992;

  public static final int edt_change_group_name_input = 2131230993;

  public static final int edt_change_pwm_name_input = 2131230994;

  public static final int end = 2131230995;

  public static final int end_padder = 2131230996;

  public static final int english_img = 2131230997;

  public static final int enter_network = 2131230998;

  public static final int enter_network_setting = 2131230999;

  public static final int enter_setting = 2131231000;

  public static final int exit_login = 2131231001;

  public static final int expand_activities_button = 2131231002;

  public static final int expanded_menu = 2131231003;

  public static final int fill = 2131231004;

  public static final int fill_horizontal = 2131231005;

  public static final int fill_vertical = 2131231006;

  public static final int firmware_version = 2131231007;

  public static final int forever = 2131231008;

  public static final int french_img = 2131231009;

  public static final int galary = 2131231010;

  public static final int game_confirm = 2131231011;

  public static final int german_img = 2131231012;

  public static final int getway_on_other_status = 2131231013;

  public static final int green = 2131231014;

  public static final int group_ctrl = 2131231015;

  public static final int group_delete = 2131231016;

  public static final int group_divider = 2131231017;

  public static final int group_gridview = 2131231018;

  public static final int group_icon = 2131231019;

  public static final int group_manage = 2131231020;

  public static final int group_more_content = 2131231021;

  public static final int group_name = 2131231022;

  public static final int group_switch_off = 2131231023;

  public static final int group_switch_on = 2131231024;

  public static final int gs_web = 2131231025;

  public static final int header_title = 2131231026;

  public static final int hits_board = 2131231027;

  public static final int hits_score = 2131231028;

  public static final int hits_tip = 2131231029;

  public static final int hk_img = 2131231030;

  public static final int home = 2131231031;

  public static final int homeAsUp = 2131231032;

  public static final int icon = 2131231033;

  public static final int icon_day = 2131231034;

  public static final int icon_group = 2131231035;

  public static final int icon_night = 2131231036;

  public static final int ifRoom = 2131231037;

  public static final int image = 2131231038;

  public static final int imageView2 = 2131231039;

  public static final int imageView4 = 2131231040;

  public static final int img_dance_mini = 2131231041;

  public static final int img_delay = 2131231042;

  public static final int img_device_info_change = 2131231043;

  public static final int img_dot = 2131231044;

  public static final int img_icon = 2131231045;

  public static final int img_last = 2131231046;

  public static final int img_list = 2131231047;

  public static final int img_main_switch = 2131231048;

  public static final int img_music = 2131231049;

  public static final int img_music_icon = 2131231050;

  public static final int img_music_mode = 2131231051;

  public static final int img_music_next = 2131231052;

  public static final int img_music_play = 2131231053;

  public static final int img_music_play_mode = 2131231054;

  public static final int img_music_record = 2131231055;

  public static final int img_next = 2131231056;

  public static final int img_pause = 2131231057;

  public static final int img_shake_mini = 2131231058;

  public static final int img_switch = 2131231059;

  public static final int img_tab_color = 2131231060;

  public static final int img_tab_interaction = 2131231061;

  public static final int img_tab_now = 2131231062;

  public static final int img_tab_scene = 2131231063;

  public static final int img_tab_settings = 2131231064;

  public static final int img_timing = 2131231065;

  public static final int info = 2131231066;

  public static final int italic = 2131231067;

  public static final int item_reminder_text = 2131231068;

  public static final int item_touch_helper_previous_elevation = 2131231069;

  /**
   * In each jia and jian pair, jia sorts first as the shorter prefix, so it is exactly one below
   * its jian partner: blue is 2131231070 and 2131231071, and the cold, green, red and warm pairs
   * follow the same pattern.
   */
  public static final int iv_blue_jia = 2131231070;

  public static final int iv_blue_jian = 2131231071;

  public static final int iv_center_icon = 2131231072;

  public static final int iv_cold_jia = 2131231073;

  public static final int iv_cold_jian = 2131231074;

  public static final int iv_cs_background = 2131231075;

  public static final int iv_cs_thumb = 2131231076;

  /**
   * iv_ctrl_1 to iv_ctrl_8 have single-digit suffixes, so they run from 2131231077 to 2131231084,
   * and iv_ctrl_1 + (n - 1) equals iv_ctrl_n for n from 1 to 8.
   */
  public static final int iv_ctrl_1 = 2131231077;

  public static final int iv_ctrl_2 = 2131231078;

  public static final int iv_ctrl_3 = 2131231079;

  public static final int iv_ctrl_4 = 2131231080;

  public static final int iv_ctrl_5 = 2131231081;

  public static final int iv_ctrl_6 = 2131231082;

  public static final int iv_ctrl_7 = 2131231083;

  public static final int iv_ctrl_8 = 2131231084;

  public static final int iv_curr_play_music_mode = 2131231085;

  public static final int iv_day_arrow = 2131231086;

  public static final int iv_day_switch = 2131231087;

  public static final int iv_device_edit_icon = 2131231088;

  public static final int iv_device_icon = 2131231089;

  public static final int iv_device_img = 2131231090;

  public static final int iv_device_info_change = 2131231091;

  public static final int iv_device_mark_img = 2131231092;

  public static final int iv_green_jia = 2131231093;

  public static final int iv_green_jian = 2131231094;

  public static final int iv_group_icon = 2131231095;

  public static final int iv_group_icon_item = 2131231096;

  public static final int iv_group_select = 2131231097;

  public static final int iv_icon = 2131231098;

  /**
   * iv_key1 to iv_key4 are consecutive, 2131231099 to 2131231102, so iv_key1 + (n - 1) gives
   * iv_keyn for n from 1 to 4.
   */
  public static final int iv_key1 = 2131231099;

  public static final int iv_key2 = 2131231100;

  public static final int iv_key3 = 2131231101;

  public static final int iv_key4 = 2131231102;

  /**
   * The iv_key_*_select fields sort by the spelled word, not its meaning: four (2131231103), one
   * (2131231104), three (2131231105), two (2131231106). Their value order is not the order one,
   * two, three, four, so these ids cannot be computed from a key number by adding an offset.
   */
  public static final int iv_key_four_select = 2131231103;

  public static final int iv_key_one_select = 2131231104;

  public static final int iv_key_three_select = 2131231105;

  public static final int iv_key_two_select = 2131231106;

  public static final int iv_manager_add_icon = 2131231107;

  public static final int iv_manager_del_icon = 2131231108;

  public static final int iv_manager_group_icon = 2131231109;

  public static final int iv_more_info_back_view = 2131231110;

  public static final int iv_more_room = 2131231111;

  public static final int iv_night_arrow = 2131231112;

  public static final int iv_night_switch = 2131231113;

  public static final int iv_open_drawer = 2131231114;

  public static final int iv_record = 2131231115;

  public static final int iv_red_jia = 2131231116;

  public static final int iv_red_jian = 2131231117;

  public static final int iv_setting_more_info = 2131231118;

  public static final int iv_user_info_icon = 2131231119;

  public static final int iv_warm_jia = 2131231120;

  public static final int iv_warm_jian = 2131231121;

  public static final int japanese_img = 2131231122;

  public static final int know_add_getway = 2131231123;

  public static final int ko_img = 2131231124;

  public static final int left = 2131231125;

  public static final int left_bottom = 2131231126;

  public static final int left_top = 2131231127;

  public static final int line = 2131231128;

  /**
   * line1 to line11 sort as text: line1 (2131231129), line10, line11, then line2 (2131231132)
   * through line9 (2131231139); the bare name line (2131231128) comes first as the shortest
   * prefix.
   */
  public static final int line1 = 2131231129;

  public static final int line10 = 2131231130;

  public static final int line11 = 2131231131;

  public static final int line2 = 2131231132;

  public static final int line3 = 2131231133;

  public static final int line4 = 2131231134;

  public static final int line5 = 2131231135;

  public static final int line6 = 2131231136;

  public static final int line7 = 2131231137;

  public static final int line8 = 2131231138;

  public static final int line9 = 2131231139;

  public static final int linearLayout = 2131231140;

  public static final int linearLayout1 = 2131231141;

  public static final int lip = 2131231142;

  public static final int listMode = 2131231143;

  public static final int list_content = 2131231144;

  public static final int list_devices = 2131231145;

  public static final int list_groups = 2131231146;

  public static final int list_item = 2131231147;

  public static final int ll_alarm_time_data = 2131231148;

  public static final int ll_back_view = 2131231149;

  public static final int ll_blue = 2131231150;

  public static final int ll_cold = 2131231151;

  public static final int ll_delay = 2131231152;

  public static final int ll_green = 2131231153;

  public static final int ll_group_info = 2131231154;

  public static final int ll_red = 2131231155;

  public static final int ll_switch = 2131231156;

  public static final int ll_timing = 2131231157;

  public static final int ll_warm = 2131231158;

  public static final int llayout_bind_key = 2131231159;

  public static final int llayout_click_area = 2131231160;

  public static final int llayout_color_group = 2131231161;

  public static final int llayout_color_group_change_mode = 2131231162;

  public static final int llayout_group_name = 2131231163;

  public static final int llayout_icon_choose = 2131231164;

  public static final int llayout_item = 2131231165;

  public static final int llayout_item_bg = 2131231166;

  public static final int llayout_list = 2131231167;

  public static final int llayout_mark = 2131231168;

  public static final int llayout_record = 2131231169;

  public static final int llayout_tv = 2131231170;

  public static final int llt_music_ctrl = 2131231171;

  public static final int llt_tab1 = 2131231172;

  public static final int llt_tab2 = 2131231173;

  public static final int llt_tab3 = 2131231174;

  public static final int llt_tab4 = 2131231175;

  public static final int local_add_new_network = 2131231176;

  public static final int login_reminder = 2131231177;

  public static final int lst_music = 2131231178;

  public static final int main_item_add_group = 2131231179;

  public static final int main_mask = 2131231180;

  public static final int main_page = 2131231181;

  public static final int main_viewpager = 2131231182;

  public static final int media_actions = 2131231183;

  public static final int message = 2131231184;

  public static final int middle = 2131231185;

  public static final int monkey = 2131231186;

  public static final int more_function = 2131231187;

  public static final int more_function_list = 2131231188;

  public static final int more_tab = 2131231189;

  public static final int more_title = 2131231190;

  public static final int multiply = 2131231191;

  public static final int music_list = 2131231192;

  public static final int music_list_view = 2131231193;

  public static final int music_pager = 2131231194;

  public static final int network_list = 2131231195;

  public static final int network_name = 2131231196;

  public static final int never = 2131231197;

  public static final int new_network_name = 2131231198;

  public static final int new_user_name = 2131231199;

  public static final int next = 2131231200;

  public static final int night_durtime = 2131231201;

  public static final int night_durtime_data = 2131231202;

  public static final int night_start_time = 2131231203;

  public static final int night_start_time_data = 2131231204;

  public static final int night_switch = 2131231205;

  public static final int nl_img = 2131231206;

  public static final int none = 2131231207;

  public static final int normal = 2131231208;

  public static final int notification_background = 2131231209;

  public static final int notification_main_column = 2131231210;

  public static final int notification_main_column_container = 2131231211;

  public static final int np_delay = 2131231212;

  public static final int off = 2131231213;

  public static final int on = 2131231214;

  public static final int orange = 2131231215;

  public static final int ota_next_img = 2131231216;

  public static final int ota_select_status = 2131231217;

  public static final int parentPanel = 2131231218;

  public static final int pb_login = 2131231219;

  public static final int photo_add = 2131231220;

  public static final int photo_bottom = 2131231221;

  public static final int photo_cam = 2131231222;

  public static final int photo_cancel = 2131231223;

  public static final int photo_center = 2131231224;

  public static final int photo_fill_lay = 2131231225;

  public static final int photo_pic = 2131231226;

  public static final int pic_pick = 2131231227;

  public static final int pink = 2131231228;

  public static final int progress_circular = 2131231229;

  public static final int progress_horizontal = 2131231230;

  public static final int purple = 2131231231;

  public static final int qr_code_img = 2131231232;

  public static final int qr_code_photo = 2131231233;

  public static final int radio = 2131231234;

  public static final int red = 2131231235;

  public static final int relativeLayout2 = 2131231236;

  public static final int repeat_title = 2131231237;

  public static final int rest_time = 2131231238;

  public static final int rest_time_tip = 2131231239;

  public static final int right = 2131231240;

  public static final int right_arrow = 2131231241;

  public static final int right_bottom = 2131231242;

  public static final int right_icon = 2131231243;

  public static final int right_side = 2131231244;

  public static final int right_top = 2131231245;

  public static final int rl_add_new_dot = 2131231246;

  public static final int rl_block = 2131231247;

  public static final int rl_change_control_param = 2131231248;

  public static final int rl_change_device_name = 2131231249;

  public static final int rl_change_name_text = 2131231250;

  public static final int rl_choose_group_item = 2131231251;

  public static final int rl_day = 2131231252;

  public static final int rl_durtime = 2131231253;

  public static final int rl_edit_current_device = 2131231254;

  public static final int rl_edit_device_not_added = 2131231255;

  public static final int rl_email = 2131231256;

  public static final int rl_iphone = 2131231257;

  public static final int rl_main_top_title = 2131231258;

  public static final int rl_manager_current_device = 2131231259;

  public static final int rl_more_setting_info = 2131231260;

  public static final int rl_night = 2131231261;

  public static final int rl_root = 2131231262;

  public static final int rl_time = 2131231263;

  public static final int rl_voice_mode = 2131231264;

  public static final int rl_websites = 2131231265;

  public static final int rlt_music_control = 2131231266;

  public static final int rlt_music_title = 2131231267;

  public static final int root_view = 2131231268;

  public static final int save_alarm = 2131231269;

  public static final int save_day_night = 2131231270;

  public static final int save_day_night_change = 2131231271;

  public static final int sb_music = 2131231272;

  public static final int scan_qr_code = 2131231273;

  public static final int scan_qr_code_add_network = 2131231274;

  public static final int scanner_view = 2131231275;

  public static final int screen = 2131231276;

  public static final int scrollIndicatorDown = 2131231277;

  public static final int scrollIndicatorUp = 2131231278;

  public static final int scrollView = 2131231279;

  public static final int search_badge = 2131231280;

  public static final int search_bar = 2131231281;

  public static final int search_button = 2131231282;

  public static final int search_close_btn = 2131231283;

  public static final int search_edit_frame = 2131231284;

  public static final int search_go_btn = 2131231285;

  public static final int search_mag_icon = 2131231286;

  public static final int search_plate = 2131231287;

  public static final int search_src_text = 2131231288;

  public static final int search_voice_btn = 2131231289;

  public static final int searching_anim = 2131231290;

  public static final int select_dialog_listview = 2131231291;

  public static final int set_begin = 2131231292;

  public static final int set_day_dur_time = 2131231293;

  public static final int set_day_start_time = 2131231294;

  public static final int set_group = 2131231295;

  public static final int set_language = 2131231296;

  public static final int set_night_dur_time = 2131231297;

  public static final int set_night_start_time = 2131231298;

  public static final int share = 2131231299;

  public static final int shortcut = 2131231300;

  public static final int showCustom = 2131231301;

  public static final int showHome = 2131231302;

  public static final int showTitle = 2131231303;

  public static final int show_alarm_data = 2131231304;

  public static final int show_alarm_event_name = 2131231305;

  public static final int show_board = 2131231306;

  public static final int show_breath_mode = 2131231307;

  public static final int show_data = 2131231308;

  public static final int show_device_num = 2131231309;

  public static final int show_device_view = 2131231310;

  public static final int show_firmware_title = 2131231311;

  public static final int show_group_view = 2131231312;

  public static final int sjnr_zx = 2131231313;

  public static final int slider_bg = 2131231314;

  public static final int spacer = 2131231315;

  public static final int specific_data_recyclerView = 2131231316;

  public static final int split_action_bar = 2131231317;

  public static final int src_atop = 2131231318;

  public static final int src_in = 2131231319;

  public static final int src_over = 2131231320;

  public static final int srl_refresh = 2131231321;

  public static final int start = 2131231322;

  public static final int startOta = 2131231323;

  public static final int status_bar_latest_event_content = 2131231324;

  public static final int submenuarrow = 2131231325;

  public static final int submit_area = 2131231326;

  public static final int swipeMenu = 2131231327;

  public static final int tabMode = 2131231328;

  public static final int tab_img = 2131231329;

  public static final int tab_text = 2131231330;

  /**
   * The eight tag_ fields hold consecutive values from 2131231331 to 2131231338, with no other
   * field between them.
   */
  public static final int tag_accessibility_actions = 2131231331;

  public static final int tag_accessibility_clickable_spans = 2131231332;

  public static final int tag_accessibility_heading = 2131231333;

  public static final int tag_accessibility_pane_title = 2131231334;

  public static final int tag_screen_reader_focusable = 2131231335;

  public static final int tag_transition_group = 2131231336;

  public static final int tag_unhandled_key_event_manager = 2131231337;

  public static final int tag_unhandled_key_listeners = 2131231338;

  /**
   * Distinct from the capitalized Text field above (2131230730), even though only the first
   * letter's case differs.
   */
  public static final int text = 2131231339;

  public static final int text2 = 2131231340;

  public static final int textSpacerNoButtons = 2131231341;

  public static final int textSpacerNoTitle = 2131231342;

  public static final int textView = 2131231343;

  public static final int textView2 = 2131231344;

  public static final int textView3 = 2131231345;

  public static final int time = 2131231346;

  public static final int time_board = 2131231347;

  public static final int time_date_picker = 2131231348;

  public static final int tip_dialog = 2131231349;

  public static final int title = 2131231350;

  public static final int titleDividerNoCustom = 2131231351;

  public static final int title_header = 2131231352;

  public static final int title_template = 2131231353;

  public static final int toolbar = 2131231354;

  public static final int top = 2131231355;

  public static final int topPanel = 2131231356;

  public static final int try_again = 2131231357;

  public static final int tv_account_way = 2131231358;

  public static final int tv_blue = 2131231359;

  public static final int tv_breath_name = 2131231360;

  public static final int tv_cancel = 2131231361;

  public static final int tv_check_version = 2131231362;

  public static final int tv_cold = 2131231363;

  public static final int tv_content = 2131231364;

  /**
   * tv_ctrl_1 to tv_ctrl_8 run from 2131231365 to 2131231372, in step with the iv_ctrl run;
   * tv_ctrl_n minus iv_ctrl_n is 288 for every n from 1 to 8.
   */
  public static final int tv_ctrl_1 = 2131231365;

  public static final int tv_ctrl_2 = 2131231366;

  public static final int tv_ctrl_3 = 2131231367;

  public static final int tv_ctrl_4 = 2131231368;

  public static final int tv_ctrl_5 = 2131231369;

  public static final int tv_ctrl_6 = 2131231370;

  public static final int tv_ctrl_7 = 2131231371;

  public static final int tv_ctrl_8 = 2131231372;

  public static final int tv_curr_play_music_mode = 2131231373;

  public static final int tv_current_network_name = 2131231374;

  public static final int tv_current_num = 2131231375;

  public static final int tv_data_show = 2131231376;

  public static final int tv_day = 2131231377;

  public static final int tv_day_durtime = 2131231378;

  public static final int tv_day_night_name = 2131231379;

  public static final int tv_day_time = 2131231380;

  public static final int tv_dev_ctrl_breath = 2131231381;

  public static final int tv_dev_ctrl_color = 2131231382;

  public static final int tv_device_edit_name = 2131231383;

  public static final int tv_device_mark_name = 2131231384;

  public static final int tv_device_name = 2131231385;

  public static final int tv_dialog_change_name = 2131231386;

  public static final int tv_done = 2131231387;

  public static final int tv_dot_num = 2131231388;

  public static final int tv_dot_num_title = 2131231389;

  public static final int tv_durtime = 2131231390;

  public static final int tv_group_name = 2131231391;

  /**
   * The field name is tv_grren as written. A reference spelled any other way does not resolve to
   * this field, because this class has no tv_green field.
   */
  public static final int tv_grren = 2131231392;

  public static final int tv_header_title = 2131231393;

  public static final int tv_is_recy = 2131231394;

  public static final int tv_item_music_name = 2131231395;

  public static final int tv_item_singer = 2131231396;

  public static final int tv_main_device_item_title = 2131231397;

  public static final int tv_main_item_title = 2131231398;

  public static final int tv_manager_bind_num = 2131231399;

  public static final int tv_manager_group_name = 2131231400;

  public static final int tv_music_artist = 2131231401;

  public static final int tv_music_name = 2131231402;

  public static final int tv_music_singer = 2131231403;

  public static final int tv_night = 2131231404;

  public static final int tv_night_durtime = 2131231405;

  public static final int tv_night_time = 2131231406;

  public static final int tv_record = 2131231407;

  public static final int tv_red = 2131231408;

  /**
   * The tv_rgb_ fields sort as b, g, r, so their values 2131231409, 2131231410 and 2131231411 run
   * in the reverse of R, G, B order.
   */
  public static final int tv_rgb_b = 2131231409;

  public static final int tv_rgb_g = 2131231410;

  public static final int tv_rgb_r = 2131231411;

  public static final int tv_setting_cancel = 2131231412;

  public static final int tv_setting_done = 2131231413;

  public static final int tv_switch = 2131231414;

  public static final int tv_time = 2131231415;

  public static final int tv_title = 2131231416;

  public static final int tv_user_info_account = 2131231417;

  public static final int tv_user_info_icon = 2131231418;

  public static final int tv_warm = 2131231419;

  public static final int txt_name = 2131231420;

  public static final int unchecked = 2131231421;

  public static final int uniform = 2131231422;

  public static final int up = 2131231423;

  public static final int useLogo = 2131231424;

  public static final int user_info_account = 2131231425;

  public static final int user_info_change_password = 2131231426;

  public static final int user_info_img = 2131231427;

  public static final int user_info_name = 2131231428;

  public static final int viewfinder_content = 2131231429;

  public static final int voice_mode = 2131231430;

  public static final int voice_switch = 2131231431;

  public static final int we_chat_number = 2131231432;

  public static final int withText = 2131231433;

  public static final int working_tip = 2131231434;

  public static final int wrap_content = 2131231435;

  public static final int x = 2131231436;

  public static final int x_light_magento = 2131231437;

  public static final int x_light_orange = 2131231438;

  /**
   * Last and highest value. It is 719 above ALT, which matches 720 fields with one value each, and
   * it stays below Integer.MAX_VALUE (2147483647), so every value here is a positive int with no
   * overflow.
   */
  public static final int yellow = 2131231439;
}
