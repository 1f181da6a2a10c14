/*
 * Resolves host names for OkHttp by asking a DNS-over-HTTPS JSON endpoint, reached by IP address,
 * for IPv4 records, and caches non-empty answers per host in a map held by the single instance.
 * The Dns from createDnsServer takes that path only when AppConfig.dohEnabled is set and no HTTP
 * proxy is configured. It falls back to system DNS when the cache and the lookup give nothing.
 * parseInitResponse warms the cache, and getAddrByName returns one address as text.
 */
package net.garrimex.core.net.dns;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.garrimex.common.AppConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.ListUtil;

import okhttp3.Dns;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoHResolver {
    /**
     * The instance is created on the first getInstance call, and JVM class initialisation makes
     * that creation thread-safe.
     */
    public static class DoHResolverHolder {
        private static final DoHResolver INSTANCE = new DoHResolver();
    }

    /**
     * Only non-empty lists are stored and nothing removes them, so a resolved host keeps its first
     * addresses for the life of the process.
     */
    private final Map<String, List<InetAddress>> addressMap = new ConcurrentHashMap<>();

    public static DoHResolver getInstance() {
        return DoHResolverHolder.INSTANCE;
    }

    private boolean isHttpProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        return proxyHost != null && proxyPort != null;
    }

    private List<InetAddress> fetchInetAddress(final String hostname) {
        if (TextUtils.isEmpty(hostname)) {
            return new ArrayList<>();
        }

        List<InetAddress> addressList = addressMap.get(hostname);
        if (ListUtil.isListEmpty(addressList)) {
            // The endpoint is addressed by IP, so this lookup needs no DNS of its own. The host
            // name is inserted without URL encoding.
            String requestUrl = String.format("https://8.8.4.4/resolve?name=%s", hostname);
            if (AppConfig.dohEnabled) {
                // Blocks the calling thread until the HTTP request finishes.
                addressList = cacheResolvedAddress(hostname, HttpUtils.getSync(requestUrl));
            } else {
                // The reply is cached only when the callback runs. This call therefore returns the
                // list read from the cache before the request, and the new addresses help only
                // later calls.
                HttpUtils.get(requestUrl, new HttpUtils.OnHttpCompleteListener() {
                    @Override
                    public void onHttpComplete(String result) {
                        cacheResolvedAddress(hostname, result);
                    }
                });
            }
        }
        return addressList;
    }

    private List<InetAddress> cacheResolvedAddress(String hostname, String result) {
        List<InetAddress> addrList = getInetAddressList(result);
        // Empty results are not stored, so a host that failed to resolve is asked for again on the
        // next call.
        if (addrList.size() > 0) {
            addressMap.put(hostname, addrList);
        }
        return addrList;
    }

    /**
     * A record that fails to parse is skipped, and any other failure returns what was collected so
     * far, possibly an empty list. For an answer holding one type 5 record and one type 1 record,
     * the list has one address.
     */
    private List<InetAddress> getInetAddressList(String response) {
        List<InetAddress> addrList = new ArrayList<>();
        try {
            String answer = JsonHelper.optString(JsonHelper.getJsonObject(response), "Answer");
            JSONArray answers = JsonHelper.getJsonArray(answer);
            for (int i = 0; i < answers.length(); i++) {
                JSONObject record = JsonHelper.getJsonObject(answers, i);
                // Record type 1 is an IPv4 A record
                if (record.optInt("type", 0) == 1) {
                    String host = JsonHelper.optString(record, "data");
                    try {
                        // The data field is an IP literal, so getByName parses it without a
                        // further DNS query.
                        InetAddress address = InetAddress.getByName(host);
                        addrList.add(address);
                    } catch (Exception ignored) {

                    }
                }
            }
        } catch (Exception ignored) {

        }
        return addrList;
    }

    public Dns createDnsServer() {
        return new Dns() {
            @NonNull
            @Override
            public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
                if (!AppConfig.dohEnabled || isHttpProxy()) {
                    return Dns.SYSTEM.lookup(hostname);
                }

                List<InetAddress> iplist = fetchInetAddress(hostname);
                if (!ListUtil.isListEmpty(iplist)) {
                    return iplist;
                }
                return Dns.SYSTEM.lookup(hostname);
            }
        };
    }

    /**
     * Warms the cache from the string values in the init response. URL values give their host.
     * Values starting with "ws" or containing "garrimex" are used whole. Anything else becomes "",
     * which fetchInetAddress ignores. Since DoH is on here, each host blocks, so call this off the
     * main thread.
     */
    public void parseInitResponse(String response) {
        if (AppConfig.dohEnabled) {
            JSONObject initObject = JsonHelper.getJsonObject(response);
            Iterator<String> keys = initObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object rawValue = initObject.opt(key);
                if (rawValue instanceof String) {
                    String value = (String) rawValue;
                    String host = "";
                    if (value.startsWith("http://") || value.startsWith("https://")) {
                        try {
                            URL url = new URL(value);
                            host = url.getHost();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (value.startsWith("ws") || value.contains("garrimex")) {
                        host = value;
                    }

                    // An empty host returns at once from fetchInetAddress, so values in other
                    // forms cost no request.
                    fetchInetAddress(host);
                }
            }
        }
    }

    /**
     * When the name is not cached, this blocks on a request to a different resolver address than
     * fetchInetAddress uses, and it does not cache the result. It returns the first address as
     * text, or the name unchanged when the flag is off or nothing resolves.
     */
    public String getAddrByName(String name) {
        if (AppConfig.dohEnabled) {
            List<InetAddress> inetAddressesList = addressMap.get(name);
            if (ListUtil.isListEmpty(inetAddressesList)) {
                String requestUrl = String.format("https://8.8.8.8/resolve?name=%s", name);
                String response = HttpUtils.getSync(requestUrl);
                inetAddressesList = getInetAddressList(response);
            }

            if (!ListUtil.isListEmpty(inetAddressesList)) {
                return inetAddressesList.get(0).getHostAddress();
            }
        }

        return name;
    }
}
