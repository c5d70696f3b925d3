package com.app.aza;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int cc = 2130837528;
    }

    public static final class array {
        private array() {}

        public static int array_sexnurse = 2130903040;
        public static int array_sexpatient = 2130903041;
        public static int array_vaziatshakhs = 2130903042;
    }

    public static final class color {
        private color() {}

        public static int White = 2131099648;
        public static int blue_o = 2131099692;
        public static int colorAccent = 2131099714;
        public static int colorPrimary = 2131099715;
        public static int colorPrimaryDark = 2131099716;
        public static int ghabli = 2131099783;
        public static int red_btn_bg_color = 2131100294;
        public static int selector_text_view = 2131100314;
    }

    public static final class dimen {
        private dimen() {}

        public static int nav_header_height = 2131165742;
        public static int search_view_inset = 2131165777;
    }

    public static final class drawable {
        private drawable() {}

        public static int aaaa = 2131230731;
        public static int adapt = 2131230811;
        public static int arrow_down = 2131230812;
        public static int arrow_up = 2131230813;
        public static int back = 2131230816;
        public static int back2 = 2131230817;
        public static int background = 2131230818;
        public static int backgroundbar = 2131230819;
        public static int backrequestdriver = 2131230820;
        public static int btruck = 2131230830;
        public static int c_sel = 2131230834;
        public static int care1 = 2131230835;
        public static int care2 = 2131230836;
        public static int d_sel = 2131230861;
        public static int dast = 2131230862;
        public static int dor = 2131230870;
        public static int empty = 2131230871;
        public static int enter_button = 2131230872;
        public static int eye_location = 2131230875;
        public static int fff = 2131230876;
        public static int floatback = 2131230877;
        public static int header = 2131230881;
        public static int ic_account = 2131230886;
        public static int ic_back = 2131230888;
        public static int ic_close_black_24dp = 2131230897;
        public static int ic_directions = 2131230901;
        public static int ic_exit = 2131230902;
        public static int ic_flag_black_24dp = 2131230906;
        public static int ic_hazer = 2131230907;
        public static int ic_headset = 2131230908;
        public static int ic_history = 2131230909;
        public static int ic_info = 2131230911;
        public static int ic_keyboard_voice_black_24dp = 2131230914;
        public static int ic_menu_share = 2131230921;
        public static int ic_my_location_black_24dp = 2131230928;
        public static int ic_right_tick = 2131230929;
        public static int ic_route = 2131230930;
        public static int ic_settings_black_24dp = 2131230934;
        public static int ic_storage_black_24dp = 2131230935;
        public static int ic_style_black_24dp = 2131230936;
        public static int ic_time_check = 2131230937;
        public static int ic_timelapse_black_24dp = 2131230938;
        public static int ic_user = 2131230939;
        public static int logo = 2131230943;
        public static int logoss = 2131230944;
        public static int midwife1 = 2131230963;
        public static int midwife2 = 2131230964;
        public static int mokhatab = 2131230965;
        public static int motorbike = 2131230966;
        public static int notification = 2131230978;
        public static int parastooo = 2131230993;
        public static int pardakht = 2131230994;
        public static int person_marker = 2131230995;
        public static int person_marker2 = 2131230996;
        public static int pin12 = 2131230997;
        public static int pin21 = 2131230998;
        public static int pinmark2 = 2131230999;
        public static int professional1 = 2131231004;
        public static int professional2 = 2131231005;
        public static int safarrr = 2131231008;
        public static int selector_background_example = 2131231010;
        public static int shap = 2131231011;
        public static int shape = 2131231012;
        public static int toastd = 2131231018;
        public static int truck = 2131231021;
        public static int user_profile_image_background = 2131231022;
        public static int white_back = 2131231025;
    }

    public static final class id {
        private id() {}

        public static int A = 2131361792;
        public static int A1 = 2131361793;
        public static int A2 = 2131361794;
        public static int A3 = 2131361795;
        public static int B = 2131361797;
        public static int B1 = 2131361798;
        public static int B2 = 2131361799;
        public static int B3 = 2131361800;
        public static int B4 = 2131361801;
        public static int C = 2131361804;
        public static int C1 = 2131361805;
        public static int C10 = 2131361806;
        public static int C11 = 2131361807;
        public static int C2 = 2131361808;
        public static int C3 = 2131361809;
        public static int C4 = 2131361810;
        public static int C5 = 2131361811;
        public static int C6 = 2131361812;
        public static int C7 = 2131361813;
        public static int C8 = 2131361814;
        public static int C9 = 2131361815;
        public static int D = 2131361817;
        public static int D1 = 2131361818;
        public static int D2 = 2131361819;
        public static int D3 = 2131361820;
        public static int D4 = 2131361821;
        public static int D5 = 2131361822;
        public static int E = 2131361823;
        public static int E1 = 2131361824;
        public static int E2 = 2131361825;
        public static int E3 = 2131361826;
        public static int E4 = 2131361827;
        public static int action_location = 2131361897;
        public static int action_voice_rec = 2131361904;
        public static int active = 2131361906;
        public static int address1 = 2131361909;
        public static int address2 = 2131361910;
        public static int aname = 2131361918;
        public static int animview = 2131361921;
        public static int aphone = 2131361925;
        public static int app_name = 2131361926;
        public static int back = 2131361935;
        public static int bottonpart = 2131361946;
        public static int btnadd = 2131361961;
        public static int callbydriver = 2131361965;
        public static int checkbox_terms = 2131361979;
        public static int clearButton = 2131361988;
        public static int clock = 2131361993;
        public static int close = 2131361995;
        public static int codeinput = 2131361997;
        public static int date = 2131362018;
        public static int delete = 2131362024;
        public static int delivery = 2131362025;
        public static int desc = 2131362028;
        public static int descf = 2131362029;
        public static int detail = 2131362035;
        public static int done = 2131362045;
        public static int downcount = 2131362046;
        public static int drawer_layout = 2131362055;
        public static int driverdetail = 2131362056;
        public static int driverid = 2131362057;
        public static int driverkind = 2131362058;
        public static int drivername = 2131362059;
        public static int empty = 2131362078;
        public static int emza = 2131362079;
        public static int enter = 2131362083;
        public static int exit = 2131362088;
        public static int expandA = 2131362090;
        public static int expandB = 2131362091;
        public static int expandC = 2131362092;
        public static int expandD = 2131362093;
        public static int expandE = 2131362094;
        public static int expand_text_view = 2131362097;
        public static int expandableLayout1 = 2131362098;
        public static int expandableLayout2 = 2131362099;
        public static int first = 2131362109;
        public static int floating_search_view = 2131362126;
        public static int gif = 2131362136;
        public static int hPikker1 = 2131362145;
        public static int hPikker2 = 2131362146;
        public static int hazer = 2131362147;
        public static int help = 2131362151;
        public static int history = 2131362154;
        public static int id = 2131362164;
        public static int idv = 2131362165;
        public static int imageView = 2131362170;
        public static int img = 2131362171;
        public static int img1 = 2131362172;
        public static int img2 = 2131362173;
        public static int imgNeysan = 2131362174;
        public static int imgOk = 2131362175;
        public static int imgPeyk = 2131362176;
        public static int imgVanet = 2131362177;
        public static int infoSplash = 2131362187;
        public static int infouser = 2131362188;
        public static int jozeat_safar = 2131362194;
        public static int kilometrTxt = 2131362198;
        public static int kind_vehic = 2131362199;
        public static int list = 2131362214;
        public static int loc1 = 2131362218;
        public static int loc2 = 2131362219;
        public static int logosplash = 2131362220;
        public static int lstContent = 2131362221;
        public static int mabda = 2131362222;
        public static int maghsad = 2131362223;
        public static int map = 2131362224;
        public static int map_style = 2131362225;
        public static int map_trafic = 2131362226;
        public static int masir = 2131362227;
        public static int montakhab = 2131362258;
        public static int myservic = 2131362290;
        public static int name = 2131362291;
        public static int name1 = 2131362292;
        public static int name2 = 2131362293;
        public static int nav_share = 2131362294;
        public static int nav_view = 2131362295;
        public static int neysan = 2131362306;
        public static int number = 2131362316;
        public static int ok = 2131362319;
        public static int okok = 2131362320;
        public static int pardakht = 2131362329;
        public static int pay_type = 2131362337;
        public static int pbadd = 2131362339;
        public static int peyk = 2131362342;
        public static int phone = 2131362343;
        public static int phone1 = 2131362344;
        public static int phone2 = 2131362345;
        public static int phosssne2 = 2131362346;
        public static int pick = 2131362347;
        public static int price = 2131362359;
        public static int progressBar = 2131362361;
        public static int recyclerView = 2131362369;
        public static int request_id = 2131362372;
        public static int root = 2131362379;
        public static int round_trip = 2131362380;
        public static int rule = 2131362383;
        public static int saatTxt = 2131362384;
        public static int saveButton = 2131362386;
        public static int selservices = 2131362418;
        public static int send = 2131362419;
        public static int sendagain = 2131362420;
        public static int setting = 2131362421;
        public static int sexnurse = 2131362422;
        public static int sexpatitent = 2131362423;
        public static int show_services = 2131362432;
        public static int showcount = 2131362433;
        public static int signaturePad = 2131362434;
        public static int signatureimg = 2131362435;
        public static int state = 2131362461;
        public static int stop = 2131362465;
        public static int support = 2131362473;
        public static int swip = 2131362475;
        public static int tabha = 2131362477;
        public static int text = 2131362496;
        public static int textView = 2131362503;
        public static int textView2 = 2131362504;
        public static int textView3 = 2131362505;
        public static int texttool = 2131362515;
        public static int title = 2131362517;
        public static int toast_layout_root = 2131362521;
        public static int toolbar = 2131362523;
        public static int two = 2131362536;
        public static int txtadd = 2131362552;
        public static int txtversion = 2131362553;
        public static int user_profile_photo = 2131362559;
        public static int vanet = 2131362560;
        public static int vaziatshakhs = 2131362561;
        public static int vaziatshakhsroot = 2131362562;
        public static int waiting = 2131362575;
    }

    public static final class layout {
        private layout() {}

        public static int activity_active = 2131558429;
        public static int activity_dummy = 2131558430;
        public static int activity_final = 2131558431;
        public static int activity_gmap = 2131558432;
        public static int activity_gmap_on = 2131558433;
        public static int activity_history = 2131558434;
        public static int activity_infotext = 2131558435;
        public static int activity_maps = 2131558436;
        public static int activity_request = 2131558437;
        public static int activity_request_driver = 2131558438;
        public static int activity_request_up = 2131558439;
        public static int activity_services = 2131558440;
        public static int activity_services2 = 2131558441;
        public static int activity_setting = 2131558442;
        public static int activity_signature = 2131558443;
        public static int activity_splash = 2131558444;
        public static int activity_start = 2131558445;
        public static int activity_support = 2131558446;
        public static int activity_user = 2131558447;
        public static int activity_waiting = 2131558448;
        public static int adapter_history = 2131558449;
        public static int adapter_notes = 2131558450;
        public static int dialog_matches_frag = 2131558475;
        public static int dialog_question = 2131558476;
        public static int list_item_horizental = 2131558495;
        public static int material_design_login_form = 2131558508;
        public static int moshtari_list_row = 2131558516;
        public static int nav_header_navi = 2131558547;
        public static int res = 2131558568;
        public static int safar_haye_man = 2131558569;
        public static int toast = 2131558593;
    }

    public static final class menu {
        private menu() {}

        public static int menu = 2131623936;
        public static int menu_search_view = 2131623937;
        public static int navigation = 2131623938;
    }

    public static final class raw {
        private raw() {}

        public static int mapstyle = 2131755010;
        public static int notification = 2131755011;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820573;
        public static int gcm_defaultSenderId = 2131820616;
        public static int google_api_key = 2131820618;
        public static int google_api_key2 = 2131820619;
        public static int google_app_id = 2131820620;
        public static int google_crash_reporting_api_key = 2131820621;
        public static int google_maps_key = 2131820622;
        public static int google_storage_bucket = 2131820623;
        public static int navigation_drawer_close = 2131820699;
        public static int navigation_drawer_open = 2131820700;
        public static int project_id = 2131820708;
        public static int right = 2131820709;
        public static int slide_2_volunteer_professionals = 2131820711;
        public static int slide_2_volunteer_professionals_subtitle = 2131820712;
        public static int slide_3_download_and_go = 2131820713;
        public static int slide_3_download_and_go_subtitle = 2131820714;
        public static int slide_4_different_languages = 2131820715;
        public static int slide_4_different_languages_subtitle = 2131820716;
        public static int slide_5_different_languages = 2131820717;
        public static int slide_5_different_languages_subtitle = 2131820718;
        public static int title_activity_maps = 2131820720;
        public static int tutorial_done = 2131820721;
        public static int tutorial_skip = 2131820722;
        public static int wellcome = 2131820723;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131886088;
        public static int AppTheme_AppBarOverlay = 2131886089;
        public static int AppTheme_NoActionBar = 2131886090;
        public static int AppTheme_PopupOverlay = 2131886091;
        public static int AppTheme_T = 2131886092;
        public static int AppTheme_Widget_TextView = 2131886093;
        public static int TextAppearance_FontPath = 2131886554;
    }

    public static final class xml {
        private xml() {}

        public static int backup_descriptor = 2132017152;
        public static int file_paths = 2132017153;
        public static int my_backup_rules = 2132017154;
        public static int network_security_config = 2132017155;
    }
}
