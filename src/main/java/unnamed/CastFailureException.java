/*
 * Defines a ClassCastException subtype offering an empty constructor and a message constructor.
 */
package unnamed;

public class CastFailureException extends ClassCastException {
    public CastFailureException() {
        super();
    }

    public CastFailureException(String s) {
        super(s);
    }
}
