/*
 * Encrypts a string with a fixed, embedded RSA public key and returns the ciphertext as
 * single-line Base64 text. The key is rebuilt from its X.509 bytes on every call, and any failure
 * returns an empty string instead of throwing.
 */
package mx.garveVo.bonnuslabs.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Encrypt {

    public static String encryptData(String txt){
        String  encrypted = "";

        try {

            byte[] publicBytes = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyyFOYtTq2VU43UIJQU5x" +
                                                   "Azhof9rXrHqgQjeyJHevUDJQ7hW1fsG7UrNu8hAvku431Sr6TZYGu1PemJ+vJzVO" +
                                                   "RVAd0EysB8E6/aOOyhXNxv9EQMdG2TEVe5wJ+Engz6p87vYbCfFv2V6cpx7mW/n/" +
                                                   "pwFgi++q9kh189auLL2NkWDe1/MqdMMo8sAUtKG+Ha3H5tcsP6CjG66T2l+8gGb3" +
                                                   "tPWMoYzB8uuD7wb9VZUWbcD+lt557/ob64W44W90KbTfJZ/A7Z/CF8Ktne+o25L4" +
                                                   "yLh+NBVThX1L4bUYYMg1p/TQynSuzZQrIM1EqyM2AKQM7KEefdpdd99lxQS1PkvB" +
                                                   "nwIDAQAB", Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            // PKCS#1 v1.5 padding is random, so the same text gives different ciphertext on each
            // call, and input longer than the modulus length minus 11 bytes makes doFinal throw.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // A null txt throws here and is caught, leaving the result empty.
            byte[] encryptedBytes = cipher.doFinal(txt.getBytes());
            encrypted = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

        } catch (Exception e){
            e.printStackTrace();
        }

        // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline, so
        // stripping them yields one line.
        encrypted = encrypted.replaceAll("\n", "");

        return encrypted;
    }
}
