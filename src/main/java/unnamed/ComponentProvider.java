/*
 * Declares a single method that returns a component's class object.
 */
package unnamed;

public interface ComponentProvider {
    Class<?> getComponentClass();
}
