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
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] data = new byte[BUFFER_SIZE];
            int bytesRead;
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
            return compressBase64(stringToTest);
        }
    }

    public static String Decompress(String compresed){
        if(compresed.equals("")){
            return "";
        }else{
            byte[] compressed= Base64.decode(compresed, Base64.NO_WRAP);
            String decompressed = decompress(compressed);
            return decompressed;
        }
    }
}
