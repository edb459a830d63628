/*
 * Implements the script "require" function, which maps a module name to an API object built by the
 * factory registered in ApiRegistry. Results that are ScriptFunction instances are cached by name.
 * Other results, including UNDEFINED for unknown names, are looked up again on every call.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class RequireFunction extends ScriptFunction {
    public final Map resultCache = new HashMap();
    public final ApiRegistry provider;

    public RequireFunction(ApiRegistry provider) {
        super("require");
        this.provider = provider;
    }

    @Override
    public final ScriptValue call(ScriptEvaluator evaluator, List arguments) {
        ArgumentChecks.checkArgumentCount("require", 1, arguments);
        String moduleName = evaluator.evaluate((ScriptValue) arguments.get(0)).asString();
        // A cache hit skips the registry, so a factory that returns a function runs at most once
        // per name.
        if (this.resultCache.containsKey(moduleName)) {
            return (ScriptValue) this.resultCache.get(moduleName);
        }
        ApiRegistry moduleProvider = this.provider;
        ScriptValue module;
        if (moduleProvider.factories.containsKey(moduleName)) {
            Callable factory = (Callable) moduleProvider.factories.get(moduleName);
            try {
                module = (ScriptValue) factory.call();
            } catch (Exception e) {
                // Any exception from the factory surfaces as IllegalStateException naming the
                // module, and nothing is cached for that name.
                throw new IllegalStateException("Failed to create API implementation: " + moduleName);
            }
        } else {
            module = ScriptValue.UNDEFINED;
        }
        // Only function implementations are cached.
        if (module instanceof ScriptFunction) {
            resultCache.put(moduleName, (ScriptFunction) module);
        }
        return module;
    }
}
