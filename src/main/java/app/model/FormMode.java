/*
 * The three form states that CrudButtons.setMode maps to visible buttons.
 */
package app.model;

public enum FormMode {
    READ, EDIT, NEW_RECORD;
}
