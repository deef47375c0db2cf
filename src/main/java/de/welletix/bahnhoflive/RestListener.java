package de.welletix.bahnhoflive;

/**
 * Receives the outcome of a request: its payload, or the reason it failed (a VolleyError, null or
 * another object).
 */
public interface RestListener {
    void onSuccess(Object payload);

    /**
     * Check the type before using reason, because it may be null.
     */
    void onFail(Object reason);
}
