package com.lantatix.musicB;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int LrcSize = 2131165184;
        public static final int notification_expanded_height = 2131165188;
        public static final int notification_padding = 2131165190;
        public static final int play_controls_notification = 2131165189;
        public static final int play_controls_notification1 = 2131165191;
        public static final int status_bar_album_art = 2131165186;
        public static final int status_bar_button_info_container_padding_left = 2131165187;
        public static final int status_bar_button_width_height = 2131165185;
        public static final int text_size_extra_micro = 2131165192;
        public static final int text_size_large = 2131165196;
        public static final int text_size_medium = 2131165195;
        public static final int text_size_micro = 2131165193;
        public static final int text_size_small = 2131165194;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int Dialog_NoTitle = 2131099651;
        public static final int NormalDialogStyle = 2131099650;
        public static final int StatusBarButton = 2131099654;
        public static final int StatusBarText = 2131099653;
        public static final int StyleBarTitle = 2131099652;
    }

    public static final class string {
        public static final int action_settings = 2131230721;
        public static final int app_name = 2131230720;
        public static final int cd_next = 2131230723;
        public static final int cd_play = 2131230722;
    }

    public static final class drawable {
        public static final int apollo_holo_dark_notifiation_bar_collapse = 2130837504;
        public static final int b_arrow = 2130837505;
        public static final int b_bg_lrc = 2130837506;
        public static final int b_cd_img0 = 2130837507;
        public static final int b_cd_img1 = 2130837508;
        public static final int b_cd_img2 = 2130837509;
        public static final int b_cd_img3 = 2130837510;
        public static final int b_cd_img4 = 2130837511;
        public static final int b_cd_img5 = 2130837512;
        public static final int b_lrc_cancel_n = 2130837513;
        public static final int bb_n_0 = 2130837514;
        public static final int bb_n_1 = 2130837515;
        public static final int bb_n_2 = 2130837516;
        public static final int bb_n_3 = 2130837517;
        public static final int bb_n_4 = 2130837518;
        public static final int bb_n_5 = 2130837519;
        public static final int bb_n_6 = 2130837520;
        public static final int bb_n_7 = 2130837521;
        public static final int bb_n_8 = 2130837522;
        public static final int bb_n_9 = 2130837523;
        public static final int e_cancel = 2130837524;
        public static final int e_lrc = 2130837525;
        public static final int e_next_song = 2130837526;
        public static final int e_pause_song = 2130837527;
        public static final int e_play_song = 2130837528;
        public static final int e_prev_song = 2130837529;
        public static final int ic_launcher = 2130837530;
        public static final int loading_animation_bg_s = 2130837531;
        public static final int loading_animation_s = 2130837532;
        public static final int lt_loop = 2130837533;
        public static final int lt_random = 2130837534;
        public static final int lt_single = 2130837535;
        public static final int n_next = 2130837536;
        public static final int n_pause = 2130837537;
        public static final int n_play = 2130837538;
        public static final int n_prev = 2130837539;
        public static final int on_off = 2130837540;
        public static final int on_off_off = 2130837541;
        public static final int on_off_on = 2130837542;
        public static final int p_love_n = 2130837543;
        public static final int p_love_s = 2130837544;
        public static final int p_next_n = 2130837545;
        public static final int p_pause_n = 2130837546;
        public static final int p_play_n = 2130837547;
        public static final int p_prev_n = 2130837548;
        public static final int pause_s_n = 2130837549;
        public static final int play_s_n = 2130837550;
        public static final int progress_bar_d = 2130837551;
        public static final int progress_bar_u = 2130837552;
        public static final int progress_point = 2130837553;
        public static final int qeek_logo = 2130837554;
        public static final int refresh = 2130837555;
        public static final int return_n = 2130837556;
        public static final int return_s = 2130837557;
        public static final int round_rect_1 = 2130837558;
        public static final int search_n = 2130837559;
        public static final int search_s = 2130837560;
        public static final int send_n = 2130837561;
        public static final int send_s = 2130837562;
        public static final int set_arrows_d = 2130837563;
        public static final int set_arrows_u = 2130837564;
        public static final int set_n = 2130837565;
        public static final int set_s = 2130837566;
        public static final int stat_notify_music = 2130837567;
        public static final int text_cursor = 2130837568;
        public static final int timing1 = 2130837569;
        public static final int timing2 = 2130837570;
        public static final int w_cancel_n = 2130837571;
        public static final int w_cancel_s = 2130837572;
        public static final int w_icon = 2130837573;
        public static final int w_lrc_n = 2130837574;
        public static final int w_lrc_s = 2130837575;
        public static final int w_lrc_s_ = 2130837576;
        public static final int w_next_n = 2130837577;
        public static final int w_next_s = 2130837578;
        public static final int w_pause_n = 2130837579;
        public static final int w_pause_s = 2130837580;
        public static final int w_play_n = 2130837581;
        public static final int w_play_s = 2130837582;
        public static final int w_prev_n = 2130837583;
        public static final int w_prev_s = 2130837584;
        public static final int widget_icon = 2130837585;
    }

    public static final class layout {
        public static final int ctrl_window = 2130903040;
        public static final int progress_view = 2130903041;
        public static final int status_bar = 2130903042;
        public static final int status_bar_expanded = 2130903043;
        public static final int widget_layout4x1 = 2130903044;
    }

    public static final class menu {
        public static final int main = 2131296256;
    }

    public static final class id {
        public static final int action_settings = 2131361819;
        public static final int background = 2131361792;
        public static final int buttons = 2131361809;
        public static final int cancel = 2131361793;
        public static final int fl1 = 2131361794;
        public static final int icon = 2131361796;
        public static final int image = 2131361813;
        public static final int layout1 = 2131361814;
        public static final int nextSong = 2131361818;
        public static final int notificationbg = 2131361808;
        public static final int pb = 2131361797;
        public static final int playSong = 2131361817;
        public static final int playerName = 2131361815;
        public static final int prevSong = 2131361816;
        public static final int status_bar_album_art = 2131361801;
        public static final int status_bar_album_name = 2131361812;
        public static final int status_bar_artist_name = 2131361804;
        public static final int status_bar_collapse = 2131361807;
        public static final int status_bar_icon = 2131361802;
        public static final int status_bar_next = 2131361806;
        public static final int status_bar_play = 2131361805;
        public static final int status_bar_prev = 2131361810;
        public static final int status_bar_track_name = 2131361803;
        public static final int textarea = 2131361811;
        public static final int tv1 = 2131361795;
        public static final int tv_name = 2131361799;
        public static final int tv_precent = 2131361800;
        public static final int tv_size = 2131361798;
    }

    public static final class raw {
        public static final int zlsu = 2131034112;
    }

    public static final class xml {
        public static final int musicb4x1 = 2130968576;
    }
}
