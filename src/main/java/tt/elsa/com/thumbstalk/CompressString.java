package tt.elsa.com.thumbstalk;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressString {
    public static byte[] compress(String string) {
        byte[] blockcopy;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());

            GZIPOutputStream gos = new GZIPOutputStream(os) {
                {def.setLevel(Deflater.BEST_COMPRESSION);}
            };
            gos.write(string.getBytes());
            gos.close();
            blockcopy = os.toByteArray();
            os.close();
        } catch (IOException e) {
            blockcopy = null;
        }
        return  blockcopy;
    }

    public static String decompress(byte[] compressed) {
        final int BUFFER_SIZE = 32;
        String string = "";
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(compressed);
            GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
            StringBuilder stringBuilder = new StringBuilder();
            byte[] data = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = gis.read(data)) != -1) {
                stringBuilder.append(new String(data, 0, bytesRead));
            }
            gis.close();
            is.close();
            string = stringBuilder.toString();
        } catch (IOException e) {
            string = "";
        }
        return string;
    }

    public static String compressBase64(String strToCompress){
        byte[] dataComp=compress(strToCompress);
        String encoded= Base64.encodeToString(dataComp,Base64.NO_WRAP);
        return encoded;
    }

    public static String decompressBase64(String strEncoded){
        byte[] dataComp=Base64.decode(strEncoded, Base64.NO_WRAP);
        String decompressed=decompress(dataComp);

        return decompressed;
    }

    public static boolean testCompression(String stringToTest){
        byte[] compressed = compress(stringToTest);
        Log.d("compress-test", "Compressed to " + compressed.length + " bytes");
        String decompressed = decompress(compressed);
        Log.d("compress-test", "Decompressed to " + decompressed);
        return stringToTest.equals(decompressed);
    }

    public static String Compress(String stringToTest){
        if(stringToTest.equals("")){
            return "";
        }else{
            compress(stringToTest);
            return stringToTest.toString();
        }
    }

    public static String Decompress(String compresed){
        if(compresed.equals("")){
            return "";
        }else{
            byte[] compressed= compresed.getBytes(Charset.forName("UTF-8"));
            String decompressed = decompress(compressed);
            return decompressed;
        }
    }
}
