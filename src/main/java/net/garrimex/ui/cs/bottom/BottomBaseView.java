package net.garrimex.ui.cs.bottom;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.garrimex.data.model.rpa.step.RPAStep;
import net.garrimex.ui.cs.IServiceEventListener;

/**
 * Base of the views in a service page's bottom area. The page hands each one its bundle, the
 * step it answers (may be null) and the listener that takes what the user does.
 */
public abstract class BottomBaseView extends LinearLayout implements View.OnClickListener {

    protected IServiceEventListener mListener;
    protected RPAStep mStep;
    protected Bundle bundle;

    public BottomBaseView(Context context) {
        this(context, null, 0);
    }

    public BottomBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setBottomViewEventListener(Bundle bundle, RPAStep step, IServiceEventListener listener) {
        this.bundle = bundle;
        this.mStep = step;
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
    }
}
