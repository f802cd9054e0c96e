package com.umeng.socialize.core;

/**
 * 负责定义资源文件，请勿修改。
 */
public final class R {
    private R(){}

    public static final class drawable {
        public static final int umeng_socialize_back_icon               = 2131165445;
        public static final int umeng_socialize_btn_bg                  = 2131165446;
        public static final int umeng_socialize_copy                    = 2131165447;
        public static final int umeng_socialize_copyurl                 = 2131165448;
        public static final int umeng_socialize_delete                  = 2131165449;
        public static final int umeng_socialize_edit_bg                 = 2131165450;
        public static final int umeng_socialize_menu_default            = 2131165452;
        public static final int umeng_socialize_more                    = 2131165453;
        public static final int umeng_socialize_share_music             = 2131165456;
        public static final int umeng_socialize_share_video             = 2131165457;
        public static final int umeng_socialize_share_web               = 2131165458;

        private drawable(){}
    }

    public static final class id {
        public static final int progress_bar_parent                     = 2131231218;
        public static final int root                                    = 2131231243;
        public static final int socialize_image_view                    = 2131231302;
        public static final int socialize_text_view                     = 2131231303;
        public static final int umeng_back                              = 2131231443;
        public static final int umeng_del                               = 2131231444;
        public static final int umeng_image_edge                        = 2131231445;
        public static final int umeng_share_btn                         = 2131231446;
        public static final int umeng_share_icon                        = 2131231447;
        public static final int umeng_socialize_follow                  = 2131231448;
        public static final int umeng_socialize_follow_check            = 2131231449;
        public static final int umeng_socialize_share_bottom_area       = 2131231450;
        public static final int umeng_socialize_share_edittext          = 2131231451;
        public static final int umeng_socialize_share_titlebar          = 2131231452;
        public static final int umeng_socialize_share_word_num          = 2131231453;
        public static final int umeng_socialize_titlebar                = 2131231454;
        public static final int umeng_title                             = 2131231455;
        public static final int umeng_web_title                         = 2131231456;
        public static final int webView                                 = 2131231476;

        private id(){}
    }

    public static final class layout {
        public static final int socialize_share_menu_item               = 2131427474;
        public static final int umeng_socialize_oauth_dialog            = 2131427502;
        public static final int umeng_socialize_share                   = 2131427503;

        private layout(){}
    }

    public static final class string {
        public static final int umeng_socialize_sharetodouban           = 2131689867;
        public static final int umeng_socialize_sharetolinkin           = 2131689868;
        public static final int umeng_socialize_sharetorenren           = 2131689869;
        public static final int umeng_socialize_sharetosina             = 2131689870;
        public static final int umeng_socialize_sharetotencent          = 2131689871;
        public static final int umeng_socialize_sharetotwitter          = 2131689872;

        private string(){}
    }

    public static final class style {
        public static final int Theme_UMDefault                         = 2131755588;
        public static final int umeng_socialize_popup_dialog            = 2131756048;

        private style(){}
    }
}
