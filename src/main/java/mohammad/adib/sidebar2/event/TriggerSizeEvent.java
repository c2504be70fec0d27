package mohammad.adib.sidebar2.event;

/**
 * Trigger event for the trigger size
 *
 */
public class TriggerSizeEvent {
}
