package ad.bridge;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description of an outbound HTTP call, built through the nested {@link Builder}.
 *
 * <p>Holds the method, URL, timeouts, headers, query parameters and body parameters. Shared
 * default parameters from {@link #getDefaultParams()} are added to POST bodies and to GET query
 * strings while the request is built.</p>
 */
public final class HttpRequest implements RequestSpec {

    /**
     * Fluent builder used to assemble an {@link HttpRequest}.
     *
     * <p>The builder defaults to a {@code GET} request; switch to {@code POST} via
     * {@link #asPost()} to send the collected parameters as a URL-encoded form body.</p>
     *
     * <pre>
     * RequestSpec req = new HttpRequest.Builder()
     *         .url("https://example.com/api")
     *         .params(map)
     *         .asPost()
     *         .build();
     * </pre>
     */
    public static class Builder {

        /**
         * The single instance every builder call mutates and build() returns; it is not copied, so
         * builder calls made after build() still change the returned request.
         */
        private HttpRequest request;

        /** When {@code true}, default shared parameters are <em>not</em> appended to a GET query string. */
        private boolean skipDefaults;

        public Builder() {
            this.request = new HttpRequest();
            // GET is the default until asPost(); build() and applyDefaults() compare against these
            // exact method strings.
            this.request.setMethod("GET");
        }

        /** Declare the target endpoint for the request. */
        public Builder url(String url) {
            this.request.setUrl(url);
            return this;
        }

        /** Attach key/value parameters; placement depends on the final HTTP method. */
        public Builder params(Map<String, Object> params) {
            // Stored as body parameters; build() also puts them in the query string of a GET, and
            // buildBody() emits them only for the two Content-Type values it knows. A null or
            // empty map is ignored.
            this.request.addBodyParams(params);
            return this;
        }

        /** Promote the request to {@code POST} with a form-encoded content type. */
        public Builder asPost() {
            this.request.setMethod("POST");
            // This exact value selects the form branch of buildBody() and stops build() from
            // adding the JSON fallback.
            this.request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            return this;
        }

        /**
         * Appends the given parameters to the URL as a query string.
         *
         * <p>If the URL already carries a query component, the parameters are appended with an
         * additional {@code &} separator; otherwise the usual leading {@code ?} is emitted.</p>
         */
        private String appendQuery(final String url, final Map<String, String> params) {
            final StringBuilder appended = new StringBuilder(url);
            if(url.contains("?")) {
                appended.append("&");
            } else {
                appended.append("?");
            }
            for(Map.Entry<String, String> param : params.entrySet()) {
                appended.append(Uri.encode(param.getKey())).append("=").append(Uri.encode(param.getValue())).append("&");
            }
            return appended.deleteCharAt(appended.length() - 1).toString();
        }

        /** Appends the query parameters, plus the shared defaults for GET requests, to the URL. */
        private void applyDefaults() {
            Map<String, String> queries = this.request.getQueryParams();
            // With no explicit query parameters only the defaults are appended, and only for GET;
            // a POST URL is left as is.
            if (queries == null || queries.size() <= 0) {
                if("GET".equals(this.request.getMethod()) && !skipDefaults) {
                    this.request.setUrl(appendQuery(this.request.getUrl(), stringifyDefaults()));
                }

                return;
            }
            if("GET".equals(this.request.getMethod()) && !skipDefaults) {
                // Written into the request's own query map, so a default overrides an explicit
                // parameter with the same name.
                queries.putAll(stringifyDefaults());
            }

            this.request.setUrl(appendQuery(this.request.getUrl(), queries));
        }

        /**
         * Finalizes the request: ensures a {@code User-Agent} header, a JSON {@code Content-Type}
         * fallback for POST bodies, and applies static default parameters before returning the
         * resulting {@link RequestSpec}.
         */
        public RequestSpec build() {
            Map<String, String> headers = this.request.getHeaders();
            // A caller-supplied User-Agent is kept; a missing or empty one is replaced.
            if(TextUtils.isEmpty(headers.get("User-Agent"))) {
                headers.put("User-Agent", buildUserAgent());
            }
            // Only when no Content-Type was set earlier, for example by asPost().
            if("POST".equals(this.request.getMethod()) && TextUtils.isEmpty(headers.get("Content-Type"))) {
                headers.put("Content-Type", "application/json; charset=utf-8");
            }
            // For POST the defaults go into the body; applyDefaults() adds them only to GET URLs.
            // A null default value would make the concurrent map throw NullPointerException.
            if("POST".equals(this.request.getMethod())) {
                this.request.addBodyParams(getDefaultParams());
            }
            if("GET".equals(this.request.getMethod())) {
                for(Map.Entry<String, Object> param : this.request.bodyParams.entrySet()) {
                    this.request.getQueryParams().put(param.getKey(), param.getValue().toString());
                }
            }
            applyDefaults();

            return this.request;
        }
    }

    /**
     * No setter is shown, so every request uses 10 * 1000 = 10000 for both timeouts.
     */
    private int connectTimeout = 10 * 1000;

    private int readTimeout = 10 * 1000;

    private String method, url;

    private final Map<String, String> headers;

    private final Map<String, String> queryParams;

    private final Map<String, Object> bodyParams;

    /** Shared default parameters merged into built requests (see {@link #getDefaultParams()}). */
    private static Map<String, Object> defaultParams;

    /**
     * Shared by all requests once a non-empty value has been built.
     */
    private static String userAgent;

    private HttpRequest() {
        // These maps reject null keys and values with NullPointerException, hence the empty checks
        // in addHeader().
        this.headers = new ConcurrentHashMap<String, String>();
        this.queryParams = new ConcurrentHashMap<String, String>();
        this.bodyParams = new ConcurrentHashMap<String, Object>();
    }

    /**
     * Supplies the static default parameters that are added to POST bodies.
     *
     * @return the registered defaults, or {@code null} when none have been configured
     */
    private static Map<String, Object> getDefaultParams() {
        return defaultParams;
    }

    /** Converts defaults to strings for query-string serialization, skipping entries with null values. */
    private static Map<String, String> stringifyDefaults() {
        // Null or empty defaults give an empty map, which appendQuery() turns into an unchanged
        // URL.
        if(null != defaultParams && defaultParams.size() > 0) {
            final Map<String, String> stringifiedMap = new HashMap<String, String>();
            for(Map.Entry<String, Object> param : defaultParams.entrySet()) {
                if(null != param.getValue()) {
                    stringifiedMap.put(param.getKey(), param.getValue().toString());
                }
            }
            return stringifiedMap;
        }

        return new HashMap<String, String>();
    }

    @Override
    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void addHeader(String name, String value) {
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        this.headers.put(name, value);
    }

    public void addBodyParams(Map<String, Object> params) {
        if(null != params && params.size() > 0) {
            this.bodyParams.putAll(params);
        }
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getMethod() {
        return this.method;
    }

    @Override
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public String buildBody() {
        // Exact string match: a Content-Type that differs in case or spacing yields no body.
        if("application/json; charset=utf-8".equals(this.headers.get("Content-Type"))) {
            if(null != this.bodyParams && this.bodyParams.size() > 0) {
                JSONObject jsonObj = new JSONObject();
                for(Map.Entry<String, Object> param : this.bodyParams.entrySet()) {
                   try {
                       // On JSONException that entry is skipped and the remaining ones are still
                       // serialized.
                       jsonObj.put(param.getKey(), param.getValue());
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                }
                return jsonObj.toString();
            }
        } else if("application/x-www-form-urlencoded; charset=utf-8".equals(this.headers.get("Content-Type"))) {
            if(null != this.bodyParams && this.bodyParams.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for(Map.Entry<String, Object> param : this.bodyParams.entrySet()) {
                    sb.append(Uri.encode(param.getKey())).append("=").append(Uri.encode(String.valueOf(param.getValue()))).append("&");
                }

                // Example: {a=1, b=x} gives "a=1&b=x" once the trailing "&" is removed; pair order
                // follows the map's iteration order.
                return sb.deleteCharAt(sb.length() - 1).toString();
            }
        }

        // Returned for any other Content-Type, including a GET that has none, and for an empty
        // parameter map.
        return null;
    }

    public Map<String, String> getQueryParams() {
        return this.queryParams;
    }

    private static String buildUserAgent() {
        if (null != userAgent && userAgent.length() > 0) {
            return userAgent;
        }

        // May be null; the result below is then empty and is not cached, so the property is read
        // again on the next call.
        userAgent = System.getProperty("http.agent");

        final StringBuilder sb = new StringBuilder();
        if (null != userAgent) {
            for (int i = 0, length = userAgent.length(); i < length; ++i) {
                final char c = userAgent.charAt(i);
                if (c > '\u001f' && c < '\u007f') {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
        }

        userAgent = sb.toString();

        return userAgent;
    }
}
