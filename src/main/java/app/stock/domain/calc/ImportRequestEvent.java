package app.stock.domain.calc;

import app.events.event.Event;

/**
 * Asks to import a file of the exports folder.
 */
public class ImportRequestEvent implements Event {

    private final String filePath;

    public ImportRequestEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
