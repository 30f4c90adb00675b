/*
 * Read-only description of one HTTP call for whatever sends it; only the body is built on demand.
 */
package ad.bridge;

import java.util.Map;

/** What an outbound HTTP call needs: target, method, timeouts, headers and body. */
public interface RequestSpec {

    String getUrl();

    String getMethod();

    int getConnectTimeout();

    int getReadTimeout();

    Map<String, String> getHeaders();

    /** The encoded body, or {@code null} when the request sends none. */
    String buildBody();
}
