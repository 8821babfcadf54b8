package com.ralvavan.dp.connection;

public final class R {
    public static final class attr {
        public static final int adInDensity = 0x7f010002;
        public static final int afDefaultSrc = 0x7f010000;
        public static final int afUrl = 0x7f010001;
    }
    public static final class drawable {
        public static final int arrow_readmore = 0x7f0200fa;
        public static final int background_waiting = 0x7f0200fb;
        public static final int ic_fullscreen = 0x7f02010d;
        public static final int ic_launcher = 0x7f02010e;
        public static final int ic_pause = 0x7f02010f;
        public static final int ic_play = 0x7f020110;
        public static final int icon = 0x7f020111;
        public static final int media_control_bar_back = 0x7f020114;
        public static final int media_control_bar_strech = 0x7f020115;
        public static final int paged_indicator_dot = 0x7f02011c;
        public static final int paged_indicator_dot_normal = 0x7f02011d;
        public static final int paged_indicator_dot_selected = 0x7f02011e;
        public static final int popup_arrow_bottom = 0x7f020120;
        public static final int popup_arrow_left = 0x7f020121;
        public static final int popup_arrow_right = 0x7f020122;
        public static final int popup_arrow_top = 0x7f020123;
        public static final int popup_edges = 0x7f020124;
        public static final int scrollbar_handle_holo_dark = 0x7f02012a;
        public static final int scrollbar_handle_horizontal = 0x7f02012b;
        public static final int scrollbar_handle_vertical = 0x7f02012c;
    }
    public static final class id {
        public static final int cancelButton = 0x7f050088;
        public static final int caption = 0x7f050074;
        public static final int contener = 0x7f050072;
        public static final int contener2 = 0x7f05007c;
        public static final int fullscreen = 0x7f05007b;
        public static final int hdpi = 0x7f050002;
        public static final int layout_progress = 0x7f050077;
        public static final int ldpi = 0x7f050000;
        public static final int linearLayout = 0x7f050084;
        public static final int linearLayout1 = 0x7f050090;
        public static final int linearLayout2 = 0x7f050085;
        public static final int mdpi = 0x7f050001;
        public static final int mediacontroller_progress = 0x7f050078;
        public static final int mediacontroller_progress2 = 0x7f05007e;
        public static final int notifDownloadImage = 0x7f050080;
        public static final int notifDownloadLayout = 0x7f05007f;
        public static final int notifDownloadProgressBar = 0x7f050082;
        public static final int notifDownloadSubTitle = 0x7f050083;
        public static final int notifDownloadTitle = 0x7f050081;
        public static final int notifGlobalProgressBar = 0x7f05008f;
        public static final int notifGlobalText = 0x7f05008e;
        public static final int notifImage = 0x7f05008a;
        public static final int notifLayout = 0x7f050089;
        public static final int notifProgressBar = 0x7f05008d;
        public static final int notifText = 0x7f05008c;
        public static final int notifTitle = 0x7f05008b;
        public static final int pause = 0x7f050073;
        public static final int progressBar1 = 0x7f050086;
        public static final int slash = 0x7f050079;
        public static final int textView2 = 0x7f050087;
        public static final int time = 0x7f05007a;
        public static final int time_control = 0x7f050075;
        public static final int time_current = 0x7f050076;
        public static final int time_current2 = 0x7f05007d;
        public static final int xhdpi = 0x7f050003;
    }
    public static final class layout {
        public static final int main = 0x7f030020;
        public static final int media_controller = 0x7f030021;
        public static final int media_controller_recorder = 0x7f030022;
        public static final int notification_template_download = 0x7f030023;
        public static final int progress_layout = 0x7f030024;
        public static final int status_bar_progress_download_last = 0x7f030028;
        public static final int status_double_progress_download = 0x7f030029;
        public static final int status_error = 0x7f03002a;
        public static final int status_simple = 0x7f03002b;
    }
    public static final class string {
        public static final int _a___a_remaining = 0x7f060042;
        public static final int a_new_version_is_now_available__would_you_like_to_update_it__ = 0x7f060043;
        public static final int an_error_occurred = 0x7f060044;
        public static final int an_email_has_been_sent_to_restore_your_password = 0x7f0600a0;
        public static final int app_name = 0x7f060021;
        public static final int account = 0x7f060090;
        public static final int account_management = 0x7f06006a;
        public static final int account__logged___a_ = 0x7f06006b;
        public static final int back = 0x7f060045;
        public static final int buy_test_issue = 0x7f06006e;
        public static final int bypass_appstore = 0x7f060046;
        public static final int bookmark = 0x7f06006c;
        public static final int bookmarks = 0x7f06006d;
        public static final int buy = 0x7f06005b;
        public static final int can_t_reach_the_server__the_issue_was_not_downloaded_ = 0x7f060047;
        public static final int cancel = 0x7f06006f;
        public static final int change_password = 0x7f0600a3;
        public static final int confirm = 0x7f060070;
        public static final int close = 0x7f06005c;
        public static final int confirm_cancel = 0x7f06000a;
        public static final int continue_ = 0x7f06003b;
        public static final int create = 0x7f060071;
        public static final int create_account = 0x7f060072;
        public static final int create_an_account_if_you_don_t_have_one_yet__nit_s_free_and_easy_ = 0x7f060073;
        public static final int creating___ = 0x7f060074;
        public static final int download = 0x7f06005f;
        public static final int demo_version = 0x7f060040;
        public static final int device_linked_to_the_account__ = 0x7f060095;
        public static final int delete = 0x7f06005d;
        public static final int delete_all = 0x7f060048;
        public static final int delete_issue = 0x7f060075;
        public static final int do_you_want_to_delete_this_issue = 0x7f060076;
        public static final int do_you_want_to_erase_the_content_of_this_issue___you_can_re_download_it_again = 0x7f06005e;
        public static final int do_you_want_to_unlink_this_device_from_this_account__ = 0x7f060098;
        public static final int dowloaded_issues__swipe_to_delete_ = 0x7f060077;
        public static final int download_error = 0x7f060002;
        public static final int download_error_cannot_resume = 0x7f060003;
        public static final int download_error_file_already_exists = 0x7f060004;
        public static final int download_error_http_data_error = 0x7f060005;
        public static final int download_error_insufficient_space = 0x7f060006;
        public static final int download_error_too_many_redirects = 0x7f060007;
        public static final int download_error_unhandled_http_code = 0x7f060008;
        public static final int download_error_device_not_found = 0x7f060009;
        public static final int download_failed__please_check_your_connection_and_retry_ = 0x7f060078;
        public static final int download_task_error_no_connection = 0x7f06000d;
        public static final int download_task_error_no_active_connection = 0x7f06000e;
        public static final int download_task_error_no_space_sdard = 0x7f06000f;
        public static final int download_task_error_no_enough_space_sdard = 0x7f060010;
        public static final int download_task_error_connection_lost = 0x7f060011;
        public static final int download_task_label_downloading = 0x7f060012;
        public static final int download_task_label_download_finished = 0x7f060013;
        public static final int downloading___ = 0x7f060049;
        public static final int downloading = 0x7f060079;
        public static final int email = 0x7f06007a;
        public static final int enter_your_email___ = 0x7f060092;
        public static final int enter_your_password___ = 0x7f060093;
        public static final int erase_this_issue = 0x7f060060;
        public static final int exempleagmail_com = 0x7f06007b;
        public static final int error = 0x7f06003c;
        public static final int free_issue = 0x7f060062;
        public static final int free = 0x7f060061;
        public static final int get = 0x7f060063;
        public static final int free_space = 0x7f06007c;
        public static final int hello = 0x7f060020;
        public static final int issue_not_loaded_ = 0x7f06007d;
        public static final int library = 0x7f060064;
        public static final int link = 0x7f060096;
        public static final int login = 0x7f06007e;
        public static final int login___ = 0x7f06007f;
        public static final int logout = 0x7f060080;
        public static final int logout___ = 0x7f060081;
        public static final int lose_password = 0x7f06009f;
        public static final int loading = 0x7f06003d;
        public static final int no = 0x7f06000c;
        public static final int no_network__please_try_again = 0x7f06004e;
        public static final int no_connection = 0x7f06004d;
        public static final int memory = 0x7f06004a;
        public static final int memory_management = 0x7f06004b;
        public static final int new_account = 0x7f06009c;
        public static final int new_version = 0x7f06004c;
        public static final int no_network__please_try_again_ = 0x7f06004f;
        public static final int obtain = 0x7f060065;
        public static final int please_wait___ = 0x7f06003e;
        public static final int processing___ = 0x7f060050;
        public static final int ok = 0x7f060082;
        public static final int open_in_safari = 0x7f0600a1;
        public static final int password = 0x7f060083;
        public static final int read = 0x7f060066;
        public static final int space_used_by_the_application = 0x7f060084;
        public static final int store = 0x7f060067;
        public static final int summary = 0x7f060068;
        public static final int the_file_is_missing = 0x7f06003f;
        public static final int please_fill_your_email_address = 0x7f06009e;
        public static final int please_fill_empty_fields = 0x7f060099;
        public static final int subscriptions_can_t_be_tested_on_the_simulator = 0x7f060053;
        public static final int this_mobile_app_is_running_in_demo_mode_as_it_does_not_include_a_valid_application_license__nplease_purchase_a_valid_application_license_from_the_publishing_portal_to_remove_this_warning_ = 0x7f060041;
        public static final int subscription_suceeded__it_will_be_renewed_automatically__you_can_change_your_subscription_on_your_itunes_account_settings = 0x7f06008f;
        public static final int subscriptions = 0x7f060052;
        public static final int subscribed = 0x7f060051;
        public static final int the_preview_was_not_downloaded__please_try_again_ = 0x7f060054;
        public static final int the_passwords_don_t_match__please_try_again_ = 0x7f060086;
        public static final int the_emails_don_t_match__please_try_again_ = 0x7f060085;
        public static final int this_account_doest_not_exists__do_you_want_to_create_it_and_link_this_device__ = 0x7f06009d;
        public static final int this_device_has_been_unlinked_from_this_account = 0x7f06009b;
        public static final int this_device_is_now_linked_to_this_account___a__ = 0x7f06009a;
        public static final int this_item_is_not_available_ = 0x7f060087;
        public static final int this_product_does_not_exists = 0x7f0600a2;
        public static final int you_have_to_download_this_issue_to_read_it__do_you_want_to_download_it_now__ = 0x7f06008c;
        public static final int you_are_about_to_buy_a_test_issue__do_you_want_to_bypass_the_appstore__ = 0x7f060089;
        public static final int you_are_not_allowed_to_make_payments_ = 0x7f06008a;
        public static final int you_must_be_connected_to_internet_to_buy_ = 0x7f06008d;
        public static final int you_must_be_connected_to_internet_to_download_ = 0x7f06008e;
        public static final int this_product_is_not_available_on_the_app_store = 0x7f060055;
        public static final int you_must_have_a_connection_to_download_issues = 0x7f060058;
        public static final int your_simulator_is_not_set_as_a_test_device_on_avepublishing_com__use_the_udid_in_the_log_to_set_it_as_a_test_device = 0x7f060059;
        public static final int your_simulator_is_not_set_as_a_test_device_on_appstudio_quark_com__use_the_udid_in_the_log_to_set_it_as_a_test_device = 0x7f06005a;
        public static final int use_the_store_tab_to_purchase_issues__they_will_then_appear_in_your_library_ = 0x7f060069;
        public static final int use_appstore = 0x7f060057;
        public static final int with_an_account__you_can_synchronize_your_purchases_and_subscriptions_on_diffent_devices = 0x7f060091;
        public static final int unavailable = 0x7f060056;
        public static final int unlink = 0x7f060094;
        public static final int unlink_this_device = 0x7f060097;
        public static final int you_can_link_your_account_to_up_to_five_different_devices_ = 0x7f06008b;
        public static final int using_an_account_will_help_you_protect_the_purchases_you_make_ = 0x7f060088;
        public static final int task_notif_pending_download = 0x7f060019;
        public static final int task_notif_pending_downloads = 0x7f06001a;
        public static final int unzip_task_error_nospace = 0x7f060014;
        public static final int unzip_task_error_ioerror = 0x7f060015;
        public static final int unzip_task_error_filenotfound = 0x7f060016;
        public static final int unzip_task_error_ziperror = 0x7f060017;
        public static final int unzip_task_error_cancelled = 0x7f060018;
        public static final int utils_extracting = 0x7f060000;
        public static final int utils_cancel = 0x7f060001;
        public static final int utils_unzip_error_nospace = 0x7f06001b;
        public static final int utils_unzip_error_ioerror = 0x7f06001c;
        public static final int utils_unzip_error_filenotfound = 0x7f06001d;
        public static final int utils_unzip_error_ziperror = 0x7f06001e;
        public static final int utils_unzip_error_cancelled = 0x7f06001f;
        public static final int dp_connection_error_ok = 0x7f06002e;
        public static final int dp_connection_error_bad_application = 0x7f060028;
        public static final int dp_connection_error_limit_reached = 0x7f060029;
        public static final int dp_connection_error_malformed_data = 0x7f06002a;
        public static final int dp_connection_error_no_connection = 0x7f06002b;
        public static final int dp_connection_error_no_server_connection = 0x7f06002c;
        public static final int dp_connection_error_no_session = 0x7f06002d;
        public static final int dp_connection_error_valid_application_certificate = 0x7f060032;
        public static final int dp_connection_error_action_failed = 0x7f060031;
        public static final int dp_connection_error_check_login = 0x7f06002f;
        public static final int dp_connection_error_missing_fields = 0x7f060030;
        public static final int dp_connection_error_unknown = 0x7f060039;
        public static final int dp_connection_error_account_not_valid = 0x7f06003a;
        public static final int dp_connection_error_user_session_already_exists = 0x7f060038;
        public static final int dp_connection_error_session_already_exists = 0x7f060037;
        public static final int dp_connection_error_user_creation = 0x7f060033;
        public static final int dp_connection_error_issue_not_found = 0x7f060034;
        public static final int dp_connection_error_issue_not_acquired = 0x7f060035;
        public static final int dp_connection_error_login_already_created = 0x7f060036;
        public static final int dp_connection_error_database = 0x7f060023;
        public static final int dp_connection_error_manifest_mismatch = 0x7f060024;
        public static final int dp_connection_error_server = 0x7f060025;
        public static final int dp_connection_error_timeout = 0x7f060026;
        public static final int dp_connection_error_missing_certificate = 0x7f060027;
        public static final int dp_connection_error_bad_parameter = 0x7f060022;
        public static final int dp_connection_error_bad_marketplace = 0x7f0600a4;
        public static final int yes = 0x7f06000b;
    }
    public static final class style {
        public static final int ForceDialogThemeSelector = 0x7f070002;
        public static final int NotificationText = 0x7f070000;
        public static final int NotificationTitle = 0x7f070001;
    }
    public static final class styleable {
        /** Attributes that can be used with a AsyncImageView: adInDensity, afDefaultSrc and afUrl.
           @see #AsyncImageView_adInDensity
           @see #AsyncImageView_afDefaultSrc
           @see #AsyncImageView_afUrl
         */
        public static final int[] AsyncImageView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.ralvavan.dp.connection.R.attr#adInDensity}
          attribute's value can be found in the {@link #AsyncImageView} array.
        */
        public static final int AsyncImageView_adInDensity = 2;
        /**
          <p>This symbol is the offset where the {@link com.ralvavan.dp.connection.R.attr#afDefaultSrc}
          attribute's value can be found in the {@link #AsyncImageView} array.
        */
        public static final int AsyncImageView_afDefaultSrc = 0;
        /**
          <p>This symbol is the offset where the {@link com.ralvavan.dp.connection.R.attr#afUrl}
          attribute's value can be found in the {@link #AsyncImageView} array.
        */
        public static final int AsyncImageView_afUrl = 1;
    }
}
