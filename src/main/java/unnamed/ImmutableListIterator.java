package unnamed;

import java.util.ListIterator;

/** A base ListIterator that doesn't support the {@link #add} and {@link #set} methods. */
public abstract class ImmutableListIterator
    extends BaseListIterator implements ListIterator {

  /**
   * @throws UnsupportedOperationException always
   */
  @Deprecated
  @Override
  public final void add(Object obj) {
    // Final, so no subclass can turn add into a mutation.
    throw new UnsupportedOperationException();
  }

  /**
   * @throws UnsupportedOperationException always
   */
  @Deprecated
  @Override
  public final void set(Object obj) {
    // Final, so no subclass can turn set into a mutation.
    throw new UnsupportedOperationException();
  }
}
