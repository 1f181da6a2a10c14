/*
 * Helpers for media in message rows. getImageForVideo runs getImageForVideoSync on a background
 * executor and posts the result back to the UI thread. getImageForVideoSync pulls the first frame
 * with MediaMetadataRetriever, writes it as a JPEG temp file and returns the path, or "" on any
 * failure. scaleImageView loads a picture through Glide as a bitmap, sizes a second view with
 * BitmapHelper.computeSize, then shows the bitmap and signals the listener.
 */
package net.garrimex.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.ui.helper.BitmapHelper;

/**
 * Video frames and picture sizing for the message rows.
 */
public class MediaUtils {

    /**
     * Receives the frame's file path, or "" when no frame could be made.
     */
    public interface OnLoadVideoImageListener {
        void onLoadImage(String filepath);
    }

    public interface OnImageScaledListener {
        void onImageScaled();
    }

    /**
     * Takes the video's first frame off the main thread and hands its file path back on it.
     */
    public static void getImageForVideo(final String url, final OnLoadVideoImageListener listener) {
        // The frame decode and file write block, so they run off the main thread; only the
        // callback is posted back to the UI thread.
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                final String path = getImageForVideoSync(url);
                ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the work still runs and its result is
                        // dropped.
                        if (listener != null) {
                            listener.onLoadImage(path);
                        }
                    }
                });
            }
        });
    }

    /**
     * The path of a JPEG of the video's first frame (a local file or an http(s) URL); "" when
     * no frame can be had.
     */
    public static String getImageForVideoSync(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any URL starting with "http", https included, goes through the remote data-source
            // overload with an empty header map. Everything else is treated as a local path.
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return "";
            }
            // Each call creates a new file in the default temp directory, and nothing here deletes
            // it.
            File file = File.createTempFile("garrimex_video_", ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality 85 on the 0–100 JPEG scale.
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            return file.getPath();
        } catch (Exception e) {
            GarriMexLog.e("video frame failed: " + e.getMessage());
            return "";
        } finally {
            // Runs on every path, early returns included, and its own errors are swallowed so they
            // cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Loads the picture into the image view and gives the sized view its list size.
     */
    public static void scaleImageView(String path, final ImageView imageView, final View sizedView,
                                      final OnImageScaledListener listener) {
        Glide.with(imageView.getContext()).load(path).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // computeSize returns the width at index 0 and the height at index 1. Both are
                // applied to sizedView before the bitmap is set.
                int[] size = BitmapHelper.computeSize(resource.getWidth(), resource.getHeight());
                ViewGroup.LayoutParams params = sizedView.getLayoutParams();
                // Without layout params, the sized view keeps its size, but the bitmap is still
                // shown and the listener still called.
                if (params != null) {
                    params.width = size[0];
                    params.height = size[1];
                    sizedView.setLayoutParams(params);
                }
                imageView.setImageBitmap(resource);
                if (listener != null) {
                    listener.onImageScaled();
                }
            }
        });
    }
}
