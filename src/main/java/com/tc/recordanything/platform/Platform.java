/*
 * Fixed build facts as static constants describe a release, production, supported configuration
 * with a hard-coded version code and name. A factory always returns an AndroidDeviceInfo.
 */
package com.tc.recordanything.platform;

public abstract class Platform {
    public static final PlatformInfo createPlatformInfo() {
        return new AndroidDeviceInfo();
    }

    public static final int getVersionCode() {
        return 2002001;
    }

    public static final String getVersionName() {
        return "2.2.1";
    }

    public static final boolean isDebugBuild() {
        return false;
    }

    public static final boolean isProduction() {
        return true;
    }

    public static final boolean isSupported() {
        return true;
    }

    public static final boolean isTestBuild() {
        return false;
    }
}
