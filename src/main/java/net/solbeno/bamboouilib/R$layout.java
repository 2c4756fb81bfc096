/*
 * Assigns a fixed int id to each layout-style name as a compile-time constant, with no methods,
 * state or lookup logic. Other code in this package reads the fields directly. Nothing checks the
 * values at run time, so a wrong or duplicated number would only surface where that id is used.
 */
package net.solbeno.bamboouilib;

/**
 * Being abstract, the class cannot be instantiated and acts purely as a namespace for constants.
 * Its package-private access limits references to code in net.solbeno.bamboouilib.
 */
abstract class layout {
	/**
	 * Each field is a constant variable, so javac copies its value into every class that reads it.
	 * Changing a number here without recompiling those classes leaves them holding the old value.
	 * Being constants, the fields are also legal as switch case labels.
	 */
	public static final int abc_action_bar_title_item = 2131427328;
	public static final int abc_action_bar_up_container = 2131427329;
	public static final int abc_action_menu_item_layout = 2131427330;
	public static final int abc_action_menu_layout = 2131427331;
	public static final int abc_action_mode_bar = 2131427332;
	public static final int abc_action_mode_close_item_material = 2131427333;
	public static final int abc_activity_chooser_view = 2131427334;
	public static final int abc_activity_chooser_view_list_item = 2131427335;
	public static final int abc_alert_dialog_button_bar_material = 2131427336;
	public static final int abc_alert_dialog_material = 2131427337;
	public static final int abc_alert_dialog_title_material = 2131427338;
	public static final int abc_dialog_title_material = 2131427339;
	public static final int abc_expanded_menu_layout = 2131427340;
	public static final int abc_list_menu_item_checkbox = 2131427341;
	public static final int abc_list_menu_item_icon = 2131427342;
	public static final int abc_list_menu_item_layout = 2131427343;
	public static final int abc_list_menu_item_radio = 2131427344;
	public static final int abc_popup_menu_header_item_layout = 2131427345;
	public static final int abc_popup_menu_item_layout = 2131427346;
	public static final int abc_screen_content_include = 2131427347;
	public static final int abc_screen_simple = 2131427348;
	public static final int abc_screen_simple_overlay_action_mode = 2131427349;
	public static final int abc_screen_toolbar = 2131427350;
	public static final int abc_search_dropdown_item_icons_2line = 2131427351;
	public static final int abc_search_view = 2131427352;
	public static final int abc_select_dialog_material = 2131427353;
	/**
	 * Values rise with declaration order but are not contiguous. abc_tooltip is 2131427354 and the
	 * next field is 2131427367, a step of 13. So no id can be derived from another by adding an
	 * offset.
	 */
	public static final int abc_tooltip = 2131427354;
	public static final int design_bottom_navigation_item = 2131427367;
	public static final int design_bottom_sheet_dialog = 2131427368;
	public static final int design_layout_snackbar = 2131427369;
	public static final int design_layout_snackbar_include = 2131427370;
	public static final int design_layout_tab_icon = 2131427371;
	public static final int design_layout_tab_text = 2131427372;
	public static final int design_menu_item_action_area = 2131427373;
	public static final int design_navigation_item = 2131427374;
	public static final int design_navigation_item_header = 2131427375;
	public static final int design_navigation_item_separator = 2131427376;
	public static final int design_navigation_item_subheader = 2131427377;
	public static final int design_navigation_menu = 2131427378;
	public static final int design_navigation_menu_item = 2131427379;
	/**
	 * The next step is two: 2131427380 here, then 2131427382 for fab_menu_fab. The value between
	 * them belongs to no field of this class.
	 */
	public static final int design_text_input_password_icon = 2131427380;
	public static final int fab_menu_fab = 2131427382;
	public static final int fab_menu_label = 2131427383;
	/**
	 * A step of three follows, from 2131427384 here to 2131427387 for highlighted_circle_dialog.
	 */
	public static final int feedback_view = 2131427384;
	public static final int highlighted_circle_dialog = 2131427387;
	public static final int horoscope_disclaimer_dialog = 2131427388;
	public static final int notification_action = 2131427389;
	public static final int notification_action_tombstone = 2131427390;
	public static final int notification_media_action = 2131427391;
	public static final int notification_media_cancel_action = 2131427392;
	public static final int notification_template_big_media = 2131427393;
	public static final int notification_template_big_media_custom = 2131427394;
	public static final int notification_template_big_media_narrow = 2131427395;
	public static final int notification_template_big_media_narrow_custom = 2131427396;
	public static final int notification_template_custom_big = 2131427397;
	public static final int notification_template_icon_group = 2131427398;
	public static final int notification_template_lines_media = 2131427399;
	public static final int notification_template_media = 2131427400;
	public static final int notification_template_media_custom = 2131427401;
	public static final int notification_template_part_chronometer = 2131427402;
	public static final int notification_template_part_time = 2131427403;
	/**
	 * The largest gap in this class falls here. notification_template_part_time holds 2131427403,
	 * and select_dialog_item_material holds 2131427412, a step of nine.
	 */
	public static final int select_dialog_item_material = 2131427412;
	public static final int select_dialog_multichoice_material = 2131427413;
	public static final int select_dialog_singlechoice_material = 2131427414;
	/**
	 * This is the highest value in the class. Since every value is strictly greater than the one
	 * above it, no two fields share an id.
	 */
	public static final int support_simple_spinner_dropdown_item = 2131427415;
}
