package com.dy.pulltorefresh;

public final class R {

    public static final class color {
        public static final int transparent = 2131230723;
        public static final int black = 2131230720;
        public static final int gold = 2131230722;
        public static final int pull_refresh_textview = 2131230721;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099653;
    }

    public static final class drawable {
        public static final int arrow = 2130837520;
        public static final int ic_launcher = 2130837686;
        public static final int progressbar_bg = 2130837857;
    }

    public static final class id {
        public static final int action_settings = 2131034894;
        public static final int appInfo = 2131034634;
        public static final int tvName = 2131034635;
        public static final int tvVer = 2131034636;
        public static final int tvSize = 2131034637;
        public static final int head_contentLayout = 2131034740;
        public static final int head_arrowImageView = 2131034741;
        public static final int head_progressBar = 2131034742;
        public static final int head_tipsTextView = 2131034743;
        public static final int head_lastUpdatedTextView = 2131034744;
        public static final int pull_to_refresh_progress = 2131034747;
        public static final int load_more = 2131034750;
    }

    public static final class layout {
        public static final int activity_main = 2130903054;
        public static final int list_item = 2130903139;
        public static final int pull_to_refresh_head = 2130903165;
        public static final int pull_to_refresh_load_more = 2130903168;
    }

    public static final class menu {
        public static final int main = 2131361793;
    }

    public static final class string {
        public static final int hello_world = 2131165192;
        public static final int action_settings = 2131165191;
        public static final int app_name = 2131165190;
        public static final int p2refresh_head_load_more = 2131165193;
        public static final int p2refresh_end_load_more = 2131165194;
        public static final int p2refresh_end_click_load_more = 2131165195;
        public static final int p2refresh_pull_to_refresh = 2131165197;
        public static final int p2refresh_release_refresh = 2131165196;
        public static final int p2refresh_doing_head_refresh = 2131165198;
        public static final int p2refresh_doing_end_refresh = 2131165199;
        public static final int p2refresh_refresh_lasttime = 2131165200;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
