/*
 * Holds named int identifiers as static final fields, in the same shape as the drawable table: no
 * methods and no mutable state. Most values are compile-time constants copied into readers. Four
 * are blank finals set in the static initializer, read at run time, and reading them initializes
 * this class. Values rise in name order from 2131755008 to 2131755287.
 */
package app.ui.res;

public final class StringRes {

    /**
     * Values step by one from here through abc_font_family_title_material at 2131755027, so within
     * that run each field is 2131755008 plus its position counted from zero.
     */
    public static final int abc_action_bar_home_description = 2131755008;

    public static final int abc_action_bar_up_description = 2131755009;

    public static final int abc_action_menu_overflow_description = 2131755010;

    public static final int abc_action_mode_done = 2131755011;

    public static final int abc_activity_chooser_view_see_all = 2131755012;

    public static final int abc_activitychooserview_choose_application = 2131755013;

    public static final int abc_capital_off = 2131755014;

    public static final int abc_capital_on = 2131755015;

    public static final int abc_font_family_body_1_material = 2131755016;

    public static final int abc_font_family_body_2_material = 2131755017;

    public static final int abc_font_family_button_material = 2131755018;

    public static final int abc_font_family_caption_material = 2131755019;

    public static final int abc_font_family_display_1_material = 2131755020;

    public static final int abc_font_family_display_2_material = 2131755021;

    public static final int abc_font_family_display_3_material = 2131755022;

    public static final int abc_font_family_display_4_material = 2131755023;

    public static final int abc_font_family_headline_material = 2131755024;

    public static final int abc_font_family_menu_material = 2131755025;

    public static final int abc_font_family_subhead_material = 2131755026;

    public static final int abc_font_family_title_material = 2131755027;

    /**
     * After 2131755027 the values skip to 2131755038, leaving ten numbers with no field here.
     */
    public static final int abc_search_hint = 2131755038;

    public static final int abc_searchview_description_clear = 2131755039;

    public static final int abc_searchview_description_query = 2131755040;

    public static final int abc_searchview_description_search = 2131755041;

    public static final int abc_searchview_description_submit = 2131755042;

    public static final int abc_searchview_description_voice = 2131755043;

    public static final int abc_shareactionprovider_share_with = 2131755044;

    public static final int abc_shareactionprovider_share_with_application = 2131755045;

    public static final int abc_toolbar_collapse_description = 2131755046;

    /**
     * Jumps from 2131755046 to 2131755202; from here through mr_user_route_category_name the
     * values run without gaps.
     */
    public static final int mr_button_content_description = 2131755202;

    public static final int mr_cast_button_connected = 2131755203;

    public static final int mr_cast_button_connecting = 2131755204;

    public static final int mr_cast_button_disconnected = 2131755205;

    public static final int mr_chooser_searching = 2131755206;

    public static final int mr_chooser_title = 2131755207;

    public static final int mr_controller_album_art = 2131755208;

    public static final int mr_controller_casting_screen = 2131755209;

    public static final int mr_controller_close_description = 2131755210;

    /**
     * A blank final set to 2131755211 in the static initializer, between 2131755210 above and
     * 2131755212 below. Because it is not a constant, it cannot be a switch case label, and
     * reading it initializes this class.
     */
    public static final int mr_controller_collapse_group;

    public static final int mr_controller_disconnect = 2131755212;

    /**
     * Set to 2131755213 in the static initializer; the same limits apply as for the collapse
     * field.
     */
    public static final int mr_controller_expand_group;

    public static final int mr_controller_no_info_available = 2131755214;

    public static final int mr_controller_no_media_selected = 2131755215;

    public static final int mr_controller_pause = 2131755216;

    public static final int mr_controller_play = 2131755217;

    public static final int mr_controller_stop = 2131755218;

    public static final int mr_controller_volume_slider = 2131755219;

    /**
     * This field and the next get 2131755220 and 2131755221 in the static initializer, directly
     * after 2131755219.
     */
    public static final int mr_system_route_name;

    public static final int mr_user_route_category_name;

    /**
     * Follows 2131755221 with a gap, and status_bar_notification_info_overflow at 2131755287
     * leaves 19 more unnamed values after this one.
     */
    public static final int search_menu_title = 2131755267;

    public static final int status_bar_notification_info_overflow = 2131755287;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // All four blank finals must each be assigned exactly once in this block, and changed
        // numbers reach other classes without recompiling them, unlike the constant fields.
        mr_controller_collapse_group = 2131755211;
        mr_controller_expand_group = 2131755213;
        mr_system_route_name = 2131755220;
        mr_user_route_category_name = 2131755221;
    }
}
