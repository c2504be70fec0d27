package mohammad.adib.sidebar2.utils;

/**
 * A callback for when the user's app limit is reached
 *
 */
public interface LimitListener {
    void onLimitReached();
}
