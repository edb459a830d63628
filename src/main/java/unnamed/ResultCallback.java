/*
 * Callback that receives a ResultSource, ResultPayload and ResultExtra in one call.
 */
package unnamed;

public interface ResultCallback
{
    void onResult(ResultSource source, ResultPayload payload, ResultExtra extra);
}
