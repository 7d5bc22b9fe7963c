/*
 * Turns strings into gzip-compressed, Base64-encoded text and back. compress and decompress work
 * on raw bytes and return null when a gzip stream throws. The Base64 wrappers produce and read
 * single-line text. Compress and Decompress map the empty string to itself in both directions.
 */
package tt.elsa.com.thumbstalk;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressString {
    public static byte[] compress(String string) {
        byte[] compressed;
        try {
            // The string length is only a starting capacity; the buffer grows as needed.
            ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());

            // The instance initializer of this anonymous subclass reaches the protected Deflater
            // field to raise the level to best compression. The plain constructor offers no way to
            // set it.
            GZIPOutputStream gos = new GZIPOutputStream(os) {
                {def.setLevel(Deflater.BEST_COMPRESSION);}
            };
            // getBytes uses the platform default charset, and decompress decodes with os.toString,
            // which uses the same default. A round trip therefore matches only when both ends
            // share that charset.
            gos.write(string.getBytes());
            // close must run before toByteArray, because it finishes the deflate stream and writes
            // the gzip trailer. Reading the buffer earlier would give incomplete data.
            gos.close();
            compressed = os.toByteArray();
            os.close();
        } catch (IOException e) {
            compressed = null;
        }
        return  compressed;
    }

    public static String decompress(byte[] compressed) {
        // The 32-byte size serves both as the gzip stream's internal buffer and as the chunk size
        // of the read loop.
        final int BUFFER_SIZE = 32;
        String string = "";
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(compressed);
            GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] data = new byte[BUFFER_SIZE];
            int bytesRead;
            // read returns -1 at end of stream. Each pass appends between 0 and 32 bytes.
            while ((bytesRead = gis.read(data)) != -1) {
                os.write(data, 0, bytesRead);
            }
            gis.close();
            is.close();
            string = os.toString();
        } catch (IOException e) {
            string = null;
        }
        return string;
    }

    public static String compressBase64(String strToCompress){
        byte[] dataComp=compress(strToCompress);
        // NO_WRAP keeps the encoded text on one line with no line breaks. decompressBase64 decodes
        // with the same flag.
        return Base64.encodeToString(dataComp,Base64.NO_WRAP);
    }

    public static String decompressBase64(String strEncoded){
        byte[] dataComp=Base64.decode(strEncoded, Base64.NO_WRAP);
        return decompress(dataComp);
    }

    public static boolean testCompression(String stringToTest){
        byte[] compressed = compress(stringToTest);
        Log.d("compress-test", "Compressed to " + compressed.length + " bytes");
        String decompressed = decompress(compressed);
        Log.d("compress-test", "Decompressed to " + decompressed);
        return stringToTest.equals(decompressed);
    }

    public static String Compress(String strToCompress){
        // An empty string returns "" instead of the Base64 form of an empty gzip stream.
        // Decompress checks for "" the same way, so "" survives a round trip.
        if(strToCompress.equals("")){
            return "";
        }else{
            return compressBase64(strToCompress);
        }
    }

    public static String Decompress(String compresed){
        if(compresed.equals("")){
            return "";
        }else{
            byte[] compressed= Base64.decode(compresed, Base64.NO_WRAP);
            return decompress(compressed);
        }
    }
}
