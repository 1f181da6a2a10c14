package net.garrimex.data.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import net.garrimex.utils.GarriMexLog;

/**
 * Lets the user pick a file through the system's picker. The page that launched it hands its
 * activity result to onAttachmentRequestResult; the picked content is copied into the app's cache
 * and given to the listener as a file.
 */
public enum AttachmentPicker {
    INSTANCE;

    public interface OnAttachmentPickListener {
        void onPickSuccess(File file);
    }

    public static final int REQUEST_CODE = 0x6d01;

    private Context context;
    private OnAttachmentPickListener listener;

    /**
     * mimeTypes: what may be picked, e.g. {"image/*", "video/*"}; a single "any" type for any file. The
     * listener may be null when the caller reads the result through copyToCache.
     */
    @SuppressWarnings("deprecation")
    public void launch(Fragment host, String[] mimeTypes, OnAttachmentPickListener listener) {
        this.context = host.requireContext().getApplicationContext();
        this.listener = listener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        if (mimeTypes.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        host.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onAttachmentRequestResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || listener == null) {
            return;
        }
        File file = copyToCache(data.getData());
        if (file != null) {
            listener.onPickSuccess(file);
        }
    }

    /**
     * The user message type of a picked file by its name: 201 image, 202 video, 204 other file.
     */
    public static int getMessageType(File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime != null && mime.startsWith("image/")) {
            return 201;
        }
        return mime != null && mime.startsWith("video/") ? 202 : 204;
    }

    /**
     * The picked content as a file in the cache (a file: URI is used as it is), or null.
     */
    public File copyToCache(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (context == null) {
            return null;
        }
        String name = displayName(uri);
        File dir = new File(context.getCacheDir(), "garrimex_attachments");
        File target = new File(dir, TextUtils.isEmpty(name) ? "attachment_" + System.currentTimeMillis() : name);
        dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (Exception e) {
            GarriMexLog.e("cannot read the picked file: " + e);
            return null;
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment() == null ? null : new File(uri.getLastPathSegment()).getName();
    }
}
