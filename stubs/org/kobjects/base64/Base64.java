/*
 * Replacement for org.kobjects.base64.Base64 (outside code from the kobjects/ksoap2 library, not
 * served by a registry): standard Base64 of the uploaded bytes, handed on to android.util.Base64.
 * No line breaks are inserted; the server decodes with a MIME decoder, which accepts both.
 */
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
