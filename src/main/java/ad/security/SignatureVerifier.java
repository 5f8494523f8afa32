/*
 * Checks that a Base64 signature matches a piece of text under a Base64, X.509-encoded public key.
 * verifySignature rejects empty arguments, builds the key with parsePublicKey and then defers to
 * verifyWithKey. An invalid key spec surfaces as an IOException and becomes false, while a missing
 * algorithm escapes as a RuntimeException. Algorithm names and log text come from decoded
 * constants.
 */
package ad.security;

import decoder.StringDecoder;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
    /**
     * Resolved once at class initialisation: KEY_ALGORITHM must name a type that KeyFactory can
     * build, and SIGNATURE_ALGORITHM a Signature algorithm that accepts that key.
     */
    public static final String TAG = StringDecoder.decode("", "");
    public static final String KEY_ALGORITHM = StringDecoder.decode("", "");
    public static final String SIGNATURE_ALGORITHM = StringDecoder.decode("", "");

    public static boolean verifySignature(String base64PublicKey, String inputData, String base64Signature) {
        // TextUtils.isEmpty treats null and "" alike, so any missing argument yields false before
        // any crypto work.
        if (TextUtils.isEmpty(inputData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(base64Signature)) {
            Log.w(TAG, StringDecoder.decode("", ""));
            return false;
        }

        try {
            PublicKey publicKey = parsePublicKey(base64PublicKey);
            return verifyWithKey(publicKey, inputData, base64Signature);
        } catch (IOException e) {
            Log.e(TAG, StringDecoder.decode("", "") + e.getMessage());
            return false;
        }
    }

    public static PublicKey parsePublicKey(String base64PublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT; an IllegalArgumentException from bad Base64 is not among
            // the caught types and propagates.
            byte[] decodedKey = Base64.decode(base64PublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = StringDecoder.decode("", "") + e;
            Log.w(TAG, msg);
            // Invalid key bytes are logged and rethrown as IOException, which verifySignature
            // turns into false.
            throw new IOException(msg);
        }
    }

    /**
     * Every returning path gives a non-null true or false.
     */
    public static Boolean verifyWithKey(PublicKey publicKey, String inputData, String base64Signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(base64Signature, 0);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, StringDecoder.decode("", ""));
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() uses the default charset, which is UTF-8 on Android, so the signer must
            // encode the text the same way.
            sig.update(inputData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w(TAG, StringDecoder.decode("", ""));
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, StringDecoder.decode("", ""));
        } catch (SignatureException e) {
            Log.e(TAG, StringDecoder.decode("", ""));
        }
        return false;
    }
}
