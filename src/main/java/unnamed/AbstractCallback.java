/*
 * Abstract disposable base whose constructor accepts a settings object and ignores it.
 */
package unnamed;

public abstract class AbstractCallback implements Disposable {

    public AbstractCallback(Settings2 settings) {
    }
}
