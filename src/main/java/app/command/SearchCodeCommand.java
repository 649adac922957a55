package app.command;

import app.events.event.Event;

/**
 * Asks to look up a scanned code.
 */
public class SearchCodeCommand implements Event {

    private final String code;

    public SearchCodeCommand(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
