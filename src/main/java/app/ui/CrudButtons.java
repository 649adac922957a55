/*
 * Drives the six buttons of a form layout. It looks them up once, shows a different subset for
 * each FormMode, and turns edit, new-record and cancel clicks into events on the shared
 * MediatorBus. Save, update and delete clicks go to listeners that the caller installs through the
 * setters. The class never changes mode on its own; whoever handles the posted events must call
 * setMode to switch the visible buttons.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import app.events.MediatorBus;
import app.events.event.CancelEvent;
import app.events.event.EditEvent;
import app.events.event.NewRecordEvent;
import app.model.FormMode;
import app.resources.ResourceIds;

public class CrudButtons {

    private Button saveButton;
    private Button deleteButton;
    private Button updateButton;
    private Button editButton;
    private Button newRecordButton;
    private Button cancelButton;

    public CrudButtons(View layout) {
        // Every id must resolve within layout. A missing view leaves a null field, and setMode
        // below then throws NullPointerException.
        saveButton = layout.findViewById(ResourceIds.buttonSave);
        deleteButton = layout.findViewById(ResourceIds.buttonDelete);
        updateButton = layout.findViewById(ResourceIds.buttonUpdate);
        editButton = layout.findViewById(ResourceIds.buttonEdit);
        newRecordButton = layout.findViewById(ResourceIds.buttonNewRecord);
        cancelButton = layout.findViewById(ResourceIds.buttonCancel);
        // Must run after all six lookups because setMode touches every button; the form starts in
        // READ.
        setMode(FormMode.READ);
        setupClickListeners();
    }

    private void setupClickListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediatorBus.instance.post(new EditEvent());
            }
        });
        newRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediatorBus.instance.post(new NewRecordEvent());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediatorBus.instance.post(new CancelEvent());
            }
        });
    }

    /**
     * setOnClickListener replaces any earlier listener, so only the last listener set is called.
     */
    public void setDeleteListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    /**
     * Each mode shows a fixed set of buttons; for example, EDIT shows delete, update and cancel
     * and hides the other three. A null mode matches no branch and changes nothing. INVISIBLE
     * hides a button but keeps its layout space.
     */
    public void setMode(FormMode formMode) {
        if (FormMode.READ.equals(formMode)) {
            saveButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.VISIBLE);
            newRecordButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            updateButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        }
        if (FormMode.NEW_RECORD.equals(formMode)) {
            saveButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            newRecordButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            updateButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (FormMode.EDIT.equals(formMode)) {
            saveButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            newRecordButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    public void setSaveListener(View.OnClickListener listener) {
        saveButton.setOnClickListener(listener);
    }

    public void setUpdateListener(View.OnClickListener listener) {
        updateButton.setOnClickListener(listener);
    }
}
