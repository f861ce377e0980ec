/*
 * Keeps MarkViewModule instances keyed by integer id in a HashMap; putting an id again replaces
 * its module.
 */
package com.nordafen.streetview.opengl.control;

import com.nordafen.streetview.opengl.module.MarkViewModule;

import java.util.HashMap;
import java.util.Map;

public class ModuleRegistry {
    private Map<Integer, MarkViewModule> modules = new HashMap<>();

    public MarkViewModule getModule(int moduleId) {
        return this.modules.get(moduleId);
    }

    /**
     * Returns the live map, so changes made through it affect the registry.
     */
    public Map<Integer, MarkViewModule> getModules() {
        return this.modules;
    }

    public void putModule(int moduleId, MarkViewModule module) {
        // Null modules are never stored, so the null check in containsModule reports exactly
        // whether an id is present.
        if (module != null) {
            this.modules.put(Integer.valueOf(moduleId), module);
        }
    }

    public void clear() {
        this.modules.clear();
    }

    public boolean containsModule(int moduleId) {
        return this.modules.get(Integer.valueOf(moduleId)) != null;
    }

    public void removeModule(int moduleId) {
        this.modules.remove(Integer.valueOf(moduleId));
    }
}
