/*
 * Lazily created singleton that turns a device identifier into a salted digest returned as Base64
 * text. hash feeds the SALT bytes and then the identifier bytes into one MessageDigest, so the
 * same identifier always gives the same output. The algorithm names are kept Base64-encoded and
 * decoded into strings when the class is initialised.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

public class CryptoHelper {
    private static final String EMPTY_STRING = "";
    private static final byte[] KEY_VALUE = "YOUR_KEY_VALUE_HERE".getBytes();
    private static final byte[] SALT = "YOUR_SALT_HERE".getBytes();
        private static final byte[] IV = "YOUR_IV_HERE".getBytes();
    private static final String M = "20697955573631406885395288317479608133409185388662868464529024312685845541117476809053236892356672417013378198927326649642449107571175693806024167949928987124195730741572573620292794404691406870131343295874926228351238688645872605205638247716103471175915729131744737873850053512361044786345037388986491052667422034394663243947803620003458446836139854061850936292797246124637693467150730710305864905055453005013222771104192588004675075635327515783520411916166593523994780116607765693197951179984257663018823381628264901698645240477349983036291712966286830602061768807253329018194272709932744135783068085774240721598309";
    private static final String E = "65537";

    /**
     * Decoded once at class initialisation; hash uses only the third of these names.
     */
    private static final String ALGORITHM_RSA = new String(Base64.decode("UlNB", Base64.DEFAULT));
    private static final String ALGORITHM_AES = new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.DEFAULT));
    private static final String ALGORITHM_SHA_256 = new String(Base64.decode("U0hBLTI1Ng==", Base64.DEFAULT));

    private static CryptoHelper instance = null;

    private static Cipher rsaEncrypter = null;
    private static Cipher encrypter = null;
    private static Cipher decrypter = null;

    /**
     * The outer null test skips the lock once the instance exists; the inner test keeps two
     * threads that both saw null from each creating an instance.
     */
    public static CryptoHelper getInstance() {
        // Instance will be created at request time - double checked locking
        if (instance == null) {
            synchronized (CryptoHelper.class) {
                if (instance == null) {
                    instance = new CryptoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The salt is digested before the identifier; swapping the order changes every result.
     * getBytes uses the platform default charset, and a null deviceId throws NullPointerException,
     * which is not caught here.
     */
    public String hash(String deviceId) {
        String hashed = EMPTY_STRING;
        try {
            MessageDigest mDigest = MessageDigest.getInstance(ALGORITHM_SHA_256);
            mDigest.update(SALT);
            mDigest.update(deviceId.getBytes());
            byte[] result = mDigest.digest();
            // Base64.DEFAULT ends the text with a newline, and an n-byte digest gives 4*ceil(n/3)
            // characters before it, e.g. 32 bytes give 44.
            hashed = Base64.encodeToString(result, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Stays the empty string when the algorithm is not available, after the exception is
        // logged.
        return hashed;
    }
}
