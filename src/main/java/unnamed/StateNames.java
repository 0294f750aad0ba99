/*
 * Holds three string constants naming the created, running and suspended states.
 */
package unnamed;

public final class StateNames {

    public static final String STATE_CREATED = "CREATED";

    public static final String STATE_RUNNING = "RUNNING";

    public static final String STATE_SUSPENDED = "SUSPENDED";
}
