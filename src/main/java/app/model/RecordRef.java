/*
 * Serializable holder for a single record id, which stays null until setRecordId is called.
 */
package app.model;

import java.io.Serializable;

public class RecordRef implements Serializable {

    private Long recordId;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
}
