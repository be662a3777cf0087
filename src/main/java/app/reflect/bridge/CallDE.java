/*
 * Captures a DescriptorSource as a Function0, so the call to the static d_2.E with it waits until
 * invoke runs, and each invoke repeats that call.
 */
package app.reflect.bridge;

import descriptors.DescriptorSource;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.d_2;

public class CallDE implements Function0
{
    public CallDE(DescriptorSource descriptor)
    {
        this.descriptor = descriptor;
    }
    public final DescriptorSource descriptor;
    @Override
    public Object invoke()
    {
        return d_2.E(descriptor);
    }
}
