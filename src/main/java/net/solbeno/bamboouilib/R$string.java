/*
 * Assigns a fixed int id to each string-style name as a compile-time constant, with no methods or
 * state beyond these final fields. Code in this package reads the values directly. The numbers
 * only need to be distinct and to match what the callers expect, since nothing here validates
 * them.
 */
package net.solbeno.bamboouilib;

/**
 * Abstract and package-private, so the class is a non-instantiable namespace visible only within
 * net.solbeno.bamboouilib. Its smallest value, 2131623936, is above the largest value in the
 * layout class (2131427415), so the two sets of ids do not overlap.
 */
abstract class string {
	/**
	 * Like every field here, this is a constant variable that javac inlines into callers. Editing
	 * a value therefore requires recompiling every class that reads it.
	 */
	public static final int abc_action_bar_home_description = 2131623936;
	public static final int abc_action_bar_up_description = 2131623937;
	public static final int abc_action_menu_overflow_description = 2131623938;
	public static final int abc_action_mode_done = 2131623939;
	public static final int abc_activity_chooser_view_see_all = 2131623940;
	public static final int abc_activitychooserview_choose_application = 2131623941;
	public static final int abc_capital_off = 2131623942;
	public static final int abc_capital_on = 2131623943;
	public static final int abc_font_family_body_1_material = 2131623944;
	public static final int abc_font_family_body_2_material = 2131623945;
	public static final int abc_font_family_button_material = 2131623946;
	public static final int abc_font_family_caption_material = 2131623947;
	public static final int abc_font_family_display_1_material = 2131623948;
	public static final int abc_font_family_display_2_material = 2131623949;
	public static final int abc_font_family_display_3_material = 2131623950;
	public static final int abc_font_family_display_4_material = 2131623951;
	public static final int abc_font_family_headline_material = 2131623952;
	public static final int abc_font_family_menu_material = 2131623953;
	public static final int abc_font_family_subhead_material = 2131623954;
	public static final int abc_font_family_title_material = 2131623955;
	public static final int abc_search_hint = 2131623956;
	public static final int abc_searchview_description_clear = 2131623957;
	public static final int abc_searchview_description_query = 2131623958;
	public static final int abc_searchview_description_search = 2131623959;
	public static final int abc_searchview_description_submit = 2131623960;
	public static final int abc_searchview_description_voice = 2131623961;
	public static final int abc_shareactionprovider_share_with = 2131623962;
	public static final int abc_shareactionprovider_share_with_application = 2131623963;
	public static final int abc_toolbar_collapse_description = 2131623964;
	/**
	 * The values jump from 2131623964 to 2131623968, skipping three ids that no field here holds.
	 */
	public static final int appbar_scrolling_view_behavior = 2131623968;
	/**
	 * The camelCase bambooUi fields run without gaps from 2131623985 to 2131624004. That is 20
	 * consecutive ids for the 20 fields.
	 */
	public static final int bambooUiFeedbackViewFeedbackQuestion = 2131623985;
	public static final int bambooUiFeedbackViewLikeQuestion = 2131623986;
	public static final int bambooUiFeedbackViewNotNow = 2131623987;
	public static final int bambooUiFeedbackViewRateQuestion = 2131623988;
	public static final int bambooUiFeedbackViewSuccessTitle = 2131623989;
	public static final int bambooUiFeedbackViewThankYou = 2131623990;
	public static final int bambooUiFeedbackViewYes = 2131623991;
	public static final int bambooUiHoroscopeDisclaimerDialogMessage = 2131623992;
	public static final int bambooUiInfoDialogMessage = 2131623993;
	public static final int bambooUiInfoDialogTitle = 2131623994;
	public static final int bambooUiRateDialogCancel = 2131623995;
	public static final int bambooUiRateDialogMessage = 2131623996;
	public static final int bambooUiRateDialogOk = 2131623997;
	public static final int bambooUiRateDialogTitle = 2131623998;
	public static final int bambooUiTosDialogAccept = 2131623999;
	public static final int bambooUiTosDialogAcceptStatus = 2131624000;
	public static final int bambooUiTosDialogLink = 2131624001;
	public static final int bambooUiTosDialogMessage = 2131624002;
	public static final int bambooUiTosDialogPrivacyPolicy = 2131624003;
	public static final int bambooUiTosDialogTitle = 2131624004;
	/**
	 * The sequence steps by two here, from 2131624004 to 2131624006.
	 */
	public static final int bottom_sheet_behavior = 2131624006;
	public static final int character_counter_pattern = 2131624007;
	/**
	 * Here it jumps by 30, from 2131624007 for character_counter_pattern to 2131624037. Ids
	 * therefore cannot be computed by position in this list.
	 */
	public static final int no_browser_installed = 2131624037;
	public static final int password_toggle_content_description = 2131624038;
	public static final int path_password_eye = 2131624039;
	public static final int path_password_eye_mask_strike_through = 2131624040;
	public static final int path_password_eye_mask_visible = 2131624041;
	public static final int path_password_strike_through = 2131624042;
	/**
	 * A step of five, from 2131624042 for path_password_strike_through to 2131624047.
	 */
	public static final int search_menu_title = 2131624047;
	/**
	 * This is the highest value in the class. Values strictly increase down the list, so each id
	 * is unique among these fields.
	 */
	public static final int status_bar_notification_info_overflow = 2131624050;
}
