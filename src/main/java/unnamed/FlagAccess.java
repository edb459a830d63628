/*
 * A stateless static facade: version and string lookups go to FlagReader, and typed lookups with a
 * default and a min/max range go to FlagValues. The FromSource variants also pass a source number
 * and an object through unchanged.
 */
package unnamed;

public final class FlagAccess {
    public static final int getFlagsVersion() {
        return FlagReader.flagsVersion();
    }


    public static final int getIntFlag(String key, int defaultValue, int min, int max) {
        return FlagValues.intFlag(key, defaultValue, min, max);
    }


    public static final long getLongFlag(String key, long defaultValue, long min, long max) {
        return FlagValues.longFlag(key, defaultValue, min, max);
    }


    public static final String getStringFlag(String key) {
        return FlagReader.stringFlag(key);
    }

    public static final boolean getBooleanFlag(String key, boolean def) {
        return FlagValues.booleanFlag(key, def);
    }

    /**
     * defaultValue, min, max and source are all ints, so the compiler cannot catch a swapped
     * argument here; keep the order identical to intFlagWithDefaults.
     */
    public static int getIntFlagFromSource(String key, int defaultValue, int min, int max, int source, Object obj) {
        return FlagValues.intFlagWithDefaults(key, defaultValue, min, max, source, obj);
    }

    public static long getLongFlagFromSource(String key, long defaultValue, long min, long max, int source, Object obj) {
        return FlagValues.longFlagWithDefaults(key, defaultValue, min, max, source, obj);
    }
}
