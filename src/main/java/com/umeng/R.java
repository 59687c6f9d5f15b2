package com.umeng;

public final class R {
    public static final class drawable {
        public static final int umeng_common_gradient_green = 2130838086;
        public static final int umeng_common_gradient_orange = 2130838087;
        public static final int umeng_common_gradient_red = 2130838088;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130838089;
        public static final int umeng_update_btn_check_off_holo_light = 2130838090;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130838091;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130838092;
        public static final int umeng_update_btn_check_on_holo_light = 2130838093;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130838094;
        public static final int umeng_update_button_cancel_bg_focused = 2130838095;
        public static final int umeng_update_button_cancel_bg_normal = 2130838096;
        public static final int umeng_update_button_cancel_bg_selector = 2130838097;
        public static final int umeng_update_button_cancel_bg_tap = 2130838098;
        public static final int umeng_update_button_check_selector = 2130838099;
        public static final int umeng_update_button_close_bg_selector = 2130838100;
        public static final int umeng_update_button_ok_bg_focused = 2130838101;
        public static final int umeng_update_button_ok_bg_normal = 2130838102;
        public static final int umeng_update_button_ok_bg_selector = 2130838103;
        public static final int umeng_update_button_ok_bg_tap = 2130838104;
        public static final int umeng_update_close_bg_normal = 2130838105;
        public static final int umeng_update_close_bg_tap = 2130838106;
        public static final int umeng_update_dialog_bg = 2130838107;
        public static final int umeng_update_title_bg = 2130838108;
        public static final int umeng_update_wifi_disable = 2130838109;
    }

    public static final class id {
        public static final int umeng_common_icon_view = 2131559063;
        public static final int umeng_common_notification = 2131559067;
        public static final int umeng_common_notification_controller = 2131559064;
        public static final int umeng_common_progress_bar = 2131559070;
        public static final int umeng_common_progress_text = 2131559069;
        public static final int umeng_common_rich_notification_cancel = 2131559066;
        public static final int umeng_common_rich_notification_continue = 2131559065;
        public static final int umeng_common_title = 2131559068;
        public static final int umeng_update_content = 2131559073;
        public static final int umeng_update_id_cancel = 2131559076;
        public static final int umeng_update_id_check = 2131559074;
        public static final int umeng_update_id_close = 2131559072;
        public static final int umeng_update_id_ignore = 2131559077;
        public static final int umeng_update_id_ok = 2131559075;
        public static final int umeng_update_wifi_indicator = 2131559071;
    }

    public static final class layout {
        public static final int umeng_common_download_notification = 2130903247;
        public static final int umeng_update_dialog = 2130903248;
    }

    public static final class string {
        public static final int UMAppUpdate = 2131100223;
        public static final int UMBreak_Network = 2131100224;
        public static final int UMDialog_InstallAPK = 2131100225;
        public static final int UMGprsCondition = 2131100226;
        public static final int UMIgnore = 2131100227;
        public static final int UMNewVersion = 2131100228;
        public static final int UMNotNow = 2131100229;
        public static final int UMTargetSize = 2131100230;
        public static final int UMToast_IsUpdating = 2131100231;
        public static final int UMUpdateCheck = 2131100250;
        public static final int UMUpdateContent = 2131100232;
        public static final int UMUpdateNow = 2131100233;
        public static final int UMUpdateSize = 2131100234;
        public static final int UMUpdateTitle = 2131100235;
        public static final int umeng_common_action_cancel = 2131100236;
        public static final int umeng_common_action_continue = 2131100237;
        public static final int umeng_common_action_info_exist = 2131100238;
        public static final int umeng_common_action_pause = 2131100239;
        public static final int umeng_common_download_failed = 2131100240;
        public static final int umeng_common_download_finish = 2131100241;
        public static final int umeng_common_download_notification_prefix = 2131100242;
        public static final int umeng_common_icon = 2131100285;
        public static final int umeng_common_info_interrupt = 2131100243;
        public static final int umeng_common_network_break_alert = 2131100244;
        public static final int umeng_common_patch_finish = 2131100245;
        public static final int umeng_common_pause_notification_prefix = 2131100246;
        public static final int umeng_common_silent_download_finish = 2131100247;
        public static final int umeng_common_start_download_notification = 2131100248;
        public static final int umeng_common_start_patch_notification = 2131100249;
    }
}
