/*
 * Event carrying one arbitrary value, possibly null, for handlers to read.
 */
package app.events.event;

public class DataEvent implements Event {

    private Object value;

    public DataEvent(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
