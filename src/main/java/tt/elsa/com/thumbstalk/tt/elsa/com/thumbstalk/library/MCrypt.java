/*
 * Turns a hex string into bytes and passes them through one AES/CBC Cipher created in the
 * constructor. Each decrypt call initialises that shared Cipher again with the fixed key and IV,
 * so calls on one instance must not overlap across threads.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the settings server's answer: the text is AES/CBC (PKCS5 padding) under the settings
 * protocol's key and IV, sent as hex digits.
 */
public class MCrypt {

    /**
     * Both strings are turned into bytes with the platform default charset. Each is 16 characters,
     * which gives a 128-bit AES key and the 16-byte IV that CBC needs.
     */
    private static final String KUNCI = "tT5eTt1nG5k3y016";
    private static final String IV = "tT5eTt1nG5iV0016";

    private final Cipher cipher;
    private final SecretKeySpec keyspec;
    private final IvParameterSpec ivspec;

    public MCrypt() {
        try {
            // A failed getInstance is wrapped in an unchecked exception, so the constructor
            // declares no checked one.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        keyspec = new SecretKeySpec(KUNCI.getBytes(), "AES");
        ivspec = new IvParameterSpec(IV.getBytes());
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        // trim removes surrounding whitespace, such as a trailing newline, before hex parsing.
        // doFinal throws if the padding does not check out.
        return cipher.doFinal(hexToBytes(code.trim()));
    }

    private static byte[] hexToBytes(String hex) {
        // On odd length the last digit is dropped: "abc" gives the single byte 0xab. Any non-hex
        // pair throws NumberFormatException.
        byte[] buffer = new byte[hex.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}
