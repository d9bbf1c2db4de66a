// Stand-in for the old com.g00fy2 version-compare library, which no registry serves: only the
// members this app calls, handed on to the served io.github.g00fy2.versioncompare.Version.
package com.g00fy2.versioncompare;

public class Version {

    private final io.github.g00fy2.versioncompare.Version mVersion;

    public Version(String version) {
        mVersion = new io.github.g00fy2.versioncompare.Version(version);
    }

    /** True when this version is strictly lower than the given one. */
    public boolean isLowerThan(String otherVersion) {
        return mVersion.isLowerThan(otherVersion);
    }
}
