/*
 * Horizontal bar with a range of 0 to 100, matching WebView progress values, tinted with the
 * highlight colour. hide sets it GONE, so a client must make it VISIBLE again for the next load.
 */
package net.garrimex.ui.webkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.Styles;

/**
 * Thin horizontal bar showing a page's load progress, in the highlight colour.
 */
public class GarriMexWebProgress extends ProgressBar {

    public GarriMexWebProgress(Context context) {
        this(context, null);
    }

    public GarriMexWebProgress(Context context, AttributeSet attrs) {
        // The horizontal style attribute makes this a bar instead of the default spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        setProgressTintList(ColorStateList.valueOf(Styles.getColor(ConfigDefaults.StyleConfig.highlightColor)));
    }

    public void hide() {
        setVisibility(GONE);
    }
}
