/*
 * Records one throwable as suppressed by another through ErrorReporter's shared instance, after
 * rejecting null arguments; when both are the same object, nothing is recorded.
 */
package unnamed;

public class ThrowableUtils {
    public static final void addSuppressed(Throwable addSuppressed, Throwable exception) {
        NullChecks.checkNotNullParameter(addSuppressed, "<this>");
        NullChecks.checkNotNullParameter(exception, "exception");
        if (addSuppressed != exception) {
            ErrorReporter.instance.addSuppressed(addSuppressed, exception);
        }
    }
}
