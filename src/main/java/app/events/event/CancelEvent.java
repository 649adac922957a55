/*
 * Data-free marker event that CrudButtons posts when cancel is clicked.
 */
package app.events.event;

public class CancelEvent implements Event {
}
