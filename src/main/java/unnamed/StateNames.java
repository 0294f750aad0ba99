package unnamed;

/**
 * State name constants; each value is the uppercase name itself.
 */
public final class StateNames {

    @Nullable2
    public static final String STATE_CREATED = "CREATED";

    @Nullable2
    public static final String STATE_RUNNING = "RUNNING";

    @Nullable2
    public static final String STATE_SUSPENDED = "SUSPENDED";
}
