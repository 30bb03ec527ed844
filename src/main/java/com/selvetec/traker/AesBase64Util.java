package com.selvetec.traker;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesBase64Util {
    private static final char[] BASE64_CHARS;
    private static final int[] DECODE_TABLE;
    
    static {
        BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        DECODE_TABLE = new int[256];
        Arrays.fill(DECODE_TABLE, -1);
        int i = 0;
        int length = BASE64_CHARS.length;
        while (i < length) {
            DECODE_TABLE[BASE64_CHARS[i]] = i;
            i++;
        }
        DECODE_TABLE['='] = 0;
    }
    
    public static String decryptAes(String input, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key bytes, padded or cut to 16, serve as both key and IV
            byte[] keyData = new byte[16];
            byte[] keyBytes = key.getBytes("UTF-8");
            System.arraycopy(keyBytes, 0, keyData, 0, keyBytes.length > keyData.length ? keyData.length : keyBytes.length);
            
            c.init(2, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(keyData));
            byte[] bytes = c.doFinal(base64Decode(input.toCharArray()));
            String xstring = new String(bytes, "UTF-8");
            return xstring;
        } catch (Exception ex) {
            gps_service.sendLog("Ош.Base64: " + ex.getLocalizedMessage(), 176);
            return "";
        }
    }
    
    private static byte[] base64Decode(char[] ch) {
        int len;
        if (ch != null) {
            len = ch.length;
        } else {
            len = 0;
        }
        if (len == 0) {
            return new byte[0];
        }
        // Count characters outside the alphabet, they are skipped
        int i = 0;
        for (int k = 0; k < len; k++) {
            if (DECODE_TABLE[ch[k]] < 0) {
                i++;
            }
        }
        if ((len - i) % 4 != 0) {
            return null;
        }
        // Count trailing padding
        int j = len;
        int numberQuadruple = 0;
        while (j > 1) {
            j--;
            if (DECODE_TABLE[ch[j]] > 0) {
                break;
            }
            if (ch[j] == '=') {
                numberQuadruple++;
            }
        }
        byte[] out = new byte[((((len - i) * 6) >> 3) - numberQuadruple)];
        int outIndex = 0;
        j = 0;
        while (outIndex < out.length) {
            int i2 = 0;
            int sndByte = 0;
            while (sndByte < 4) {
                int value = DECODE_TABLE[ch[j++]];
                if (value >= 0) {
                    i2 |= value << (18 - (sndByte * 6));
                } else {
                    sndByte--;
                }
                sndByte++;
            }
            out[outIndex++] = (byte) (i2 >> 16);
            if (outIndex < out.length) {
                out[outIndex++] = (byte) (i2 >> 8);
                if (outIndex < out.length) {
                    out[outIndex++] = (byte) i2;
                }
            }
        }
        return out;
    }
}
