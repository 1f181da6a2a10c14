/*
 * Integer code constants, grouped by prefix: action types, date picker modes, input formats and
 * input limits. A code is unique only within its group, so a value such as 2 means something
 * different in each group and must be read together with its group.
 */
package net.garrimex.data.model.rpa.step;

public class RPAAction {
    public static final int ACTION_TYPE_EVALUATE_FAQ = 4;
    public static final int ACTION_TYPE_EVALUATE_SERVICE = 6;
    public static final int ACTION_TYPE_FORM = 2;
    public static final int ACTION_TYPE_INPUT = 1;
    public static final int ACTION_TYPE_RESOLVE_CONFIRM = 5;
    public static final int ACTION_TYPE_SELF_SERVICE = 3;
    /**
     * Date picker modes count from 0, while action types and input formats count from 1.
     */
    public static final int DATE_TYPE_PICK_DATE = 0;
    public static final int DATE_TYPE_PICK_DATETIME = 2;
    public static final int DATE_TYPE_PICK_TIME = 1;
    public static final int INPUT_FORMAT_ACTION = 2;
    public static final int INPUT_FORMAT_ATTACHMENT = 4;
    public static final int INPUT_FORMAT_DATE = 3;
    public static final int INPUT_FORMAT_FORWARD = 8;
    public static final int INPUT_FORMAT_HYPERLINK = 6;
    public static final int INPUT_FORMAT_INTENT = 5;
    public static final int INPUT_FORMAT_MULTI_SELECT = 10;
    public static final int INPUT_FORMAT_SINGLE_SELECT = 9;
    public static final int INPUT_FORMAT_STICKER = 7;
    public static final int INPUT_FORMAT_TEXT = 1;
    public static final int INPUT_TYPE_EMAIL = 2;
    public static final int INPUT_TYPE_NO_LIMIT = 0;
    public static final int INPUT_TYPE_NUMBER = 1;
}
