/*
 * Exposes two session stitching token flags, both defaulting to false, created once in a static
 * block from a FlagFactory scoped to the measurement package; isAvailable always reports true.
 */
package unnamed;

public final class SessionStitchingFlags implements SessionStitchingConfig {
    public static final Flag clientDevFlag;
    public static final Flag serviceFlag;

    static {
        FlagFactory factory = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement")).withDefaults().build();
        clientDevFlag = factory.createFlag("measurement.collection.enable_session_stitching_token.client.dev", false);
        serviceFlag = factory.createFlag("measurement.collection.enable_session_stitching_token.service", false);
    }

    @Override
    public final boolean clientDevEnabled() {
        // The value is read through Flag.get() on each call rather than being kept in this class.
        return ((Boolean) clientDevFlag.get()).booleanValue();
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean serviceEnabled() {
        return ((Boolean) serviceFlag.get()).booleanValue();
    }
}
