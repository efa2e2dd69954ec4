package com.dy.imsa;

/** Auto-generated resource class */
public final class R {

	/** Color resources */
	static public final class color {
		static public final int msl_chat_bottom_bg = 2131230742;
		static public final int msl_chat_item_time_bg = 2131230743;
		static public final int msl_chat_ls_bg = 2131230741;
		static public final int msl_divider_c = 2131230736;
		static public final int msl_head_bg = 2131230734;
		static public final int msl_item_n_bg = 2131230737;
		static public final int msl_item_n_select = 2131230738;
		static public final int msl_item_n_text = 2131230740;
		static public final int msl_item_n_title = 2131230739;
		static public final int msl_main_bg = 2131230735;
	}

	/** Dimension resources */
	static public final class dimen {
		static public final int activity_horizontal_margin = 2131099653;
		static public final int activity_vertical_margin = 2131099654;
	}

	/** Drawable resources */
	static public final class drawable {
		static public final int ic_launcher = 2130837686;
		static public final int msl_chat_add = 2130837818;
		static public final int msl_chat_edit_shape = 2130837819;
		static public final int msl_chat_face = 2130837820;
		static public final int msl_chat_item_my_bg = 2130837821;
		static public final int msl_chat_item_my_cr = 2130837822;
		static public final int msl_chat_item_other_bg = 2130837823;
		static public final int msl_chat_item_other_cr = 2130837824;
		static public final int msl_chat_item_time_bg = 2130837825;
		static public final int msl_chat_send = 2130837826;
		static public final int msl_item_n_bg = 2130837827;
		static public final int msl_item_n_notify_bg = 2130837828;
		static public final int msl_item_n_shape = 2130837829;
		static public final int msl_pic_loading = 2130837830;
		static public final int msl_search = 2130837831;
		static public final int msl_user = 2130837832;
		static public final int return_icon = 2130837901;
	}

	/** ID resources */
	static public final class id {
		static public final int LinearLayout1 = 2131034655;
		static public final int msl_chat_add = 2131034670;
		static public final int msl_chat_bottom = 2131034666;
		static public final int msl_chat_bottom_l = 2131034671;
		static public final int msl_chat_face = 2131034667;
		static public final int msl_chat_head = 2131034664;
		static public final int msl_chat_head_t = 2131034665;
		static public final int msl_chat_input = 2131034668;
		static public final int msl_chat_item_my_avatar = 2131034651;
		static public final int msl_chat_item_my_c = 2131034653;
		static public final int msl_chat_item_my_cr = 2131034654;
		static public final int msl_chat_item_my_name = 2131034652;
		static public final int msl_chat_item_notify_content = 2131034657;
		static public final int msl_chat_item_notify_title = 2131034656;
		static public final int msl_chat_item_other_avatar = 2131034658;
		static public final int msl_chat_item_other_c = 2131034660;
		static public final int msl_chat_item_other_cr = 2131034661;
		static public final int msl_chat_item_other_name = 2131034659;
		static public final int msl_chat_item_time = 2131034662;
		static public final int msl_chat_ls = 2131034672;
		static public final int msl_chat_rview = 2131034663;
		static public final int msl_chat_send = 2131034669;
		static public final int msl_head = 2131034680;
		static public final int msl_head_t = 2131034681;
		static public final int msl_info = 2131034685;
		static public final int msl_info_c = 2131034684;
		static public final int msl_item_n_avatar = 2131034673;
		static public final int msl_item_n_c = 2131034674;
		static public final int msl_item_n_notify = 2131034678;
		static public final int msl_item_n_text = 2131034677;
		static public final int msl_item_n_time = 2131034676;
		static public final int msl_item_n_title = 2131034675;
		static public final int msl_ms = 2131034686;
		static public final int msl_rview = 2131034679;
		static public final int msl_search = 2131034683;
		static public final int msl_user = 2131034682;
	}

	/** Layout resources */
	static public final class layout {
		static public final int activity_ims = 2130903049;
		static public final int activity_msl = 2130903056;
		static public final int msl_chat_aty = 2130903144;
		static public final int msl_chat_item_my = 2130903145;
		static public final int msl_chat_item_notify = 2130903146;
		static public final int msl_chat_item_other = 2130903147;
		static public final int msl_chat_item_time = 2130903148;
		static public final int msl_chat_view = 2130903149;
		static public final int msl_item_n = 2130903150;
		static public final int msl_view = 2130903151;
	}

	/** String resources */
	static public final class string {
		static public final int action_settings = 2131165191;
		static public final int app_name = 2131165190;
		static public final int hello_world = 2131165192;
		static public final int msl_empty = 2131165214;
		static public final int msl_title = 2131165215;
		static public final int title_activity_chat = 2131165216;
		static public final int title_activity_msl = 2131165217;
	}

	/** Style resources */
	static public final class style {
		static public final int AppBaseTheme = 2131296256;
		static public final int AppTheme = 2131296257;
	}
}
