package com.selvetec.packet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The body of a binary packet: the records, encrypted with AES (ECB, PKCS5 padding) under the
 * 32-byte key when one is given, plain otherwise. id numbers the packets of this process.
 */
public class EncryptedPacket {
	private static short counter = 0;

	public final short id;
	private final RecordList records;
	private final byte[] key;

	public EncryptedPacket(RecordList records, byte[] key) {
		this.records = records;
		this.key = key;
		synchronized (EncryptedPacket.class) {
			counter++;
			this.id = counter;
		}
	}

	public byte[] getBytes() {
		byte[] plain = records.getBytes();
		if (key == null)
			return plain;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(plain);
		} catch (Exception e) {
			throw new IllegalStateException("packet encryption: " + e.getMessage(), e);
		}
	}
}
