/*
 * Data-free marker event that CrudButtons posts when new-record is clicked.
 */
package app.events.event;

public class NewRecordEvent implements Event {
}
