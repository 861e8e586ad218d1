package app.checkout;

/**
 * Base of AppState.Defaults. Nothing in the app reads the defaults yet, so it holds nothing.
 */
public class BaseModel {
}
