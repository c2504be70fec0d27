package mohammad.adib.sidebar2.event;

/**
 * Trigger event for the visibility changes
 *
 */
public class VisibilityEvent {
    public boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
