/*
 * Supplies component specs from a registrar; REGISTRAR_GETTER just asks the already created
 * registrar for its components.
 */
package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentsProvider {
    ComponentsProvider REGISTRAR_GETTER = ComponentRegistrar::getComponents;
    List<ComponentSpec<?>> getComponents(ComponentRegistrar instantiatedRegistrar);
}
