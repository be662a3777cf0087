/*
 * Singleton no-argument function whose invoke returns whatever BuiltIns.createDefault returns,
 * typed as Object.
 */
package builtins;

import kotlin.jvm.functions.Function0;

public class BuiltInsSupplier implements Function0 {
    public static final BuiltInsSupplier INSTANCE = new BuiltInsSupplier();  // singleton instance

    @Override
    public Object invoke() {
        return BuiltIns.createDefault();
    }
}
