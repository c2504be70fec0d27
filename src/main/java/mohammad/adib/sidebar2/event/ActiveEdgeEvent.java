package mohammad.adib.sidebar2.event;

/**
 * Trigger event for the active edge
 *
 */
public class ActiveEdgeEvent {
}
