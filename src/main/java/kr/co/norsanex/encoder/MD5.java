/*
 * Computes the MD5 digest of a file's contents and formats a digest as hexadecimal text.
 */
package kr.co.norsanex.encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 파일의 MD5 해쉬
 */
public class MD5 {

	public static byte[] getHash(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The stream is closed in finally, so a read error still releases the file.
			return DigestUtils.md5(in);
		} finally {
			in.close();
		}
	}

	/** 소문자 16진수 문자열 */
	public static String asHex(byte[] hash) {
		return new String(org.apache.commons.codec.binary.Hex.encodeHex(hash));
	}
}
