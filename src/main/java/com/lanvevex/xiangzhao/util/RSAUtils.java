/*
 * Encrypts text with an RSA public key built from decimal modulus and exponent strings and returns
 * the ciphertext as lowercase hex.
 */
package com.lanvevex.xiangzhao.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密
 */
public class RSAUtils {

    /**
     * 用十进制的模和指数组成公钥，加密明文的UTF-8字节。
     * 明文按 (密钥字节数 - 11) 分块，每块用 RSA/ECB/PKCS1Padding 加密，密文块依次拼接后转为小写十六进制。
     */
    public static String encrypt(String modulusDecimal, String exponentDecimal, String plain) throws Exception {
        // Non-decimal text in either string makes the BigInteger constructor throw
        // NumberFormatException.
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(modulusDecimal), new BigInteger(exponentDecimal));
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
        // Bits rounded up to whole bytes: a 1024-bit modulus gives 128 bytes, so each block
        // carries at most 117 plaintext bytes, leaving the 11 that PKCS#1 v1.5 padding needs at
        // minimum.
        int keyBytes = (publicKey.getModulus().bitLength() + 7) / 8;
        int blockSize = keyBytes - 11;

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] data = plain.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 300-byte input with 117-byte blocks is split 117, 117 and 66 and gives three 128-byte
        // ciphertext blocks; empty text gives no blocks and an empty string.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            int length = Math.min(blockSize, data.length - offset);
            out.write(cipher.doFinal(data, offset, length));
        }

        byte[] encrypted = out.toByteArray();
        StringBuilder sb = new StringBuilder(encrypted.length * 2);
        for (byte b : encrypted) {
            // Same nibble-to-hex step as MD5.encode, so each byte becomes exactly two characters.
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }
}
