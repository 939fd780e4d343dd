package com.evbezo.BAM;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Digests used by the license check: lower-case hex of the digest of the string's UTF-8 bytes.
 */
public class RegistrationUtility {

	public static String sha1(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	public static String md5(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}
}
