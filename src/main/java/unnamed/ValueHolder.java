package unnamed;

/**
 * Each constructor sets only the field named by valueType; the other stays null.
 */
public class ValueHolder {
    public static final byte TYPE_STRING = 1; // 表示 String
    public static final byte TYPE_BYTES = 2; // 表示 byte[]

    public byte valueType;
    public String stringValue;
    public byte[] bytesValue;

    // 带有 String 参数的构造函数
    public ValueHolder(String value) {
        this.stringValue = value;
        this.valueType = TYPE_STRING;
    }

    // 带有 byte[] 参数的构造函数
    public ValueHolder(byte[] value) {
        this.bytesValue = value;
        this.valueType = TYPE_BYTES;
    }

    // 获取 String 值
    public String getString() {
        return stringValue;
    }

}
