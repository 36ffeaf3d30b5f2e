package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Stand-in for the old Decoder.BASE64Decoder library, which no registry serves: decodeBuffer hands
 * on to java.util.Base64's MIME decoder, which skips line breaks as the old one did.
 */
public class BASE64Decoder {
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
