package app.model;

/**
 * State of a recordings request posted through the view model.
 */
public enum RequestState {
    REQUESTED
}
