/*
 * Names the way root was found; toString gives each constant its label by decoding the matching
 * EncryptedConstants field, so the labels exist as readable text only at run time.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

public enum RootMethod {
    NONE,
    SUPERUSER_APK,
    CHAIN_SUPERUSER,
    SU,
    ROOT_TOOLS,
    XPOSED_PACKAGE_INSTALLED,
    EXCEPTION_STACKTRACE,
    SUSPICIOUS_OBJECTS_IN_MEMORY,
    CTS_PrOFILE_MATCH;

    @Override
    public String toString() {
        // Every constant has its own case, so the default branch with the na label is reached only
        // by a constant lacking one.
        switch (this) {
            case NONE:
                // Nothing is cached, so every toString call repeats the Base64 and XOR work.
                return EncryptedConstants.decode(EncryptedConstants.none);
            case SUPERUSER_APK:
                return EncryptedConstants.decode(EncryptedConstants.superuser_apk);
            case CHAIN_SUPERUSER:
                return EncryptedConstants.decode(EncryptedConstants.chain_superuser);
            case SU:
                return EncryptedConstants.decode(EncryptedConstants.su);
            case ROOT_TOOLS:
                return EncryptedConstants.decode(EncryptedConstants.root_tools);
            case XPOSED_PACKAGE_INSTALLED:
                return EncryptedConstants.decode(EncryptedConstants.xposed_package_installed);
            case EXCEPTION_STACKTRACE:
                return EncryptedConstants.decode(EncryptedConstants.exception_stacktrace_altered);
            case SUSPICIOUS_OBJECTS_IN_MEMORY:
                return EncryptedConstants.decode(EncryptedConstants.suspicious_objects_in_memory);
            case CTS_PrOFILE_MATCH:
                return EncryptedConstants.decode(EncryptedConstants.cts_profile_match);
            default:
                return EncryptedConstants.decode(EncryptedConstants.na);
        }
    }
}
