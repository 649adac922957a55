package app.model;

/**
 * GIRIS is a stock entry, CIKIS a stock exit; rows store the name.
 */
public enum MovementType {
    GIRIS, CIKIS;
}
