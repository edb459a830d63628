/*
 * Immutable pair of an enabled flag and an optional Configuration; the one-argument constructor
 * leaves configuration null, so readers must handle a null configuration.
 */
package unnamed;

import android.content.res.Configuration;

public final class ConfigState {
    public final boolean enabled;
    public final Configuration configuration;

    public ConfigState(boolean enabled) {
        this.enabled = enabled;
        configuration = null;
    }

    public ConfigState(boolean enabled, Configuration configuration) {
        this.enabled = enabled;
        this.configuration = configuration;
    }
}
