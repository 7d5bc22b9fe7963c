// Stand-in for the device's windows-1252 ("Cp1252") charset. Android's (ICU's ibm-5348_P100-1997,
// as in the ICU data Robolectric ships) maps every byte, 0x81, 0x8D, 0x8F, 0x90 and 0x9D to
// U+0081, U+008D, U+008F, U+0090 and U+009D; the JVM's maps those five to U+FFFD and writes them
// back as '?'. ELSA carries the tunnel's bytes (and its compressed frames) as Cp1252 text, so the
// JVM's table is given those five mappings both ways (needs --add-opens java.base/sun.nio.cs).
package stubs;

import java.lang.reflect.Field;

public class DeviceCharset {

    private static boolean dipasang = false;

    public static synchronized void pasang() {
        if (dipasang) {
            return;
        }
        try {
            Class<?> holder = Class.forName("sun.nio.cs.MS1252$Holder");
            char[] b2c = (char[]) field(holder, "b2c");
            char[] c2b = (char[]) field(holder, "c2b");
            char[] c2bIndex = (char[]) field(holder, "c2bIndex");
            for (int b : new int[]{0x81, 0x8D, 0x8F, 0x90, 0x9D}) {
                b2c[b - 0x80] = (char) b;              // the table is indexed by the signed byte + 128
                c2b[c2bIndex[0] + b] = (char) b;
            }
            dipasang = true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.err.println("DeviceCharset: the JVM's windows-1252 stays as it is: " + e);
        }
    }

    private static Object field(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
