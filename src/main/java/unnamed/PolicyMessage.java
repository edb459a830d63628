/*
 * A message class in the style of protobuf-lite generated code, with four repeated fields: int
 * lists ids and tags, and message lists rules and entries. The static helpers mutate a given
 * message; before adding or removing they replace an unmodifiable list with a mutable copy, and
 * the clear helpers swap in a new empty list. dynamicMethod answers numbered requests for a flag,
 * the message info, a new instance, a builder or the default instance. DEFAULT_INSTANCE is created
 * and registered when the class loads.
 */
package unnamed;

import java.util.List;

public final class PolicyMessage extends LiteMessage implements MessageOrBuilder {
    private static final PolicyMessage DEFAULT_INSTANCE = new PolicyMessage();

    static {
        // Runs after the DEFAULT_INSTANCE initializer because static initializers execute in
        // textual order, so the registered instance is never null.
        LiteMessage.registerDefaultInstance(PolicyMessage.class, DEFAULT_INSTANCE);
    }

    public PolicyMessage() {
    }

    /**
     * Makes the list modifiable first, so the remove never writes to an unmodifiable list.
     */
    public static void removeRules(PolicyMessage message, int i) {
        message.ensureRulesIsMutable();
        message.rules.remove(i);
    }

    public static void removeEntries(PolicyMessage message, int i) {
        message.ensureEntriesIsMutable();
        message.entries.remove(i);
    }

    /**
     * Copy-on-write: the field is replaced only when the current list reports that it is not
     * modifiable, so repeated edits copy at most once until the list is cleared.
     */
    public final void ensureRulesIsMutable() {
        MessageList list = this.rules;
        if (!list.isModifiable())
            this.rules = LiteMessage.mutableMessageCopy(list);
    }

    public final void ensureEntriesIsMutable() {
        MessageList list = this.entries;
        if (!list.isModifiable())
            this.entries = LiteMessage.mutableMessageCopy(list);
    }

    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Request numbers are offset by one: request 1 returns byte 1, request 3 the message info,
        // 4 a new instance, 5 a builder and 6 the default instance. Request 2 and any unknown
        // number return null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // The object array names PolicyRule and PolicyEntry as the element classes of the
                // two message lists.
                return LiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", PolicyRule.class, "", PolicyEntry.class});
            case 3:
                return new PolicyMessage();
            case 4:
                return new PolicyMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    /**
     * The cast relies on createBuilder producing the PolicyMessageBuilder type that dynamicMethod
     * creates for request 5.
     */
    public static PolicyMessageBuilder newBuilder() {
        return (PolicyMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static PolicyMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final PolicyEntry getEntries(int i) {
        return (PolicyEntry) this.entries.get(i);
    }

    /**
     * Returns the field itself, not a copy. After a later copy-on-write or clear, the list a
     * caller holds is no longer the message's list.
     */
    public final List getEntriesList() {
        return this.entries;
    }

    public final int getEntriesCount() {
        return this.entries.size();
    }

    public final PolicyRule getRules(int i) {
        return (PolicyRule) this.rules.get(i);
    }

    public final List getRulesList() {
        return this.rules;
    }

    public final int getRulesCount() {
        return this.rules.size();
    }

    public final List getTagsList() {
        return this.tags;
    }

    public final int getTagsCount() {
        return this.tags.size();
    }

    public final List getIdsList() {
        return this.ids;
    }

    public final int getIdsCount() {
        return this.ids.size();
    }

    /**
     * Instance field initializers run during construction despite their position below the
     * methods, so every instance, including DEFAULT_INSTANCE, starts with empty lists.
     */
    private IntList ids = LiteMessage.emptyIntList();
    private IntList tags = LiteMessage.emptyIntList();
    private MessageList rules = LiteMessage.emptyMessageList();
    private MessageList entries = LiteMessage.emptyMessageList();

    public static PolicyMessage getDefaultInstanceAlias() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Repeats the copy-on-write step of ensureRulesIsMutable for an int list, then hands the
     * iterable and the now-current ids list to b.h.
     */
    public static void addAllIds(PolicyMessage message, Iterable iterable) {
        IntList list = message.ids;
        if (!list.isModifiable())
            message.ids = LiteMessage.mutableIntCopy(list);
        com.google.android.gms.internal.measurement.b.h(iterable, message.ids);
    }

    public static void addAllTags(PolicyMessage message, Iterable iterable) {
        IntList list = message.tags;
        if (!list.isModifiable())
            message.tags = LiteMessage.mutableIntCopy(list);
        com.google.android.gms.internal.measurement.b.h(iterable, message.tags);
    }

    public static void addAllRules(PolicyMessage message, Iterable iterable) {
        message.ensureRulesIsMutable();
        com.google.android.gms.internal.measurement.b.h(iterable, message.rules);
    }

    public static void addAllEntries(PolicyMessage message, Iterable iterable) {
        message.ensureEntriesIsMutable();
        com.google.android.gms.internal.measurement.b.h(iterable, message.entries);
    }

    /**
     * Replaces the reference instead of clearing the old list in place; a later add runs the
     * isModifiable check again on the new list.
     */
    public static void clearIds(PolicyMessage message) {
        message.ids = LiteMessage.emptyIntList();
    }

    public static void clearTags(PolicyMessage message) {
        message.tags = LiteMessage.emptyIntList();
    }

    public static void clearRules(PolicyMessage message) {
        message.rules = LiteMessage.emptyMessageList();
    }

    public static void clearEntries(PolicyMessage message) {
        message.entries = LiteMessage.emptyMessageList();
    }
}
