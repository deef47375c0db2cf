package de.welletix.bahnhoflive.util.volley;

import com.android.volley.toolbox.HurlStack;

/**
 * The stack every request goes through. When the system property "backend.url" is set (e.g.
 * http://127.0.0.1:40123), https://HOST/PATH?Q is sent to ${backend.url}/HOST/PATH?Q instead;
 * unset, URLs stay as they are.
 */
public class BahnhofHurlStack extends HurlStack {

    public BahnhofHurlStack() {
        super(new UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        });
    }

    /**
     * The property is read on every call, so setting it later affects the requests that follow.
     */
    static String rewrite(String url) {
        String backend = System.getProperty("backend.url");
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://", backend + "/");
    }
}
