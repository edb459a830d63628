/*
 * Implements MessageInfoFactory without declaring any members of its own.
 */
package unnamed;

public final class NoOpFactory implements MessageInfoFactory {
}
