/*
 * Singleton no-argument function whose invoke returns whatever DefaultTypes.Factory.create
 * returns, typed as Object.
 */
package builtins;

import kotlin.jvm.functions.Function0;

public class DefaultTypeSupplier implements Function0 {
    public static final DefaultTypeSupplier INSTANCE = new DefaultTypeSupplier();  // singleton instance

    @Override
    public Object invoke() {
        return DefaultTypes.Factory.create();
    }
}
