package unnamed;

/**
 * Extends Provider with a single lookup of the component class.
 */
public interface ComponentProvider extends Provider {
    @Nullable2
    Class<?> getComponentClass();
}
