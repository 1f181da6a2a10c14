package net.garrimex.data.model.rpa.msg.bot;

import android.text.TextUtils;

import net.garrimex.utils.URLUtils;

/**
 * A link to a form: it carries a formId, and in a message also the formUrlTitle shown in its
 * place.
 */
public class FormUrl {

    public static boolean isFormUrl(String url) {
        return !TextUtils.isEmpty(URLUtils.getQueryParam(url, "formId"))
                || !TextUtils.isEmpty(URLUtils.getQueryParam(url, "formUrlTitle"));
    }

    /**
     * The link to open: without the title, which is for display only.
     */
    public static String getFormattedFormUrl(String url) {
        return URLUtils.removeParametersFromUrl(url, "formUrlTitle");
    }
}
