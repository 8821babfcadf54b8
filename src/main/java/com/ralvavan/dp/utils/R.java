package com.ralvavan.dp.utils;

/**
 * Class permettant de simuler le fonctionnement du R. Lors de l'utilisation hors contexte Applicative, les fichiers
 * R.java lambda (ceux des projets qui incluent le projet) ne continnent pas les ID des ressources incluses, necessaire au bon
 * fonctionnement de la librairie. On utilise donc les ressources trouvées grâce à ce R.java
 * 
 */
public final class R {

	public static final class attr {
		public static final int afDefaultSrc = 0x7f010000;
		public static final int afUrl = 0x7f010001;
		public static final int adInDensity = 0x7f010002;

	}

	public static final class drawable {

		public static final int icon = 0x7f020111;
		public static final int ic_fullscreen = 0x7f02010d;
		public static final int ic_launcher = 0x7f02010e;
		public static final int ic_pause = 0x7f02010f;
		public static final int ic_play = 0x7f020110;

		public static final int media_control_bar_strech = 0x7f020115;
		public static final int media_control_bar_back = 0x7f020114;

		public static final int background_waiting = 0x7f0200fb;

		public static final int paged_indicator_dot_normal = 0x7f02011d;
		public static final int paged_indicator_dot_selected = 0x7f02011e;

		public static final int paged_indicator_dot = 0x7f02011c;

		public static final int scrollbar_handle_vertical = 0x7f02012c;
		public static final int scrollbar_handle_horizontal = 0x7f02012b;
		public static final int scrollbar_handle_holo_dark = 0x7f02012a;
		public static final int popup_arrow_bottom = 0x7f020120;
		public static final int popup_arrow_left = 0x7f020121;
		public static final int popup_arrow_top = 0x7f020123;
		public static final int popup_arrow_right = 0x7f020122;
		public static final int popup_edges = 0x7f020124;
		public static final int arrow_readmore = 0x7f0200fa;

	}

	public static final class id {
		public static final int ldpi = 0x7f050000;
		public static final int mdpi = 0x7f050001;
		public static final int hdpi = 0x7f050002;
		public static final int xhdpi = 0x7f050003;

		public static final int contener = 0x7f050072;
		public static final int layout_progress = 0x7f050077;

		public static final int mediacontroller_progress = 0x7f050078;
		public static final int mediacontroller_progress2 = 0x7f05007e;

		public static final int caption = 0x7f050074;
		public static final int pause = 0x7f050073;
		public static final int cancelButton = 0x7f050088;
		public static final int notifLayout = 0x7f050089;
		public static final int notifImage = 0x7f05008a;
		public static final int notifTitle = 0x7f05008b;
		public static final int notifProgressBar = 0x7f05008d;
		public static final int notifText = 0x7f05008c;
		public static final int notifGlobalProgressBar = 0x7f05008f;
		public static final int notifGlobalText = 0x7f05008e;
		public static final int linearLayout1 = 0x7f050090;
		public static final int slash = 0x7f050079;
		public static final int fullscreen = 0x7f05007b;
		public static final int contener2 = 0x7f05007c;

		public static final int time_control = 0x7f050075;
		public static final int time_current2 = 0x7f05007d;
		public static final int time_current = 0x7f050076;
		public static final int time = 0x7f05007a;
		public static final int notifDownloadTitle = 0x7f050081;
		public static final int notifDownloadProgressBar = 0x7f050082;
		public static final int notifDownloadImage = 0x7f050080;
		public static final int notifDownloadLayout = 0x7f05007f;
		public static final int notifDownloadSubTitle = 0x7f050083;

		public static final int progressBar1 = 0x7f050086;
		public static final int textView2 = 0x7f050087;
		public static final int linearLayout2 = 0x7f050085;
		public static final int linearLayout = 0x7f050084;
	}

	public static final class layout {

		public static final int main = 0x7f030020;
		public static final int progress_layout = 0x7f030024;
		public static final int status_bar_progress_download_last = 0x7f030028;
		public static final int status_simple = 0x7f03002b;
		public static final int media_controller = 0x7f030021;
		public static final int media_controller_recorder = 0x7f030022;
		public static final int status_double_progress_download = 0x7f030029;
		public static final int notification_template_download = 0x7f030023;
		public static final int status_error = 0x7f03002a;
	}

	public static final class string {
		public static final int utils_cancel = 0x7f060001;
		public static final int yes = 0x7f06000b;
		public static final int no = 0x7f06000c;
		public static final int confirm_cancel = 0x7f06000a;
		public static final int utils_extracting = 0x7f060000;

		public static final int download_error = 0x7f060002;
		public static final int download_error_cannot_resume = 0x7f060003;
		public static final int download_error_file_already_exists = 0x7f060004;
		public static final int download_error_http_data_error = 0x7f060005;
		public static final int download_error_too_many_redirects = 0x7f060007;
		public static final int download_error_unhandled_http_code = 0x7f060008;
		public static final int download_error_device_not_found = 0x7f060009;
		public static final int download_error_insufficient_space = 0x7f060006;

		public static final int download_task_error_connection_lost = 0x7f060011;
		public static final int download_task_error_no_active_connection = 0x7f06000e;
		public static final int download_task_error_no_connection = 0x7f06000d;
		public static final int download_task_error_no_space_sdard = 0x7f06000f;
		public static final int download_task_error_no_enough_space_sdard = 0x7f060010;

		public static final int utils_unzip_error_nospace = 0x7f06001b;
		public static final int utils_unzip_error_ioerror = 0x7f06001c;
		public static final int utils_unzip_error_filenotfound = 0x7f06001d;
		public static final int utils_unzip_error_ziperror = 0x7f06001e;
		public static final int utils_unzip_error_cancelled = 0x7f06001f;

		public static final int app_name = 0x7f060021;
		public static final int hello = 0x7f060020;
		// Titre de la notification du Task lors du téléchargement d'un livre
		public static final int download_task_label_downloading = 0x7f060012;
		public static final int download_task_label_download_finished = 0x7f060013;

		public static final int unzip_task_error_nospace = 0x7f060014;
		public static final int unzip_task_error_ioerror = 0x7f060015;
		public static final int unzip_task_error_filenotfound = 0x7f060016;
		public static final int unzip_task_error_ziperror = 0x7f060017;
		public static final int unzip_task_error_cancelled = 0x7f060018;
		public static final int task_notif_pending_download = 0x7f060019;
		public static final int task_notif_pending_downloads = 0x7f06001a;
	}

	public static final class style {
		public static final int NotificationText = 0x7f070000;
		public static final int NotificationTitle = 0x7f070001;
		public static final int ForceDialogThemeSelector = 0x7f070002;
	}

	public static final class styleable {

		public static final int[] AsyncImageView = { 0x7f010000, 0x7f010001, 0x7f010002 };
		public static final int AsyncImageView_afDefaultSrc = 0;
		public static final int AsyncImageView_afUrl = 1;
		public static final int AsyncImageView_adInDensity = 2;

	}
}
