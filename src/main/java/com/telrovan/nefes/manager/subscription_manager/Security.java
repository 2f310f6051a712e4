/*
 * Verifies a signed purchase payload: a Base64 X.509 RSA public key is parsed, the Base64
 * signature is decoded, and a SHA1withRSA check runs over the payload bytes. Bad signature
 * encoding, a mismatching signature, an unusable key and empty inputs all give false. A malformed
 * key specification becomes an IOException, and a missing algorithm becomes a RuntimeException.
 */
package com.telrovan.nefes.manager.subscription_manager;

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

public class Security
{
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String TAG = "IABUtil/Security";

    public Security()
    {
    }

    public static PublicKey generatePublicKey(String s) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT; input with bad padding throws IllegalArgumentException,
            // which is not caught here and reaches the caller.
            PublicKey publickey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(s, 0)));
            return publickey;
        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            throw new RuntimeException(nosuchalgorithmexception);
        }
        catch (InvalidKeySpecException invalidkeyspecexception)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("Invalid key specification: ");
            stringbuilder.append(invalidkeyspecexception);
            String s3 = stringbuilder.toString();
            Log.d("IABUtil/Security", s3);
            throw new IOException(s3);
        }
    }

    /**
     * s is the signed data and s1 its Base64 signature; the result is true only when the signature
     * matches.
     */
    public static boolean verify(PublicKey publickey, String s, String s1)
    {
        byte[] signature;
        try {
            signature = Base64.decode(s1, 0);
        }
        // base64 decoding failed
        catch (IllegalArgumentException illegalargumentexception) {
            Log.d("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }

        try {
            Signature signature1 = Signature.getInstance("SHA1withRSA");
            signature1.initVerify(publickey);
            // The data is turned into bytes with the platform default charset, so the signer must
            // have used the same encoding.
            signature1.update(s.getBytes());
            if (!signature1.verify(signature))
            {
                Log.d("IABUtil/Security", "Signature verification failed.");
                return false;
            }
            return true;
        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            throw new RuntimeException(nosuchalgorithmexception);
        }
        catch (InvalidKeyException invalidkeyexception) {
            Log.d("IABUtil/Security", "Invalid key specification.");
            return false;
        }
        catch (SignatureException signatureexception) {
            Log.d("IABUtil/Security", "Signature exception.");
            return false;
        }
    }

    /**
     * Argument order is key, signed data, signature; any null or empty argument returns false
     * before the key is parsed, so an empty key never reaches generatePublicKey.
     */
    public static boolean verifyPurchase(String s, String s1, String s2)
        throws IOException
    {
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s) || TextUtils.isEmpty(s2))
        {
            Log.d("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }
        return verify(generatePublicKey(s), s1, s2);
    }

}
