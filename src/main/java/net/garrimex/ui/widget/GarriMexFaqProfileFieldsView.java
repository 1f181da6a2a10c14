/*
 * Lays out a list of strings as outlined chips in a flow layout, one `TextView` per string. Each
 * `bind` removes the old chips and rebuilds them, hiding the view when the list is null or empty.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import net.garrimex.utils.Styles;

public class GarriMexFaqProfileFieldsView extends GarriMexFlowLayout {

    public GarriMexFaqProfileFieldsView(Context context) {
        this(context, null);
    }

    public GarriMexFaqProfileFieldsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexFaqProfileFieldsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(List<String> fieldList, int chipColor) {
        removeAllViews();
        if (fieldList == null || fieldList.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        for (String field : fieldList) {
            MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each chip gets a 7dp right margin and no other margins, which spaces chips apart
            // horizontally.
            params.setMargins(0, 0, dpToPx(7f), 0);

            TextView chip = new TextView(getContext());
            // Each chip has a transparent fill with a 1-unit stroke in `chipColor`, and its text
            // uses the same color.
            chip.setBackground(Styles.getFilledDrawableWithStroke(getContext(), Color.TRANSPARENT,
                    chipColor, 999f, 1));
            Styles.reRenderTextView(chip, field, chipColor, true, 12);
            chip.setPadding(dpToPx(9f), dpToPx(3f), dpToPx(9f), dpToPx(4f));
            addView(chip, params);
        }
    }
}
