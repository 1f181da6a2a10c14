package net.garrimex.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexUtil {

    /**
     * False for an empty pattern or one that does not compile.
     */
    public static boolean isRegexValid(String regex) {
        if (TextUtils.isEmpty(regex)) {
            return false;
        }
        try {
            Pattern.compile(regex);
            return true;
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
