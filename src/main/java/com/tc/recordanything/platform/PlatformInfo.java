/*
 * Reports the running platform's name and version as strings.
 */
package com.tc.recordanything.platform;

public interface PlatformInfo {
    String getPlatformName();

    String getPlatformVersion();
}
