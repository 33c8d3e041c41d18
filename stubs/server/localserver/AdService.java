package localserver;

import com.proto.message.AdMessage;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad servers: the ad list (AdApi, command 1801) with each ad's remaining lifetime, and the
 * ad-config JSON that AdConfigManager fetches with a plain GET. Both come from the data kept here.
 */
public class AdService {

    /** An ad in the list until the moment it expires. */
    static class StoredAd {
        final AdMessage.Ad ad;
        final boolean banner;
        final long expires;

        StoredAd(AdMessage.Ad ad, boolean banner, long expires) {
            this.ad = ad;
            this.banner = banner;
            this.expires = expires;
        }
    }

    static final List<StoredAd> ads = new CopyOnWriteArrayList<>();
    /** seconds before a client asks for the list again */
    public static volatile int interval = 3600;
    /** the ad config, slot tag to its fields, for every user */
    public static final Map<String, Map<String, String>> config = new ConcurrentHashMap<>();
    /** what differs for users in their first 14 days, per slot tag */
    public static final Map<String, Map<String, String>> newUserConfig = new ConcurrentHashMap<>();

    /** Puts an ad in the list for lifetime seconds from now. */
    public static void addAd(String id, String title, boolean banner, int lifetime) {
        AdMessage.Ad ad = AdMessage.Ad.newBuilder().setId(id).setTitle(title).build();
        ads.add(new StoredAd(ad, banner, System.currentTimeMillis() + lifetime * 1000L));
    }

    public static void clear() {
        ads.clear();
        config.clear();
        newUserConfig.clear();
    }

    static void register(LocalServer server) {
        server.command("/AdList.php", 1801, request -> adList().toByteArray());
        server.context("/a_control_d.php", AdService::serveConfig);
    }

    /** The config as plain JSON for a GET, for new users where the query holds isnew=1. */
    private static void serveConfig(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        byte[] reply = configJson(Arrays.asList(query.split("&")).contains("isnew=1")).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The ads not yet expired, each with the seconds it has left; expired ones leave the list. */
    static AdMessage.AdListResponse adList() {
        long now = System.currentTimeMillis();
        AdMessage.AdListResponse.Builder reply = AdMessage.AdListResponse.newBuilder().setAdTimeInterval(interval);
        for (StoredAd stored : ads) {
            if (stored.expires <= now) {
                ads.remove(stored);
                continue;
            }
            AdMessage.Ad ad = stored.ad.toBuilder().setValidTime((int) ((stored.expires - now) / 1000)).build();
            if (stored.banner) {
                reply.addBannerAds(ad);
            } else {
                reply.addNativeAds(ad);
            }
        }
        return reply.build();
    }

    /** {"tag":{"field":"value",...},...}; a new user's entries replace those for every user. */
    static String configJson(boolean newUser) {
        Map<String, Map<String, String>> tags = new TreeMap<>(config);
        if (newUser) {
            tags.putAll(newUserConfig);
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Map<String, String>> tag : tags.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(tag.getKey())).append(":{");
            String separator = "";
            for (Map.Entry<String, String> field : tag.getValue().entrySet()) {
                json.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                separator = ",";
            }
            json.append('}');
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
