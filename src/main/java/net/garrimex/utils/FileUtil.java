package net.garrimex.utils;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.common.ConfigDefaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FileUtil {

    /** Kinds the preview screen shows, besides those the help desk's upload config lists. */
    private static final String MEDIA_EXTENSIONS = "jpg,jpeg,png,gif,webp,bmp,mp4,mov,3gp,webm,mkv";

    /**
     * The whole file as UTF-8 text; "" when there is none.
     */
    public static String getContentFromFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] bytes = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Copies the file into the app's cache directory under the new name. Null when the copy
     * fails.
     */
    public static File copyAndRenameFile(Context context, String srcPath, String targetName) {
        File target = new File(context.getCacheDir(), targetName);
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException e) {
            target.delete();
            return null;
        }
    }

    /**
     * Whether the URL's path ends in an image, video or file extension, so it is a file to
     * preview rather than a page.
     */
    public static boolean isFileTypeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = url.split("[?#]", 2)[0].toLowerCase(Locale.US);
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        String extension = path.substring(dot + 1);
        String known = String.format("%s,%s,%s,%s", MEDIA_EXTENSIONS, ConfigDefaults.UploadLimits.imageExtensions,
                ConfigDefaults.UploadLimits.videoExtensions, ConfigDefaults.UploadLimits.fileExtensions);
        for (String type : known.toLowerCase(Locale.US).split(",")) {
            if (extension.equals(type.trim().replace(".", ""))) {
                return true;
            }
        }
        return false;
    }
}
