package cn.com.dalsano.zalrivik.venvy;

public final class R {
    public R() {
    }

    public static final class style {
        public static final int venvy_library_dialog_dg = 2131820984;
        public static final int venvy_library_dialog_dg_style = 2131820985;

        public style() {
        }
    }

    public static final class drawable {
        public static final int venvy_library_webview_load_bg = 2131231388;
        public static final int venvy_live_anchor_v_ads_selected = 2131231389;
        public static final int venvy_live_anchor_v_ads_unselected = 2131231390;
        public static final int venvy_live_anchor_v_all_selected = 2131231391;
        public static final int venvy_live_anchor_v_all_unselected = 2131231392;
        public static final int venvy_live_anchor_v_card_selected = 2131231393;
        public static final int venvy_live_anchor_v_card_unselected = 2131231394;
        public static final int venvy_live_anchor_v_img_selected = 2131231395;
        public static final int venvy_live_anchor_v_img_unselected = 2131231396;
        public static final int venvy_live_anchor_v_shop_selected = 2131231397;
        public static final int venvy_live_anchor_v_shop_unselected = 2131231398;
        public static final int venvy_live_anchor_v_txt_selected = 2131231399;
        public static final int venvy_live_anchor_v_txt_unselected = 2131231400;
        public static final int venvy_live_anchor_v_vote_selected = 2131231401;
        public static final int venvy_live_anchor_v_vote_unselected = 2131231402;
        public static final int venvy_live_anchor_v_wallet_selected = 2131231403;
        public static final int venvy_live_anchor_v_wallet_unselected = 2131231404;
        public static final int venvy_live_animation_breath = 2131231405;
        public static final int venvy_live_animation_knifelight_left = 2131231406;
        public static final int venvy_live_animation_knifelight_right = 2131231407;
        public static final int venvy_live_icon_ad = 2131231408;
        public static final int venvy_live_icon_dim = 2131231409;
        public static final int venvy_live_icon_like = 2131231410;
        public static final int venvy_live_icon_redpackets_contant = 2131231411;
        public static final int venvy_live_icon_redpackets_icon = 2131231412;
        public static final int venvy_live_icon_vote = 2131231413;
        public static final int venvy_live_icon_vote_ad = 2131231414;
        public static final int venvy_live_icon_vote_bg = 2131231415;
        public static final int venvy_live_icon_vote_left_normal = 2131231416;
        public static final int venvy_live_icon_vote_left_selected = 2131231417;
        public static final int venvy_live_icon_vote_right_normal = 2131231418;
        public static final int venvy_live_icon_vote_right_selected = 2131231419;
        public static final int venvy_live_loading = 2131231420;
        public static final int venvy_live_loading_rotate_anim_img = 2131231421;
        public static final int venvy_live_lottery_tag_bg_one = 2131231422;
        public static final int venvy_live_lottery_tag_bg_two = 2131231423;
        public static final int venvy_live_marquee_yellow_arrow_one = 2131231424;
        public static final int venvy_live_marquee_yellow_arrow_two = 2131231425;
        public static final int venvy_live_mgtv_icon_dim = 2131231426;
        public static final int venvy_live_pic_breath = 2131231427;
        public static final int venvy_live_pic_knife = 2131231428;
        public static final int venvy_live_praise_icon = 2131231429;
        public static final int venvy_live_praise_one = 2131231430;
        public static final int venvy_live_praise_one_bg = 2131231431;
        public static final int venvy_live_praise_shit = 2131231432;
        public static final int venvy_live_praise_three = 2131231433;
        public static final int venvy_live_praise_three_bg = 2131231434;
        public static final int venvy_live_praise_two = 2131231435;
        public static final int venvy_live_praise_two_bg = 2131231436;
        public static final int venvy_live_shop_prompt_item_bg = 2131231437;
        public static final int venvy_live_shop_prompt_title_bg = 2131231438;
        public static final int venvy_live_small_loading = 2131231439;
        public static final int venvy_live_unpraise_icon = 2131231440;
        public static final int venvy_live_vote_btn_normal = 2131231441;
        public static final int venvy_live_vote_btn_pressed = 2131231442;
        public static final int venvy_live_vote_heart_icon = 2131231443;
        public static final int venvy_live_vote_icon_normal = 2131231444;
        public static final int venvy_live_vote_icon_pressed = 2131231445;
        public static final int venvy_live_vote_iwant_cover_left = 2131231446;
        public static final int venvy_live_vote_iwant_cover_right = 2131231447;
        public static final int venvy_live_vote_switch = 2131231448;
        public static final int venvy_live_vote_switch_open = 2131231449;
        public static final int venvy_live_vote_yellow_progress = 2131231450;
        public static final int venvy_live_vote_yellow_secprogress = 2131231451;
        public static final int venvy_live_wallet_cat = 2131231452;
        public static final int venvy_live_wallet_desc_bg = 2131231453;
        public static final int venvy_live_wallet_icon_cat = 2131231454;
        public static final int venvy_live_wave = 2131231455;
        public static final int venvy_live_wave_normal = 2131231456;
        public static final int venvy_live_wave_second = 2131231457;
        public static final int venvy_live_waveline = 2131231458;
        public static final int venvy_live_wedge_voice_off = 2131231459;
        public static final int venvy_live_wedge_voice_on = 2131231460;
        public static final int venvy_sdk_outside_link_back = 2131231493;

        public drawable() {
        }
    }
}
