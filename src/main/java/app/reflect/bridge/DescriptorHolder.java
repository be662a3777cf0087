/*
 * Lets any implementing type expose its DescriptorBase through one getter.
 */
package app.reflect.bridge;

import descriptors.DescriptorBase;

public interface DescriptorHolder
{
    DescriptorBase getDescriptor();
}
