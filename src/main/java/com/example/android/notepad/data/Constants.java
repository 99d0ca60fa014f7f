package com.example.android.notepad.data;

/**
 * A collection of constants used through the app.
 */
public interface Constants {
    /**
     * Activity request codes. Each code must differ from the others that share one result handler,
     * because results are told apart only by code.
     */
    int TIME_REQUEST = 1101;
    int PLACE_REQUEST = 1102;
    int INTELLIGENT_REQUEST = 1103;
    int RECOMMENDATEORY = 1003;
    int REMIND_LOOK = 1004;

    String RECOMEND_INFO = "recommend_info";
    String LOOK_AT_TYPE = "look_at_type";

    /**
     * TYPE_CREATE_CAMERA shares this 1–4 range with the REQUESTCODE_* values, so all four must
     * stay distinct.
     */
    int REQUESTCODE_ADD_IMAGE = 1;
    int REQUESTCODE_TAKE_PICTURE = 2;
    int TYPE_CREATE_CAMERA = 3;
    int REQUESTCODE_CLICKATTACHMENT = 4;

    /**
     * Split-screen modes. SPLIT_COLUMNS_NUMBER_* below counts columns instead.
     */
    int SPLIT_NONE = 0;
    int SPLIT_ONLY_LAND = 1;
    int SPLIT_LAND_AND_PORT = 2;

    /**
     * Holds the same value as FoldData.DEFAULT_FOLD_ID (1).
     */
    long DEFAULT_FOLD_ID = 1;
    /**
     * The platform insert action with the calendar event MIME type. CALENDAR_PACKAGE_NAME can pin
     * the intent to one app.
     */
    String CALENDAR_ACTION = "android.intent.action.INSERT";
    String CALENDAR_TYPE = "vnd.android.cursor.item/event";
    String AURO_ADD_CALENDAR = "addCalendarSwitch_default";
    String CALENDAR_PACKAGE_NAME = "com.android.calendar";
    String CALENDAR_TIME_SETUP_ACTION = "huawei.intent.action.AdvancedDatePickerActivity";
    String CALENDAR_TIME_SETUP_TYPE = "date.picher.activity/time";
    String COMPOSE_FROM = "from";

    int TYPE_CREATE_TEXT = 0;
    int TYPE_CREATE_TODO = 1;
    int TYPE_CREATE_PICTURE = 2;

    /**
     * This is the platform's generic VIEW action, so any activity handling VIEW for the given data
     * can match, not only the editor.
     */
    String ACTION_NOTE_EDITOR_SEARCH = "android.intent.action.VIEW";
    String ACTION_NOTE_EDITOR = "android.huawei.intent.action.note.edit";
    String BUNDLE_KEY_STATUS = "editor_status";
    /**
     * ARGB hex: alpha 0x1A = 26/255, about 10% opacity, over color 007DFF.
     */
    String ITEM_BACKGROUND_COLOR = "#1A007DFF";
    int SPLIT_COLUMNS_NUMBER_ONE = 1;
    int SPLIT_COLUMNS_NUMBER_TWO = 2;

    /* ************************************************
     * intent about transit
     ***************************************************/
    /**
     * intent extra data, key is "transit", value is "0"
     * who starts note editor normally, with this extra data
     */
    int TRANSIT_DEFAULT = 0;

    /**
     * intent extra data, key is "transit", value is "1"
     * who starts note editor from task or reminder, with this extra data
     */
    int TRANSIT_TASK = 1;

    /**
     * intent extra data key
     */
    String INTENT_EXTRA_KEY_TRANSIT = "transit";

    /**
     * intent extra data key
     */
    String INTENT_EXTRA_KEY_MODE = "mode";

    /**
     * intent extra data key
     */
    String INTENT_EXTRA_KEY_NOTE_QUERY = "query";

    /**
     * intent extra data key
     */
    String INTENT_EXTRA_KEY_NOTE_DATA = "notedata";

    /**
     * intent extra data key
     */
    String INTENT_EXTRA_KEY_LAST_SAVED_REMINDER = "last_saved_reminder";

    /**
     * intent extra data key
     */
    String INTENT_EXTRA_KEY_CURRENT_REMINDER = "current_reminder";

    /**
     * intent extra data key
     */
    String INTENT_EXTRA_KEY_FROM_QUICK = "from_quick";

    /**
     * intent action
     */
    String EMPTY_DETAIL = "emptyDetail";
    /**
     * share bitmap
     */
    int SHARE_BITMAP = 1203;
    /**
     * view data key
     */
    String VIEW_FROM = "view_from";
    /**
     * fold id selection
     */
    String SELECT_FOLD_ID = " fold_id = ? ";
    /**
     * fold id extra name
     */
    String KEY_FOLD_ID = "foldId";
    /**
     * Intent and bundle keys. Only the string values matter to the receiving side.
     */
    String KEY_FOLD_NAME = "foldName";
    String KEY_FROM_FOLD = "from_fold";
    String KEY_IS_SELECT_ALL = "isSelectAll";
    String KEY_SELECT_IDS = "selectNoteIds";
    String KEY_CREATE_TPYE = "createNoteType";
    String KEY_MOVE_MODE = "moveMode";
    String KEY_IS_DRAWER_OPEN = "isDrawerOpen";

    /**
     * note create source : from note
     */
    int ENTER_FROM_NOTES = 0;

    /**
     * note create source : from widget
     */
    int ENTER_FROM_WIDGET = 1;

    /**
     * note create source ; from float note
     */
    int ENTER_FROM_FLOAT_NOTES = 2;
}
