/*
 * Image holder for file messages. loadIntoImageView first resets to the loading state, then asks
 * Glide for a bitmap of the video thumbnail or of the content. When it arrives, the ImageView is
 * sized to what BitmapHelper.computeSize returns, the bitmap is shown, the mask and spinner are
 * hidden, and the play mark appears for videos. A failed load only leaves the loading state, with
 * no picture. isLoading reports whether a load is still waiting.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.ui.helper.BitmapHelper;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;

/**
 * The picture of an image or video message: a mask and a spinner while it loads, then the
 * picture at its list size, with a play mark on a video.
 */
public class GarriMexLoadingImageView extends FrameLayout {

    private final ImageView imageView;
    private final View playView;
    private final View maskView;
    private final View loadingView;
    /**
     * True from each reset until Glide delivers or fails.
     */
    private boolean loading = true;

    public GarriMexLoadingImageView(Context context) {
        this(context, null);
    }

    public GarriMexLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResResolver.getLayoutId("garrimex_loading_image_view"), this);
        imageView = findViewById(ResResolver.getViewId("garrimex_image_view"));
        playView = findViewById(ResResolver.getViewId("garrimex_iv_play"));
        maskView = findViewById(ResResolver.getViewId("garrimex_v_mask"));
        loadingView = findViewById(ResResolver.getViewId("garrimex_loading_view"));
    }

    public void loadIntoImageView(Context context, FileMessage message) {
        loadIntoImageView(context, message, null);
    }

    /**
     * Loads the picture (a video's thumbnail) and runs onLoaded once it is shown.
     */
    public void loadIntoImageView(Context context, final FileMessage message, final Runnable onLoaded) {
        resetStatus();
        // A video shows its thumbnail; any other message uses its content as the picture's path or
        // URL.
        String source = message.isVideoMessage() ? message.getVideoThumbnail() : message.getContent();
        // a local file (the user's own picture before and after its upload) is loaded as a file
        Glide.with(context).load(new File(source).exists() ? source : DomainSupportHelper.getAdjustedUrl(source)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // computeSize returns the display size as a width and height pair, taken from the
                // bitmap's own size.
                int[] size = BitmapHelper.computeSize(resource.getWidth(), resource.getHeight());
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = size[0];
                params.height = size[1];
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(resource);
                updateLoadingStatus(false);
                playView.setVisibility(message.isVideoMessage() ? View.VISIBLE : View.GONE);
                // onLoaded runs only on success, after the new size and picture have been set.
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure onLoaded is not called and the play mark stays hidden.
                updateLoadingStatus(false);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Back to the loading state with no picture.
     */
    public void resetStatus() {
        // Clearing the drawable keeps an earlier picture from showing while the new one loads.
        imageView.setImageDrawable(null);
        playView.setVisibility(View.GONE);
        updateLoadingStatus(true);
    }

    public void updateLoadingStatus(boolean loading) {
        this.loading = loading;
        maskView.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
