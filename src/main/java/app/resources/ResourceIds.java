/*
 * Integer view identifiers kept as constants; CrudButtons passes the six button ids to
 * findViewById to find its buttons. Fields initialized inline are compile-time constants, which
 * the compiler copies into each class that reads them, so changing one needs those classes
 * rebuilt. The seven fields assigned in the static block are blank finals, read from this class at
 * run time. Reading one of those seven triggers initialization of ResourceIds, while reading an
 * inline constant does not.
 */
package app.resources;

public final class ResourceIds {
    /**
     * Inline constant, so a switch over view ids may use it as a case label.
     */
    public static final int action_bar = 2131296263;

    public static final int action_bar_activity_content = 2131296264;

    public static final int action_bar_container = 2131296265;

    public static final int action_bar_root = 2131296266;

    public static final int action_bar_spinner = 2131296267;

    public static final int action_bar_subtitle = 2131296268;

    public static final int action_bar_title = 2131296269;

    public static final int action_container = 2131296270;

    public static final int action_context_bar = 2131296271;

    public static final int action_divider = 2131296273;

    public static final int action_image = 2131296276;

    public static final int action_menu_divider = 2131296279;

    public static final int action_menu_presenter = 2131296280;

    public static final int action_mode_bar = 2131296281;

    public static final int action_mode_bar_stub = 2131296282;

    public static final int action_mode_close_button = 2131296283;

    public static final int action_text = 2131296288;

    public static final int actions = 2131296290;

    public static final int activity_chooser_view_content = 2131296291;

    public static final int add = 2131296296;

    public static final int alertTitle = 2131296300;

    public static final int async = 2131296308;

    public static final int blocking = 2131296315;

    public static final int bottom = 2131296318;

    public static final int buttonPanel = 2131296338;

    public static final int checkbox = 2131296375;

    public static final int chronometer = 2131296376;

    public static final int content = 2131296386;

    public static final int contentPanel = 2131296387;

    public static final int crudToolbarLayout = 2131296393;

    public static final int custom = 2131296395;

    public static final int customPanel = 2131296396;

    public static final int dashboard_grid = 2131296398;

    public static final int dashboard_icon_img = 2131296399;

    public static final int dashboard_icon_text = 2131296400;

    public static final int decor_content_parent = 2131296402;

    public static final int default_activity_button = 2131296403;

    public static final int edit_query = 2131296437;

    public static final int end = 2131296439;

    public static final int expand_activities_button = 2131296444;

    public static final int expanded_menu = 2131296446;

    public static final int forever = 2131296457;

    public static final int group_divider = 2131296475;

    public static final int home = 2131296499;

    public static final int icon = 2131296503;

    public static final int icon_group = 2131296504;

    public static final int image = 2131296509;

    public static final int info = 2131296513;

    public static final int italic = 2131296521;

    public static final int left = 2131296533;

    public static final int line1 = 2131296535;

    public static final int line3 = 2131296536;

    public static final int listMode = 2131296537;

    public static final int list_item = 2131296538;

    public static final int message = 2131296546;

    public static final int multiply = 2131296577;

    public static final int none = 2131296582;

    public static final int normal = 2131296583;

    public static final int notification_background = 2131296587;

    public static final int notification_main_column = 2131296588;

    public static final int notification_main_column_container = 2131296589;

    public static final int parentPanel = 2131296596;

    public static final int progress_circular = 2131296612;

    public static final int progress_horizontal = 2131296613;

    public static final int radio = 2131296614;

    public static final int right = 2131296621;

    public static final int right_icon = 2131296622;

    public static final int right_side = 2131296623;

    public static final int screen = 2131296632;

    public static final int scrollIndicatorDown = 2131296634;

    public static final int scrollIndicatorUp = 2131296635;

    public static final int scrollView = 2131296636;

    public static final int search_badge = 2131296640;

    public static final int search_bar = 2131296641;

    public static final int search_button = 2131296642;

    public static final int search_close_btn = 2131296643;

    public static final int search_edit_frame = 2131296644;

    public static final int search_go_btn = 2131296645;

    public static final int search_mag_icon = 2131296646;

    public static final int search_plate = 2131296647;

    public static final int search_src_text = 2131296648;

    public static final int search_voice_btn = 2131296649;

    public static final int select_dialog_listview = 2131296652;

    public static final int shortcut = 2131296655;

    public static final int spacer = 2131296666;

    public static final int split_action_bar = 2131296667;

    public static final int src_atop = 2131296670;

    public static final int src_in = 2131296671;

    public static final int src_over = 2131296672;

    public static final int start = 2131296674;

    public static final int submenuarrow = 2131296710;

    public static final int submit_area = 2131296711;

    public static final int tabMode = 2131296713;

    public static final int tag_transition_group = 2131296715;

    public static final int tag_unhandled_key_event_manager = 2131296716;

    public static final int tag_unhandled_key_listeners = 2131296717;

    public static final int text = 2131296721;

    public static final int text2 = 2131296723;

    public static final int textSpacerNoButtons = 2131296725;

    public static final int textSpacerNoTitle = 2131296726;

    public static final int time = 2131296741;

    public static final int title = 2131296743;

    public static final int titleDividerNoCustom = 2131296744;

    public static final int title_template = 2131296745;

    public static final int top = 2131296752;

    public static final int topPanel = 2131296753;

    public static final int uniform = 2131296767;

    public static final int up = 2131296769;

    public static final int wrap_content = 2131296779;

    /**
     * Blank final: the compiler requires exactly one assignment on every path through the static
     * block below.
     */
    public static final int facebookWebView;

    /**
     * Not a constant variable, so it cannot be a switch case label; CrudButtons reads it for its
     * cancel button.
     */
    public static final int buttonCancel;

    /**
     * CrudButtons looks up its delete button with this id; a layout lacking it yields null.
     */
    public static final int buttonDelete;

    /**
     * CrudButtons looks up its edit button with this id, whose clicks post an EditEvent.
     */
    public static final int buttonEdit;

    /**
     * CrudButtons looks up its new-record button with this id, whose clicks post a NewRecordEvent.
     */
    public static final int buttonNewRecord;

    /**
     * CrudButtons looks up its save button with this id; its click listener comes from
     * setSaveListener.
     */
    public static final int buttonSave;

    /**
     * CrudButtons looks up its update button with this id; its click listener comes from
     * setUpdateListener.
     */
    public static final int buttonUpdate;

    static {
        // Runs once, when ResourceIds is first initialized, for example on the first read of
        // ResourceIds.buttonSave in the CrudButtons constructor. No assignment depends on another,
        // so their order is free.
        buttonCancel = 2131296332;
        buttonDelete = 2131296333;
        buttonEdit = 2131296334;
        buttonNewRecord = 2131296335;
        buttonSave = 2131296341;
        buttonUpdate = 2131296344;
        facebookWebView = 2131296448;
    }
}
