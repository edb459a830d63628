/*
 * Mutable two-field container; the fields are public and can be set directly, and the getters only
 * return them.
 */
package unnamed;

public final class ObjectPair<FirstComponent, SecondComponent> {
    public FirstComponent first;
    public SecondComponent second;

    public final FirstComponent getFirst() {
        return this.first;
    }

    public final SecondComponent getSecond() {
        return this.second;
    }
}
