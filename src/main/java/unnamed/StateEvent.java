/*
 * An immutable pair of an event type and any value; subclasses fix the type of the value.
 */
package unnamed;

/** What changed on the live view page, for its host: 1 recording, 2 mic or resolution, 4 recording after a card event. */
public class StateEvent {
    public final int type;
    public final Object value;

    public StateEvent(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
