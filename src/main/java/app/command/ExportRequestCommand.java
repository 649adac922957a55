package app.command;

import app.events.event.Event;

/**
 * Asks to export the store under a file name.
 */
public class ExportRequestCommand implements Event {

    private final String fileName;

    public ExportRequestCommand(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
