/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.utils;

import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdapterUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    private AdapterUtils() {
    }

    /**
     * Makes a safe service name: every character but letters, digits and '_' becomes '_', so
     * "get/pets/{id}" gives "get_pets__id_".
     */
    public static String replaceSpecialCharacters(String name) {
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /**
     * Joins the two parts with exactly one '/'; a blank part leaves the other as it is.
     */
    public static String prepareUrl(String base, String path) {
        if (isBlank(path)) {
            return base;
        }
        if (isBlank(base)) {
            return path;
        }
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    /**
     * Appends key=value, URL-encoded and '&'-separated, to the builder itself and returns it. A
     * null value appends nothing.
     */
    public static StringBuilder formQueryParamUrl(StringBuilder query, String key, Object value) {
        if (value != null) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
        }
        return query;
    }

    /**
     * Fills each {name} placeholder of the URL that names a dynamic connection property with its
     * value; other placeholders stay for the path parameters.
     */
    public static String replaceDynamicHost(String url, AbstractConnectionManager connectionManager) {
        if (url == null || connectionManager == null) {
            return url;
        }
        Matcher matcher = PLACEHOLDER.matcher(url);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value = connectionManager.isDynamicConnectionProperty(name)
                    ? String.valueOf(connectionManager.getDynamicConnectionProperty(name)) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(result).toString();
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
