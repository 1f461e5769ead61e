/*
 * Encrypts and decrypts strings with RSA, exchanging keys and ciphertext as Base64 text. Right
 * before initialising the cipher, encrypt and decrypt each import the fixed key string they need
 * into the shared key fields, so calls can come in any order. exportKeyPair separately generates
 * and returns a fresh pair. No method throws: each prints the stack trace and either returns null
 * or leaves the key field as it was.
 */
package com.dorbedex.wjz;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;

public class RSAModule {
    /**
     * These fields hold the cipher and keys from the most recent call. Every method overwrites
     * them rather than reusing earlier values.
     */
    Cipher cipher;
    KeyPairGenerator mRsaGenerator;
    KeyPair mKeyPair;
    PublicKey mPublicKey;
    PrivateKey mPrivateKey;
    /**
     * Base64 X.509 public key text, decoded by importPublicKey on every encrypt.
     */
    public final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2mUeGorRxHoi7eCZ5AKAQzQ9vFJI9MscZsbcW\n                                                                 I+sD76v1pUYAodOwOK41xBdMqaz4ARxCrlou2YFkcEQphJ/yoa71J7n/WnD5MtNdhK7hfYIhzn5k\n                                                                 XVs5Ov4K0/0L0UtfcboXwyaWd0hU2UXOaezDsUm3iXRI50aoBlS9pz0xAwIDAQAB";
    /**
     * decrypt reads this through importPrivateKey on every call, and it must be Base64 PKCS#8
     * text. If it does not parse, mPrivateKey keeps its previous value.
     */
    public final String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";

    /**
     * Each call generates a new 1024-bit pair and stores it in the key fields. It returns the
     * Base64 X.509 and PKCS#8 encodings under "PUBLIC_KEY" and "PRIVATE_KEY", or null if
     * generation fails.
     */
    public HashMap<String, String> exportKeyPair(){
        try {
            mRsaGenerator = KeyPairGenerator.getInstance("RSA");
            mRsaGenerator.initialize(1024);
            mKeyPair = mRsaGenerator.genKeyPair();
            mPublicKey = mKeyPair.getPublic();
            mPrivateKey = mKeyPair.getPrivate();

            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so both
            // strings are multiline.
            String publicKeyStr = Base64.encodeToString(mPublicKey.getEncoded(), Base64.DEFAULT);
            String privateKeyStr = Base64.encodeToString(mPrivateKey.getEncoded(), Base64.DEFAULT);

            HashMap<String, String> map = new HashMap<>();

            map.put("PUBLIC_KEY", publicKeyStr);
            map.put("PRIVATE_KEY", privateKeyStr);

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Base64-decodes keyStr and parses it as PKCS#8. On any failure the trace is printed and
     * mPrivateKey is left unchanged.
     */
    public void importPrivateKey(String keyStr){
        try {
            byte[] pkcs8EncodedBytes = Base64.decode(keyStr.getBytes("utf-8"), Base64.DEFAULT);

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8EncodedBytes);

            KeyFactory kf = KeyFactory.getInstance("RSA");

            mPrivateKey = kf.generatePrivate(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64-decodes keyStr and parses it as X.509. On any failure the trace is printed and
     * mPublicKey is left unchanged.
     */
    public void importPublicKey(String keyStr){
        try {
            byte[] x509EncodedBytes = Base64.decode(keyStr.getBytes("utf-8"), Base64.DEFAULT);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(x509EncodedBytes);

            KeyFactory kf = KeyFactory.getInstance("RSA");

            mPublicKey = kf.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String rawText){
        try {
            this.importPublicKey(this.PUBLIC_KEY);

            // On a fresh instance a failed import leaves mPublicKey null. cipher.init then throws,
            // and encrypt returns null.
            cipher = Cipher.getInstance("RSA");

            cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);

            // Input longer than the 128-byte modulus, less any padding, makes doFinal throw, so
            // encrypt returns null. The Base64.DEFAULT output contains newlines, and they become
            // part of any hash taken of it.
            return Base64.encodeToString(cipher.doFinal(rawText.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String decrypt(String cipherText){
        try {
            // Reverses encrypt by Base64-decoding cipherText and decrypting it with the imported
            // private key. The string is rebuilt from the default charset, and null is returned if
            // any step throws.
            this.importPrivateKey(this.PRIVATE_KEY);

            cipher = Cipher.getInstance("RSA");

            cipher.init(Cipher.DECRYPT_MODE, mPrivateKey);

            byte[] encryptedBytes = Base64.decode(cipherText, Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            String decryptedString = new String(decryptedBytes);

            return decryptedString;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
