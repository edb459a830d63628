/*
 * Holds one message's data: a level number, a name, a list of items, an enabled flag and a
 * presence bit field. One default instance is created in the static block and registered with
 * LiteMessage. handleOperation answers numbered requests from LiteMessage with that instance,
 * fresh instances, a builder or message info. The getters only read fields and never change state.
 */
package unnamed;

import java.util.List;

public final class ConfigMessage extends LiteMessage implements MessageAccessor {
    /**
     * Created once in the static block. Both static accessors and operation 6 return this same
     * object.
     */
    private static final ConfigMessage DEFAULT_INSTANCE;
    private int bitField;
    private int levelValue;
    private String name = "";
    private ProtoList items = LiteMessage.emptyList();
    private boolean enabled;

    static {
        ConfigMessage config = new ConfigMessage();
        DEFAULT_INSTANCE = config;
        LiteMessage.registerDefaultInstance(ConfigMessage.class, config);
    }

    @Override
    public final Object handleOperation(int operation, Object param1, Object param2) {
        // Operations are numbered from 1, so the switch works on operation - 1. For example,
        // operation 4 lands on case 3 and returns a new empty message, and operation 6 returns the
        // shared default. Operation 2, and any number outside 1 to 6, falls to default and returns
        // null.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return LiteMessage.newMessageInfo(DEFAULT_INSTANCE,
                        "",
                        new Object[] {
                                "",
                                "",
                                LevelVerifier.INSTANCE,
                                "",
                                "",
                                ""
                        });
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ConfigMessage defaultInstance() {
       return DEFAULT_INSTANCE;
    }

    public final int getLevel() {
        int levelIndex = LevelValues.forNumber(this.levelValue);
        // A result of 0 from forNumber is reported as 1. Any other result is passed through
        // unchanged.
        return levelIndex == 0 ? 1 : levelIndex;
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    public final boolean hasFlag1() {
        // Each hasFlag method tests one bit of bitField: hasFlag1 tests bit value 1, hasFlag2
        // tests 2 and hasFlag4 tests 4.
        return (bitField & 1) != 0;
    }

    public final boolean hasFlag2() { return (bitField & 2) != 0;
    }

    public final boolean hasFlag4() {
        return (bitField & 4) != 0;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final List getItemsList() {
        // Returns the items field itself, so the caller gets the same list object the message
        // holds.
        return this.items;
    }

    public final String getName() {
        return this.name;
    }
}
