/*
 * Decrypts a Base64 string with AES in CBC mode, using a key built from a password.
 * decryptAesBase64 first turns the text into bytes with the private Base64 decoder. That decoder
 * reads the lookup table, which the class initializer fills once. The method then decrypts the
 * bytes and returns them as UTF-8 text. Any failure gives an empty string and a background log
 * entry.
 */
package com.welmedor.custom;

import android.content.Context;

import com.welmedor.main.AppUtils2;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unused")
public final class AesBase64Decoder {
	private static final char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	/**
	 * Maps each char 0..255 to its six-bit value, or to -1 for chars outside the alphabet.
	 */
	private static final int[] base64Indexes = new int[256];

	static {
		Arrays.fill(base64Indexes, -1);

		int l = BASE64_ALPHABET.length;
		for (int i = 0 ; i < l; i++) {
			base64Indexes[BASE64_ALPHABET[i]] = i;
		}

		// '=' maps to 0, so it counts toward the group length but adds no bits.
		base64Indexes['='] = 0;
	}


    public static String decryptAesBase64(Context context, String encryptStr, String originalPass) {
        String result;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //AES-128
            byte[] level = new byte[16];
	        byte[] leved = originalPass.getBytes("UTF-8");

            // Copies at most 16 password bytes. A shorter password leaves the rest of the array
            // zero, and a longer one is cut at 16.
            System.arraycopy(leved, 0, level, 0, ( leved.length > level.length ? level.length : leved.length ));

			// The same 16-byte array serves as both the key and the IV.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(level, "AES"), new IvParameterSpec(level));
			byte[] decData = cipher.doFinal(AesBase64Decoder.decodeBase64(encryptStr.toCharArray()));

			//-Превращаем расшифрованный массив в String UTF-8
			result = new String(decData, "UTF-8");

        } catch (Exception e) {
            result = "";
            AppUtils2.sendLogInBackground("Ош.Base64: " + e.getLocalizedMessage(), context);
        }
        return result;
    }


	private static byte[] decodeBase64(char[] chr)
	{
		final int chrLen = chr != null ? chr.length : 0;
		final byte[] res;
		if (chrLen != 0)
		{
			int i = 0;
			// Counts the characters with no table entry, such as line breaks; the decode loop
			// skips them.
			for (char aChr : chr)
			{
				if (base64Indexes[aChr] < 0)
					++i;
			}

			final int lacuna = chrLen - i;
			// The valid characters must form whole groups of four, otherwise the result is null.
			if (lacuna % 4 != 0)
				res = null;
			else
			{
				i = chrLen;
				int k = 0;

				// count trailing padding characters
				while (i > 1)
				{
					if (base64Indexes[chr[--i]] > 0)
						break;

					if (chr[i] == '=')
						++k;
				}


				// Example: "QUI=" gives lacuna 4, so 4*6>>3 = 3 bytes, and one '=' makes j = 2.
				i = lacuna * 6 >> 3;
				int j = i - k;

				res = new byte[j];

				k = 0;
				int l = 0;

				while (k < j)
				{
					int m = 0;

					for (int n = 0; n < 4; ++n)
					{
						final int o = base64Indexes[chr[l++]];
						if (o >= 0)
						{
							// Packs four six-bit values into a 24-bit word with the first char
							// highest. An invalid char undoes the n step, so it is skipped.
							m |= o << 18 - (n * 6);
						} else
						{
							--n;
						}
					}

					// Emits up to three bytes from high to low and stops once j bytes are written,
					// so padding adds no bytes.
					res[k++] = (byte) (m >> 16);

					if (k < j)
					{
						res[k++] = (byte) (m >> 8);

						if (k < j)
							res[k++] = (byte) m;
					}
				}
			}
		}
		else
			res = new byte[0];

		return res;
	}

}
