/*
 * Opens a full-screen preview for the PreviewInfo carried in the intent and chooses the view from
 * the URL's file extension. Images load through Glide and close on a tap, videos play in a
 * VideoView with media controls, and anything else shows a name, an optional size and an optional
 * browser link. A path that exists as a local file is used as it is; any other goes through
 * DomainSupportHelper first. The whole screen is built in code on a black FrameLayout.
 */
package net.garrimex.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;

/**
 * Shows a picture or plays a video full screen; a file shows its name and size and opens in the
 * browser.
 */
public class PreviewActivity extends AppCompatActivity {

    public static final String EXTRA_PREVIEW_INFO = "garrimex_preview_info";

    /**
     * A fragment that is not attached has no context, so the call then does nothing.
     */
    public static void startAct(Fragment fragment, PreviewInfo info) {
        if (fragment != null && fragment.getContext() != null) {
            startAct(fragment.getContext(), info);
        }
    }

    /**
     * A null context or info starts nothing. A context that is not an Activity has no task to
     * launch into, so Android requires FLAG_ACTIVITY_NEW_TASK for it.
     */
    public static void startAct(Context context, PreviewInfo info) {
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_INFO, info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to show, so the page closes at once.
        PreviewInfo info = (PreviewInfo) getIntent().getSerializableExtra(EXTRA_PREVIEW_INFO);
        if (info == null) {
            finish();
            return;
        }
        String url = new File(info.getUrl()).exists() ? info.getUrl() : DomainSupportHelper.getAdjustedUrl(info.getUrl());
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        String extension = getExtension(url);
        // matches() must match the whole extension, so "jpg" is shown as a picture but "jpgx"
        // falls through to the file view; getExtension has already lowercased it.
        if (extension.matches("png|jpg|jpeg|gif|webp|bmp")) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            Glide.with(this).load(url).into(imageView);
            root.addView(imageView, center);
            // On a picture, a tap anywhere on the screen closes the page.
            root.setOnClickListener(v -> finish());
        } else if (extension.matches("mp4|mov|3gp|webm|mkv")) {
            VideoView videoView = new VideoView(this);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(url));
            root.addView(videoView, center);
            // Playback starts at once; the MediaController gives the user pause and seek.
            videoView.start();
        } else {
            root.addView(getFileView(info, url), center);
        }
        setContentView(root);
    }

    private View getFileView(PreviewInfo info, final String url) {
        LinearLayout fileView = new LinearLayout(this);
        fileView.setOrientation(LinearLayout.VERTICAL);
        fileView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView name = new TextView(this);
        name.setTextColor(Color.WHITE);
        // With no file name given, the URL's last path segment is shown: ".../docs/report.pdf"
        // shows "report.pdf".
        name.setText(info.getFileName().isEmpty() ? Uri.parse(url).getLastPathSegment() : info.getFileName());
        fileView.addView(name);
        // The size line appears only for a size above 0; the shorter factories pass 0, so it is
        // hidden for them.
        if (info.getFileSize() > 0) {
            TextView size = new TextView(this);
            size.setTextColor(Color.LTGRAY);
            size.setText(FileMessage.getFormattedSize(info.getFileSize()));
            fileView.addView(size);
        }
        if (info.isDownloadable()) {
            TextView open = new TextView(this);
            open.setTextColor(Color.WHITE);
            open.setText(ResResolver.getString("garrimex_open_in_browser"));
            open.setOnClickListener(v -> AppInfoUtil.openWithBrowser(this, url));
            fileView.addView(open);
        }
        return fileView;
    }

    private static String getExtension(String url) {
        // The query and fragment are cut off before looking for the dot: "/a/Photo.JPG?w=100"
        // becomes "/a/photo.jpg", giving "jpg".
        String path = url.split("[?#]", 2)[0].toLowerCase(Locale.US);
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory or host, not the file: "/v1.2/file"
        // gives "", as does a path with no dot.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }
}
