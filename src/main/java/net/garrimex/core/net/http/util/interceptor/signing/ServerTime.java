/*
 * Keeps a process-wide clock offset, learned from a response's Date header, so that signed
 * requests use the server's notion of the current time.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

public abstract class ServerTime {

    private static long timeOffset = 0;

    public static void syncServerTime(Response response) {
        Date serverDate;
        String serverTime = response.header("Date", "");
        if (TextUtils.isEmpty(serverTime)) {
            return;
        }

        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            serverDate = dateFormat.parse(serverTime);
            if (serverDate != null) {
                // The offset is local minus server time: a local time of 10000 ms against a server
                // time of 7000 ms gives 3000, so a later local reading of 12000 corrects to 9000.
                // A missing or unparseable header leaves the previous offset in place, which
                // starts at 0.
                timeOffset = System.currentTimeMillis() - serverDate.getTime();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static long getCorrectedTime() {
        return System.currentTimeMillis() - timeOffset;
    }
}
