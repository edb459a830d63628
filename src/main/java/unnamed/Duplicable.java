package unnamed;

/**
 * An object that can produce a duplicate of itself.
 */
public interface Duplicable {

    /**
     * Returns a duplicate of this object.
     *
     * @return A {@code Duplicable} duplicate of this object.
     */
    Duplicable duplicate();
}
