/*
 * Holds a message's default instance, an info string and an object array, and at construction
 * decodes an int of flags from the leading characters of the info string. Bit 0 of the flags
 * chooses variant 1 or 2, and bit 1 is reported by isSecondFlagSet.
 */
package unnamed;

public final class RawMessageInfo implements MessageInfo {
    public final String info;
    public final Object[] objects;
    public final int flags;

    public RawMessageInfo(ProtoMessage defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
        // Flags are packed into the leading chars of info, 13 bits per char while the char is >= 0xD800.
        int i = 1;
        int charAt = info.charAt(0);
        // Example: a first char of 3 gives flags 3. A first char of 0xD801 followed by 2 gives
        // (0xD801 & 8191) = 6145, then 6145 | (2 << 13) = 22529.
        if (charAt < 55296) {
            this.flags = charAt;
            return;
        }
        int i2 = charAt & 8191;
        int i3 = 13;
        while (true) {
            int i4 = i + 1;
            charAt = info.charAt(i);
            if (charAt >= 55296) {
                i2 |= (charAt & 8191) << i3;
                i3 += 13;
                i = i4;
            } else {
                this.flags = i2 | (charAt << i3);
                return;
            }
        }
    }
    @Override
    public int getVariant () {
        // Returns variant 1 when bit 0 is set and variant 2 otherwise.
        boolean z = (this.flags & 1) == 1;
        return z ? 1 : 2;
    }
    @Override
    public boolean isSecondFlagSet() {
        return (this.flags & 2) == 2;
    }
    @Override
    public ProtoMessage getDefaultInstance() {
        return this.defaultInstance;
    }

    public String getInfo() {
        return this.info;
    }

    public Object[] getObjects() {
        return this.objects;
    }

    public final ProtoMessage defaultInstance;
}
