/*
 * Turns text or bytes into a lowercase hex string of their SHA digest, padded to a fixed width.
 */
package alrelio.siol.util.helper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

  public static String hash(String text) {

    // Encodes with the platform's default charset, so the same text can hash differently where
    // that charset differs.
    return hash(text.getBytes());
  }

  public static String hash(byte[] data) {

    return digestToHex(data, DigestAlgorithm.SHA.toString());
  }

  private static String digestToHex(byte[] data, String algorithm) {

    String s = null;
    try {
      byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
      // BigInteger drops leading zero bytes, so the loop below left-pads to the full width: 40 hex
      // digits for SHA's 20 bytes, or 32 for MD5. Example: a digest starting 0x00 0x0a prints 37
      // digits and gets three zeros added.
      s = new BigInteger(1, digest).toString(16);
      int length = 40;
      if (algorithm.equalsIgnoreCase(DigestAlgorithm.MD5.toString())) {
        length = 32;
      }
      for (; s.length() < length; ) {
        s = "0" + s;
      }
    } catch (NoSuchAlgorithmException ex) {
      // skip
    }
    // Null when the algorithm is unavailable, because the exception is swallowed and s keeps its
    // initial value.
    return s;
  }

  @SuppressWarnings("unused")
  private enum DigestAlgorithm {
    MD5, SHA
  }
}
