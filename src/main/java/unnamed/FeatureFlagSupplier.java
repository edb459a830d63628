/*
 * Shared singleton that supplies FeatureFlags: the constructor passes a new FeatureFlagsImpl
 * through two helper calls, get() casts the wrapped supplier's result, and isEnabled() reads
 * through INSTANCE.
 */
package unnamed;

public final class FeatureFlagSupplier implements ValueSupplier {
    public static final FeatureFlagSupplier INSTANCE = new FeatureFlagSupplier();
    public final ValueSupplier supplier;

    public FeatureFlagSupplier() {
        ValueSupplier baseSupplier = com.google.android.gms.internal.measurement.a.b(new FeatureFlagsImpl());
        this.supplier = com.google.android.gms.internal.measurement.a.a(baseSupplier);
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final FeatureFlags get() {
        return (FeatureFlags) supplier.get();
    }
}
