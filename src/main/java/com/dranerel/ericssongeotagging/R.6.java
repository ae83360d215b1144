package com.dranerel.ericssongeotagging;

/**
 * Holds the nested resource classes for menu, string, style and styleable constants.
 */
public final class R {

    public static final class menu {
        public static final int checkin = 0x7f090000;
        public static final int login = 0x7f090001;
        public static final int main = 0x7f090002;
        public static final int main_atp = 0x7f090003;
        public static final int menu = 0x7f090004;
        public static final int sign_menu = 0x7f090005;
        public static final int upoad_menu = 0x7f090006;
    }

    public static final class string {
        public static final int action_websearch = 0x7f070035;
        public static final int app_name = 0x7f070004;
        public static final int app_not_available = 0x7f070036;
        public static final int atp_checklist = 0x7f070025;
        public static final int btn_check_in = 0x7f070028;
        public static final int btn_check_in_form = 0x7f070029;
        public static final int btn_sign_in = 0x7f070027;
        public static final int capture_info = 0x7f070001;
        public static final int contact = 0x7f070019;
        public static final int copyrights = 0x7f070006;
        public static final int date = 0x7f070017;
        public static final int drawer_close = 0x7f070034;
        public static final int drawer_open = 0x7f070033;
        public static final int gcm_deleted = 0x7f070003;
        public static final int gsm_rbs = 0x7f070026;
        public static final int hint_other = 0x7f07000f;
        public static final int hw_rev = 0x7f07001f;
        public static final int in_meter = 0x7f07002a;
        public static final int item = 0x7f070016;
        public static final int lat = 0x7f070007;
        public static final int longi = 0x7f070008;
        public static final int menu_atp = 0x7f07002e;
        public static final int menu_capture = 0x7f070031;
        public static final int menu_config = 0x7f07002f;
        public static final int menu_installation = 0x7f070030;
        public static final int menu_settings = 0x7f070005;
        public static final int na = 0x7f070011;
        public static final int nok = 0x7f070012;
        public static final int notes_it = 0x7f070022;
        public static final int ok = 0x7f070010;
        public static final int other = 0x7f07000e;
        public static final int pending_item = 0x7f070032;
        public static final int person = 0x7f070018;
        public static final int photo_name = 0x7f070015;
        public static final int plugin_unit = 0x7f07001a;
        public static final int po_number_svc = 0x7f07000d;
        public static final int product_no = 0x7f07001d;
        public static final int region = 0x7f07000b;
        public static final int remark = 0x7f070014;
        public static final int rx_signal_str = 0x7f070023;
        public static final int rx_signal_str_value = 0x7f070024;
        public static final int serial_no = 0x7f07001e;
        public static final int site_address = 0x7f07000c;
        public static final int site_id = 0x7f070009;
        public static final int site_name = 0x7f07000a;
        public static final int sn = 0x7f07002b;
        public static final int str_atp_form_type = 0x7f07003b;
        public static final int str_capture_form_type = 0x7f07003e;
        public static final int str_config_form_type = 0x7f070039;
        public static final int str_enclosure_form_type = 0x7f07003a;
        public static final int str_installation_form_type = 0x7f07003d;
        public static final int str_rbs_form_model = 0x7f070037;
        public static final int str_remark_type = 0x7f070041;
        public static final int str_siu_tcu_form_type = 0x7f07003c;
        public static final int str_status_type = 0x7f070042;
        public static final int str_trm_form_model = 0x7f070038;
        public static final int str_value1_type = 0x7f07003f;
        public static final int str_value2_type = 0x7f070040;
        public static final int sw_rev = 0x7f070020;
        public static final int text_password = 0x7f07002d;
        public static final int text_username = 0x7f07002c;
        public static final int ts_slot = 0x7f070021;
        public static final int type = 0x7f07001c;
        public static final int unit = 0x7f07001b;
        public static final int value = 0x7f070013;
        public static final int version = 0x7f070000;
        public static final int wrong_po = 0x7f070002;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int spinnerStyle = 0x7f080002;
    }

    public static final class styleable {
        public static final int[] FormAttrs = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007 };

        public static final int FormAttrs_autofills = 3;
        public static final int FormAttrs_available_values = 4;
        public static final int FormAttrs_form_model = 2;
        public static final int FormAttrs_form_type = 0;
        public static final int FormAttrs_is_caption = 6;
        public static final int FormAttrs_is_other_value = 7;
        public static final int FormAttrs_newtag = 5;
        public static final int FormAttrs_value_type = 1;
    }
}
