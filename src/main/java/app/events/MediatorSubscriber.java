package app.events;

/**
 * Marker for objects registered on the MediatorBus; their annotated methods receive events.
 */
public interface MediatorSubscriber {
}
