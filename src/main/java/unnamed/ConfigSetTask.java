/*
 * A Runnable that holds one configuration request and, when run, hands reference, name, value and
 * flag to owner.component.getConfigClient().requestConfig with null as the second argument, so the
 * call can be posted to another thread.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ConfigSetTask implements Runnable {

    public final AtomicReference reference;
    public final String name;
    public final String value;
    public final boolean flag;
    public final TaskOwner owner;

    @Override
    public final void run() {
        this.owner.component.getConfigClient().requestConfig(reference, null, name, value, flag);
    }

    public ConfigSetTask(TaskOwner owner, AtomicReference reference, String unused, String name, String value, boolean flag) {
        this.owner = owner;
        this.reference = reference;
        this.name = name;
        this.value = value;
        this.flag = flag;
    }
}
