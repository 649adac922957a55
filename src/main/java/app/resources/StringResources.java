/*
 * Integer identifiers for string resources, held as public static final fields of a class that
 * cannot be subclassed. All but one are initialized inline, which makes them compile-time
 * constants that the compiler copies into every class reading them. facebookPageUrl is a blank
 * final set in the static block, so its value is fetched from this class at run time. Reading it
 * triggers initialization of StringResources.
 */
package app.resources;

public final class StringResources {
    /**
     * Inline constant: a caller compiled against an older value keeps that old value until the
     * caller is rebuilt.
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

    public static final int abc_menu_alt_shortcut_label = 2131755028;

    public static final int abc_menu_ctrl_shortcut_label = 2131755029;

    public static final int abc_menu_delete_shortcut_label = 2131755030;

    public static final int abc_menu_enter_shortcut_label = 2131755031;

    public static final int abc_menu_function_shortcut_label = 2131755032;

    public static final int abc_menu_meta_shortcut_label = 2131755033;

    public static final int abc_menu_shift_shortcut_label = 2131755034;

    public static final int abc_menu_space_shortcut_label = 2131755035;

    public static final int abc_menu_sym_shortcut_label = 2131755036;

    public static final int abc_prepend_shortcut_label = 2131755037;

    public static final int abc_search_hint = 2131755038;

    public static final int abc_searchview_description_clear = 2131755039;

    public static final int abc_searchview_description_query = 2131755040;

    public static final int abc_searchview_description_search = 2131755041;

    public static final int abc_searchview_description_submit = 2131755042;

    public static final int abc_searchview_description_voice = 2131755043;

    public static final int abc_shareactionprovider_share_with = 2131755044;

    public static final int abc_shareactionprovider_share_with_application = 2131755045;

    public static final int abc_toolbar_collapse_description = 2131755046;

    public static final int alertSdcardNotMounted = 2131755048;

    public static final int app_name = 2131755050;

    public static final int cancel = 2131755057;

    public static final int deleteSuccessMessage = 2131755123;

    public static final int homeDemo = 2131755166;

    public static final int homeHowToUse = 2131755172;

    public static final int homeLike = 2131755175;

    public static final int homeMoreApp = 2131755176;

    public static final int homeShare = 2131755180;

    public static final int homeStart = 2131755181;

    public static final int homeUpgrade = 2131755184;

    public static final int newRecord = 2131755224;

    public static final int saveSuccessMessage = 2131755263;

    public static final int search_menu_title = 2131755267;

    public static final int status_bar_notification_info_overflow = 2131755287;

    public static final int updateSuccessMessage = 2131755310;

    /**
     * Not a constant variable, so it cannot be a switch case label, and callers never hold a
     * copied value.
     */
    public static final int facebookPageUrl;

    static {
        // Runs once during class initialization; the compiler rejects any path that leaves the
        // field unassigned or assigns it twice.
        facebookPageUrl = 2131755132;
    }
}
