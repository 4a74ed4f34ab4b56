package lanvivel.commons.social.server;

import java.util.Map;

/**
 * Receives the response headers of a profile request, so that the x-clove-session-id the
 * server sends back can be kept.
 */
public interface SignUpHeaderCallBack {

    void onSessionHeaders(Map<String, String> headers);
}
