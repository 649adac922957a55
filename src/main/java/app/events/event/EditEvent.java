/*
 * Data-free marker event that CrudButtons posts when edit is clicked.
 */
package app.events.event;

public class EditEvent implements Event {
}
