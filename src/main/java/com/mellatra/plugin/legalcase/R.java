package com.mellatra.plugin.legalcase;

public final class R {
	public static final class anim {
		public static final int push_bottom_in = 0x7f040000;
		public static final int push_buttom_out = 0x7f040001;
	}
	public static final class attr {
	}
	public static final class color {
		public static final int actionbar_background = 0x7f060000;
		public static final int window_background = 0x7f060001;
		public static final int subtitle = 0x7f060002;
	}
	public static final class dimen {
		public static final int actionbar_height = 0x7f050000;
		public static final int activity_horizontal_margin = 0x7f050001;
		public static final int activity_vertical_margin = 0x7f050002;
		public static final int btn_text_size = 0x7f050003;
	}
	public static final class drawable {
		public static final int actionbar_back_indicator = 0x7f020000;
		public static final int actionbar_background = 0x7f020001;
		public static final int arrow_left = 0x7f020002;
		public static final int btn_blue = 0x7f020003;
		public static final int btn_gray = 0x7f020004;
		public static final int btn_green = 0x7f020005;
		public static final int btn_orange = 0x7f020006;
		public static final int btn_red = 0x7f020007;
		public static final int btn_red2 = 0x7f020008;
		public static final int btn_red3 = 0x7f020009;
		public static final int btn_yellow = 0x7f02000a;
		public static final int case_look_charge = 0x7f02000b;
		public static final int case_look_free = 0x7f02000c;
		public static final int case_look_lvfans = 0x7f02000d;
		public static final int circle_bg_red = 0x7f02000e;
		public static final int edit_text = 0x7f02000f;
		public static final int ic_launcher = 0x7f020010;
		public static final int menu_item_bg1 = 0x7f020011;
		public static final int mini_avatar_shadow = 0x7f020012;
		public static final int msg_tips = 0x7f020013;
		public static final int no_data = 0x7f020014;
		public static final int rectangle_border_gray = 0x7f020015;
		public static final int selector_line = 0x7f020016;
		public static final int selector_line3 = 0x7f020017;
		public static final int selector_listview_item_bg = 0x7f020018;
		public static final int shape_bg = 0x7f020019;
		public static final int shape_line = 0x7f02001a;
		public static final int textfield_default = 0x7f02001b;
		public static final int textfield_disabled = 0x7f02001c;
		public static final int tips_bg = 0x7f02001d;
		public static final int vote_search = 0x7f02001e;
	}
	public static final class id {
		public static final int actionBar1 = 0x7f09004a;
		public static final int btn_1 = 0x7f09000b;
		public static final int btn_2 = 0x7f09000c;
		public static final int btn_3 = 0x7f09000d;
		public static final int btn_addlawyer = 0x7f09002b;
		public static final int btn_auction = 0x7f090021;
		public static final int btn_call = 0x7f090033;
		public static final int btn_column = 0x7f090041;
		public static final int btn_msg = 0x7f090032;
		public static final int btn_remove = 0x7f09002f;
		public static final int btn_submit = 0x7f090013;
		public static final int button1 = 0x7f090001;
		public static final int button2 = 0x7f090002;
		public static final int button3 = 0x7f090000;
		public static final int button4 = 0x7f090003;
		public static final int button5 = 0x7f090004;
		public static final int checkBox1 = 0x7f09004b;
		public static final int et_defendant = 0x7f090010;
		public static final int et_defendant_telephone = 0x7f090011;
		public static final int et_descriptions = 0x7f090012;
		public static final int et_keyword = 0x7f09003f;
		public static final int et_maxdaycount = 0x7f090037;
		public static final int et_maxdays = 0x7f090038;
		public static final int et_plaintiff = 0x7f09000e;
		public static final int et_plaintiff_telephone = 0x7f09000f;
		public static final int et_remarks = 0x7f090024;
		public static final int gridView1 = 0x7f09003b;
		public static final int i_searchBar = 0x7f090008;
		public static final int include1 = 0x7f090005;
		public static final int iv_head = 0x7f090043;
		public static final int iv_icon = 0x7f090026;
		public static final int iv_search = 0x7f090040;
		public static final int listView1 = 0x7f090006;
		public static final int ll_caseNo = 0x7f090014;
		public static final int ll_defendant_telephone = 0x7f09001c;
		public static final int ll_fixfocus = 0x7f09003e;
		public static final int ll_lawyers = 0x7f090030;
		public static final int ll_remarks = 0x7f09001f;
		public static final int ll_selected = 0x7f090031;
		public static final int ll_status = 0x7f090022;
		public static final int no_data = 0x7f090007;
		public static final int progressBar1 = 0x7f090049;
		public static final int pullToRefreshListView1 = 0x7f090009;
		public static final int rl_defendant = 0x7f09001a;
		public static final int rl_icon = 0x7f090025;
		public static final int rl_plaintiff = 0x7f090016;
		public static final int rl_plaintiff_telephone = 0x7f090018;
		public static final int scrollView1 = 0x7f09000a;
		public static final int textView1 = 0x7f090047;
		public static final int tips_loading_msg = 0x7f090048;
		public static final int tv_area = 0x7f09002e;
		public static final int tv_caseNo = 0x7f090015;
		public static final int tv_closingTime = 0x7f09003a;
		public static final int tv_defendant = 0x7f09001b;
		public static final int tv_defendant_telephone = 0x7f09001d;
		public static final int tv_descriptions = 0x7f09001e;
		public static final int tv_intro = 0x7f090029;
		public static final int tv_lawyer_name = 0x7f090044;
		public static final int tv_message = 0x7f090046;
		public static final int tv_month = 0x7f090036;
		public static final int tv_new_msg = 0x7f09002c;
		public static final int tv_nodata = 0x7f09002a;
		public static final int tv_openingTime = 0x7f090039;
		public static final int tv_org = 0x7f090045;
		public static final int tv_plaintiff = 0x7f090017;
		public static final int tv_plaintiff_telephone = 0x7f090019;
		public static final int tv_price = 0x7f090042;
		public static final int tv_realName = 0x7f09002d;
		public static final int tv_remarks = 0x7f090020;
		public static final int tv_status = 0x7f090023;
		public static final int tv_time = 0x7f090027;
		public static final int tv_tips = 0x7f09003d;
		public static final int tv_title = 0x7f090028;
		public static final int tv_today = 0x7f090034;
		public static final int tv_total = 0x7f09003c;
		public static final int tv_week = 0x7f090035;
	}
	public static final class layout {
		public static final int activity_main = 0x7f030000;
		public static final int activity_reference_details = 0x7f030001;
		public static final int activity_reference_list = 0x7f030002;
		public static final int activity_select_column = 0x7f030003;
		public static final int audit_detail = 0x7f030004;
		public static final int case_add = 0x7f030005;
		public static final int case_detail = 0x7f030006;
		public static final int case_group1 = 0x7f030007;
		public static final int case_item1 = 0x7f030008;
		public static final int case_list = 0x7f030009;
		public static final int distribution_detail = 0x7f03000a;
		public static final int lawyer_item1 = 0x7f03000b;
		public static final int lawyer_item2 = 0x7f03000c;
		public static final int lawyer_item3 = 0x7f03000d;
		public static final int mycase_detail = 0x7f03000e;
		public static final int queue_item1 = 0x7f03000f;
		public static final int queue_list = 0x7f030010;
		public static final int queue_setting = 0x7f030011;
		public static final int reference_head_item = 0x7f030012;
		public static final int reference_item1 = 0x7f030013;
		public static final int session_item1 = 0x7f030014;
		public static final int tips_loading = 0x7f030015;
		public static final int tips_loading_small = 0x7f030016;
		public static final int titlebar = 0x7f030017;
		public static final int week_item1 = 0x7f030018;
	}
	public static final class string {
		public static final int app_name = 0x7f080000;
		public static final int case_add = 0x7f080002;
		public static final int case_detail = 0x7f080003;
		public static final int text_empty = 0x7f080001;
	}
	public static final class style {
		public static final int ActionBar = 0x7f070000;
		public static final int AppBaseTheme = 0x7f07000f;
		public static final int AppTheme = 0x7f070010;
		public static final int btn_base = 0x7f070001;
		public static final int btn_blue = 0x7f070003;
		public static final int btn_gray = 0x7f070007;
		public static final int btn_green = 0x7f070002;
		public static final int btn_orange = 0x7f070008;
		public static final int btn_red = 0x7f070004;
		public static final int btn_red2 = 0x7f070005;
		public static final int btn_red3 = 0x7f070006;
		public static final int btn_yellow = 0x7f070009;
		public static final int line0 = 0x7f07000a;
		public static final int line = 0x7f07000b;
		public static final int line5 = 0x7f07000c;
		public static final int line5_left = 0x7f07000d;
		public static final int line5_right = 0x7f07000e;
	}
}
