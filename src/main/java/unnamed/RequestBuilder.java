/*
 * Builder for RequestMessage that starts from its default instance and sets the name through
 * RequestMessage.setName.
 */
package unnamed;

public final class RequestBuilder extends MessageBuilder implements MessageAccessor {

    public RequestBuilder() {
        super(RequestMessage.getDefaultInstance());
    }

    public final RequestBuilder setName(String str) {
        // After a build, copyInstance runs before the write and the flag is cleared, so later
        // setters skip the copy.
        if (this.built) {
            copyInstance();
            this.built = false;
        }
        RequestMessage.setName((RequestMessage) this.message, str);
        return this;
    }

    public RequestBuilder(BuilderAccess access) {
        super(RequestMessage.getDefaultInstance());
    }
}
