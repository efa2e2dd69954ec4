package com.dy.ssosdk;

public final class R {
	public static final class color {
		public static final int black = 2131230720;
		public static final int edittext_hint_color = 2131230732;
		public static final int gray = 2131230725;
		public static final int greenBg = 2131230731;
		public static final int lbg = 2131230726;
		public static final int loginBg = 2131230727;
		public static final int reg_toptagtext_color = 2131230733;
		public static final int regcolor = 2131230730;
		public static final int usrmidpwd = 2131230729;
		public static final int whiteBg = 2131230724;
		public static final int yunColor = 2131230728;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099653;
		public static final int activity_vertical_margin = 2131099654;
	}

	public static final class drawable {
		public static final int applogo = 2130837519;
		public static final int btnselector = 2130837538;
		public static final int hidepwd = 2130837676;
		public static final int ic_launcher = 2130837686;
		public static final int icon_back = 2130837694;
		public static final int icon_read = 2130837726;
		public static final int icon_unread = 2130837749;
		public static final int loginnormal = 2130837784;
		public static final int loginpress = 2130837785;
		public static final int pwd = 2130837858;
		public static final int pwdbg = 2130837859;
		public static final int qq = 2130837861;
		public static final int reg_mail_icon = 2130837876;
		public static final int reg_mail_normal = 2130837877;
		public static final int reg_mail_press = 2130837878;
		public static final int reg_phone_icon = 2130837879;
		public static final int reg_phone_normal = 2130837880;
		public static final int reg_phone_press = 2130837881;
		public static final int reg_readimg_selector = 2130837882;
		public static final int reg_top_bg = 2130837883;
		public static final int reg_top_leftbtn_selector = 2130837884;
		public static final int reg_top_leftimg_selector = 2130837885;
		public static final int reg_top_rightbtn_selector = 2130837886;
		public static final int reg_top_rightimg_selector = 2130837887;
		public static final int reg_top_textcolor_selector = 2130837888;
		public static final int reg_topleft_bg_normal = 2130837889;
		public static final int reg_topleft_bg_press = 2130837890;
		public static final int reg_topright_bg_normal = 2130837891;
		public static final int reg_topright_bg_press = 2130837892;
		public static final int regbtnselector = 2130837893;
		public static final int regnormal = 2130837894;
		public static final int regpress = 2130837895;
		public static final int shape = 2130837929;
		public static final int showpwd = 2130837941;
		public static final int sina = 2130837942;
		public static final int sso_applogo = 2130837947;
		public static final int sso_hidepwd = 2130837948;
		public static final int sso_icon_back = 2130837949;
		public static final int sso_icon_read = 2130837950;
		public static final int sso_icon_unread = 2130837951;
		public static final int sso_loginnormal = 2130837952;
		public static final int sso_loginpress = 2130837953;
		public static final int sso_pwd = 2130837954;
		public static final int sso_pwdbg = 2130837955;
		public static final int sso_qq = 2130837956;
		public static final int sso_reg_mail_icon = 2130837957;
		public static final int sso_reg_mail_normal = 2130837958;
		public static final int sso_reg_mail_press = 2130837959;
		public static final int sso_reg_phone_icon = 2130837960;
		public static final int sso_reg_phone_normal = 2130837961;
		public static final int sso_reg_phone_press = 2130837962;
		public static final int sso_reg_top_bg = 2130837963;
		public static final int sso_reg_topleft_bg_normal = 2130837964;
		public static final int sso_reg_topleft_bg_press = 2130837965;
		public static final int sso_reg_topright_bg_normal = 2130837966;
		public static final int sso_reg_topright_bg_press = 2130837967;
		public static final int sso_regnormal = 2130837968;
		public static final int sso_regpress = 2130837969;
		public static final int sso_showpwd = 2130837970;
		public static final int sso_sina = 2130837971;
		public static final int sso_usr = 2130837972;
		public static final int sso_usrbg = 2130837973;
		public static final int sso_weixin = 2130837974;
		public static final int usr = 2130838012;
		public static final int usrbg = 2130838013;
		public static final int weixin = 2130838023;
	}

	public static final class id {
		public static final int action_settings = 2131034894;
		public static final int backLogin = 2131034866;
		public static final int email_imglabel = 2131034234;
		public static final int email_layout = 2131034233;
		public static final int hidePwdImg = 2131034232;
		public static final int hidePwdImg_email = 2131034239;
		public static final int hidePwdLayout = 2131034231;
		public static final int hidePwdLayout_email = 2131034238;
		public static final int imageView1 = 2131034206;
		public static final int login = 2131034209;
		public static final int login_logo_rel = 2131034640;
		public static final int login_main_view = 2131034639;
		public static final int mail_layout = 2131034223;
		public static final int phone_imglabel = 2131034227;
		public static final int phone_layout = 2131034220;
		public static final int phone_layout_f = 2131034226;
		public static final int pwd = 2131034208;
		public static final int pwd_label = 2131034230;
		public static final int pwd_label_email = 2131034237;
		public static final int read_layout = 2131034241;
		public static final int regPwd = 2131034229;
		public static final int regPwd_email = 2131034236;
		public static final int regUsr = 2131034228;
		public static final int regUsr_imail = 2131034235;
		public static final int register = 2131034210;
		public static final int registerUsr = 2131034240;
		public static final int textView1 = 2131034186;
		public static final int top_mail_label = 2131034224;
		public static final int top_mail_text = 2131034225;
		public static final int top_phone_label = 2131034221;
		public static final int top_phone_text = 2131034222;
		public static final int usr = 2131034207;
	}

	public static final class layout {
		public static final int activity_login = 2130903053;
		public static final int activity_register = 2130903059;
		public static final int login_activity = 2130903141;
		public static final int register_activity = 2130903183;
		public static final int toolbar = 2130903188;
	}

	public static final class menu {
		public static final int login = 2131361792;
	}

	public static final class string {
		public static final int app_name = 2131165190;
		public static final int firstSee = 2131165212;
		public static final int forgetPwd = 2131165211;
		public static final int loginAppName = 2131165204;
		public static final int loginAppNameEn = 2131165205;
		public static final int loginBtn = 2131165203;
		public static final int otherLogin = 2131165213;
		public static final int pwdHint = 2131165202;
		public static final int regBtn = 2131165210;
		public static final int regPwdtips = 2131165209;
		public static final int regUsrtips = 2131165207;
		public static final int regUsrtips_emai = 2131165208;
		public static final int register = 2131165206;
		public static final int usrHint = 2131165201;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131296256;
		public static final int AppTheme = 2131296257;
	}
}
