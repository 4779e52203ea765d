/*
 * Stand-in for the sauronsoftware Base64 library, which no registry serves: hands on to
 * commons-codec.
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String text) {
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(text.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.US_ASCII);
	}
}
