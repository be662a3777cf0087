package builtins;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType;

public class PrimitiveNameSupplier implements Function0 {
    public final PrimitiveType primitiveType;  // store the primitive type instance

    /**
     * Constructor to initialize with primitive type.
     *
     * @param primitiveType the primitive type
     */
    public PrimitiveNameSupplier(PrimitiveType primitiveType) {
        // Binds one primitive type so that a later invoke can pass it to the first PrimitiveType
        // accessor.
        this.primitiveType = primitiveType;
    }

    @Override
    public Object invoke() {
        return PrimitiveType.accessor$PrimitiveType$lambda0(primitiveType);
    }
}
