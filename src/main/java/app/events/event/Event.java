/*
 * Marker interface for events; MediatorBus dispatch matches each event's concrete class.
 */
package app.events.event;

public interface Event {
}
