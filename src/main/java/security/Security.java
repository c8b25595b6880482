/*
 * Turns a base64 public key into an RSA key and checks base64 SHA1withRSA signatures against it.
 * Bad key input throws IOException. A bad signature, or a key that fails at verification, returns
 * false. A missing algorithm is rethrown as an unchecked exception.
 */
package security;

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

/**
 * Checks that a purchase was signed by the store's key.
 */
public class Security {

    /**
     * Decodes a base64 X.509 RSA public key.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and that is
            // reported below as an invalid key.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Without RSA no key can be built at all, so this is raised as unchecked and not as a
            // bad key.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }

    /**
     * True when the base64 signature is the SHA1withRSA signature of the signed data.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // getBytes() uses the default charset, which is UTF-8 on Android.
            verifier.update(signedData.getBytes());
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException | IllegalArgumentException e) {
            // Malformed base64 or an unusable key counts as a failed check; it is logged and not
            // thrown.
            Log.e("IABUtil/Security", "Signature verification failed: " + e);
            return false;
        }
    }
}
