/*
 * Holds one process-wide mutable switch, which is false until some code assigns it.
 */
package unnamed;

@Deprecated
public class LegacyFlags {
    public static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
