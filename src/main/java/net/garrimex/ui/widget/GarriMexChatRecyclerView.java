/*
 * RecyclerView with just the two standard constructors and no added behaviour, so layouts can
 * declare it like a plain RecyclerView.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a conversation's messages.
 */
public class GarriMexChatRecyclerView extends RecyclerView {

    public GarriMexChatRecyclerView(Context context) {
        super(context);
    }

    public GarriMexChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
