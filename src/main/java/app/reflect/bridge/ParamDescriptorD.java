/*
 * A shared, stateless Function1 that casts its argument to SignatureOwner and returns
 * ParameterUtils.renderSignatureOwner for it; other types throw ClassCastException.
 */
package app.reflect.bridge;

import kotlin.jvm.functions.Function1;
import signatures.SignatureOwner;

public class ParamDescriptorD implements Function1
{
    public static final ParamDescriptorD INSTANCE = new ParamDescriptorD();

    @Override
    public Object invoke(Object p1)
    {
        return ParameterUtils.renderSignatureOwner((SignatureOwner) p1);
    }
}
