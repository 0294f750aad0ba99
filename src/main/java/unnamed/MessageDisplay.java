/*
 * A single-method interface; WifiController's constructor takes one.
 */
package unnamed;

/** Shows a message to the user. */
public interface MessageDisplay {
    void showMessage(String message);
}
