/*
 * Holds text constants as Base64 strings and turns each back into readable text on demand. decode
 * builds a byte key by XOR-ing the two decoded key halves, then XORs the decoded constant against
 * that key, repeating the key as needed. RootDetectionImpl and RootMethod read these constants
 * only through decode, so every field must be stored in this same form. All fields are public,
 * static and non-final, so reassigning a key half changes what every later decode returns.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import android.util.Base64;

public class EncryptedConstants {

        /**
         * Both halves are 56 Base64 characters with no padding, so they decode to arrays of equal
         * length, which decode depends on.
         */
        public static String XOR_KEY_HALF_1 = "+oL5FnJY7FyfoqPlFQz9vxZpOv48WKk4ZOicP7yhd8bDclX12NE/Xouh";
        public static String XOR_KEY_HALF_2 = "0O/JdEM032jZk9PXJT3LmSsQW5hdYJ0bCYHoUIOEVvfxVmXA/OMPb76L";

        /**
         * Emulator, generic, unknown, google_sdk, android_sdk_built_for_x86 and genymotion feed
         * the build checks in RootDetectionImpl.isEmulatorBuild.
         */
        public static String Emulator="bwBFDlAYXEY=";//encriptado

        public static String SUPERSU="eThgJ2M/Zg==";//encriptado

        public static String SUVerbose="WRgQT2c=";//encriptado

        public static String SUverbose="WRgQT0c=";//encriptado

        public static String XposedBridge_jar="ch1fEVQIcUYvVRdXHltXVA==";//encriptado

        public static String ZygoteInit="SQJdTFACV0YpWBQcWV9CQ08XAApPV0cNNxATAEtAaF9bUA==";//encriptado

        public static String action="Sw5EC14C";//encriptado

        public static String anbuild_dex="BQxeAEQFX1BoVRVKCw==";//encriptado

        public static String android_sdk_built_for_x86="awNUEF4FVxQVdTsSUkRfSklZBwkTGEwbWw==";//encriptado

        public static String app_process="CgxAEm4cQVslVANBEB5FX04NBAtOWl1NTQ==";//encriptado

        public static String busybox="SBhDG1MDSw==";//encriptado

        public static String chain_superuser="SQVRC19MQEE2VAJHQ1RE";//encriptado

        public static String com_saurik_substrate="SQJdTEINRkYvWl5BRVNFUk8YFQM=";//encriptado

        public static String context="CkAdAV4CR1E+RVA=";//encriptado

        public static String cts_profile_match="SRlDQkEeXFIvXRUSXVBCRVU=";//encriptado

        public static String dalvikvm_cp="TgxcFFgHRVlmHBNCEA==";//encriptado

        public static String data_local="BQlRFlBDX1slUBwd";//encriptado

        public static String data_local_bin="BQlRFlBDX1slUBwdUlhYCQ==";//encriptado

        public static String data_local_xbin="BQlRFlBDX1slUBwdSFNfSBI=";//encriptado

        public static String dot_jar="BAdREA==";//encriptado

        public static String dot_so="BB5f";//encriptado

        public static String echo_17_proc_1="AghTCl5MHgVxEU4SH0FESV5W";//encriptado

        public static String echo_17_proc_2="AghTCl5MHgVxEU4SH0FESV5WRUJOV1tOMggQBRYFBw8SC1RQUh1eRFlGIA==";//encriptado

        public static String echo_started="Tw5YDRE/R1U0RRVWOg==";//encriptado

        public static String eu_chainfire_supersu="TxgeAVkNWlogWAJXHkJDVlgLEhM=";//encriptado

        public static String exception_stacktrace_altered="TxVTB0EYWlsoEQNGUVJdUk8YAgNBWVhXCBsRCw==";//encriptado

        public static String export_classpath="TxVADUMYE3cKcCNhYHBibgA=";//encriptado

        public static String fake_location="TAxbB24AXFcnRRldXg==";//encriptado

        /**
         * isEmulatorBuild uses this twice: as a prefix of the fingerprint, and as a prefix that
         * brand and device must both start with.
         */
        public static String generic="TQheB0MFUA==";//encriptado

        public static String genymotion="bQheG1wDR10pXw==";//encriptado

        /**
         * Matched as a substring of the model and as an exact match of the product.
         */
        public static String google_sdk="TQJfBV0JbEciWg==";//encriptado

        public static String handleHookedMethod="QgxeBl0Je1spWhVWfVRCTlId";//encriptado

        public static String http_proxyhost="QhlEEh8cQVs+SDhdQ0U=";//encriptado

        public static String id="Qwk=";//encriptado

        public static String invoked="QwNGDVoJVw==";//encriptado

        public static String main="RwxZDA==";//encriptado

        public static String maps_dic="BQBREkI=";//encriptado

        public static String na="ZEJx";//encriptado

        /**
         * These are the labels RootMethod.toString decodes, one per enum constant, with na for its
         * default branch.
         */
        public static String none="RAJeBw==";//encriptado

        public static String oom_dev_null="BQJfD24NV15vEVYMEB5SQ0tWDxMNVD4=";//encriptado

        public static String pid="WgRU";//encriptado

        public static String proc_dir="BR1CDVJD";//encriptado

        public static String root_class="Cg5fDx8fR1E0WBNBX18YdFIWFTIOV1hQQwobAUtESF9XVkMbdl1fRXZGSx5DQg==";//encriptado

        public static String root_detected="WAJfFm4IVkAjUgRXVA==";//encriptado

        public static String root_tools="WAJfFhEYXFsqQg==";//encriptado

        public static String saurik_substrate_MS="SQJdTEINRkYvWl5BRVNFUk8YFQNPdWcHXw==";//encriptado
    
        public static String sbin="BR5SC19D";//encriptado

        public static String started="eRlREEUJVw==";//encriptado

        public static String stat="WRlRFg==";//encriptado

        public static String su="WRg=";//encriptado

        public static String superuser_apk="WRhAB0MZQFE0ERFCWw==";//encriptado

        public static String suspicious_objects_in_memory="WRhDElgPWlszQlBdUltTRUkKQQ8PGFlGAAYGFg==";//encriptado

        public static String sys_fs_selinux_enforce="BR5JER4KQBs1VBxbXkROCVgXBwkTW1E=";//encriptado

        public static String system_app_Superuser_apk="BR5JEUUJXhsnQQAdY0RGQ08MEgMTFlVTBg==";//encriptado

        public static String system_bin="BR5JEUUJXhskWB4d";//encriptado

        public static String system_bin_failsafe="BR5JEUUJXhskWB4dVlBfSk4YBwNO";//encriptado

        public static String system_sd_xbin="BR5JEUUJXhs1VV9KUlhYCQ==";//encriptado

        public static String system_xbin="BR5JEUUJXhs+UxlcHw==";//encriptado

        public static String system_xbin_which="BR5JEUUJXhs+UxlcH0ZeT14R";//encriptado

        public static String test_keys="XghDFhwHVk01";//encriptado

        public static String text="XghIFg==";//encriptado

        public static String uid0="XwRUXwE=";//encriptado

        public static String unknown="XwNbDF4bXQ==";//encriptado

        public static String which="XQVZAVk=";//encriptado

        public static String with_framework="Cg5fDx8NXVA0XhlWHlhYUlgLDwcNFkFXBAVaOFZRSXdARV1QU11CWg==";//encriptado

        public static String xposed_bridge_package="TggeEF4ORRonXxRAX1hSCEUJDhUEXBp7HQYHCltnU1hWQ1U=";//encriptado

        public static String xposed_installer="TggeEF4ORRonXxRAX1hSCEUJDhUEXBpKAxoADlNJREM=";//encriptado

        public static String xposed_package_installed="Uh1fEVQIE0QnUhtTV1QWT1MKFQcNVFFH";//encriptado

        /**
         * Both key halves are decoded again on every call, and text that is not valid Base64 makes
         * Base64.decode throw IllegalArgumentException.
         */
        public static String decode(String encriptedAsBase64String)
        {
            byte[] xorKey1 = Base64.decode(XOR_KEY_HALF_1,Base64.DEFAULT);
            byte[] xorKey2 = Base64.decode(XOR_KEY_HALF_2,Base64.DEFAULT);

            // The key takes the first half's length; a shorter second half would leave the tail
            // zero, and a longer one would make the loop throw.
            byte[] xorKey = new byte[xorKey1.length];

            // Combines the halves byte by byte, for example 0x0F ^ 0x3C = 0x33, so neither half
            // alone is the key.
            for (int i = 0; i < xorKey2.length; i++) {
                xorKey[i] = (byte) (xorKey1[i] ^ xorKey2[i]);
            }
            byte[] encriptedAsByte = Base64.decode(encriptedAsBase64String.getBytes(), Base64.DEFAULT);


            // The XOR result becomes a String through the platform default charset, which is UTF-8
            // on Android.
            return new String(xorWithKey(encriptedAsByte,xorKey));
        }

    /**
     * XORs data against key, repeating the key; an empty key would make i % key.length divide by
     * zero for any non-empty data.
     */
    private static byte[] xorWithKey(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // With a 3-byte key, data index 4 uses key[4 % 3], which is key[1].
            out[i] = (byte) (data[i] ^ key[i%key.length]);
        }
        return out;
    }
}
