/*
 * No-argument function bound to one ModuleDescriptor at construction; invoke passes that module to
 * ModuleBuiltIns.forModule and returns the result.
 */
package builtins;

import descriptors.ModuleDescriptor;

import kotlin.jvm.functions.Function0;

public class ModuleSupplier implements Function0 {
    public final ModuleDescriptor module;  // store the module descriptor instance


    public ModuleSupplier(ModuleDescriptor module) {
        this.module = module;
    }

    @Override
    public Object invoke() {
        return ModuleBuiltIns.forModule(module);
    }
}
