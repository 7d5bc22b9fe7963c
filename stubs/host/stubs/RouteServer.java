// Stand-in for the app's route server (thumbstalkroute2.php at Setting_variabel.url_online and
// url_online2): reverses the app's request encoding, runs the T-SQL it carries on an embedded H2
// database (MSSQLServer mode, text compared ignoring case as SQL Server does; schema and seed rows
// from stubs/data/route.sql) and answers a select
// with a JSON array of rows keyed by column label, an insertupdate with the count of changed rows.
// It also stands in for the verification mail: the link in it is GET ?verifikasi=<code>.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class RouteServer {

    private static final Pattern DECLARE = Pattern.compile("(?i)declare\\s+@(\\w+)\\s+(as\\s+)?\\w+(\\s*\\([^)]*\\))?");
    private static final Pattern SET = Pattern.compile("(?i)set\\s+@(\\w+)\\s*=\\s*'((?:[^']|'')*)'");

    public final Connection db;

    public RouteServer(File dataDir) throws Exception {
        // the driver directly: DriverManager only knows the H2 of the first test sandbox's class loader
        db = new org.h2.Driver().connect("jdbc:h2:mem:route" + System.nanoTime()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE", new java.util.Properties());
        try (Statement st = db.createStatement()) {
            for (String sql : new String(Files.readAllBytes(new File(dataDir, "route.sql").toPath()), StandardCharsets.UTF_8).split(";\\s*\n")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    /** Answers one request: the form body of a POST, or the query of a GET. */
    public synchronized String answer(String form) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                params.put(kv.substring(0, i), kv.substring(i + 1));
            }
        }
        if (params.containsKey("verifikasi")) {
            return verify(URLDecoder.decode(params.get("verifikasi"), "UTF-8"));
        }
        String text = decode(params.get("data"));
        Matcher m = Pattern.compile("(?s)<(select|insertupdate)>(.*)</\\1>").matcher(text);
        if (!m.matches()) {
            return "";
        }
        String sql = tsql(m.group(2));
        try (Statement st = db.createStatement()) {
            if (m.group(1).equals("insertupdate")) {
                int n = st.executeUpdate(sql);
                if (sql.contains("KodeVerifikasi")) {
                    mail(st);
                }
                return String.valueOf(n);
            }
            return json(st.executeQuery(sql));
        }
    }

    /** data=/data/ + Base64 of the gzipped text, with '=' and '+' written as /SAMADENGAN/ and /PLUS/. */
    static String decode(String data) throws Exception {
        String b64 = data.substring(data.indexOf("/data/") + 6).replace("/SAMADENGAN/", "=").replace("/PLUS/", "+");
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
        return new String(StubHttpServer.readAll(in), StandardCharsets.UTF_8);
    }

    /** Drops the "declare @x as type" lines and writes each "set @x='v'" value where @x is used. */
    static String tsql(String sql) {
        Map<String, String> vars = new LinkedHashMap<>();
        Matcher set = SET.matcher(sql);
        while (set.find()) {
            vars.put(set.group(1).toLowerCase(), set.group(2));
        }
        sql = SET.matcher(DECLARE.matcher(sql).replaceAll(" ")).replaceAll(" ");
        Matcher use = Pattern.compile("@(\\w+)").matcher(sql);
        StringBuffer out = new StringBuffer();
        while (use.find()) {
            String v = vars.get(use.group(1).toLowerCase());
            use.appendReplacement(out, Matcher.quoteReplacement(v == null ? use.group() : "'" + v + "'"));
        }
        use.appendTail(out);
        return out.toString().trim();
    }

    static String json(ResultSet rs) throws Exception {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder out = new StringBuilder("[");
        while (rs.next()) {
            out.append(out.length() > 1 ? ",{" : "{");
            for (int c = 1; c <= md.getColumnCount(); c++) {
                out.append(c > 1 ? "," : "").append(quote(md.getColumnLabel(c))).append(':');
                Object v = rs.getObject(c);
                int type = md.getColumnType(c);
                if (v == null) {
                    out.append("null");
                } else if (type == Types.BOOLEAN || type == Types.BIT || v instanceof Number) {
                    out.append(v);
                } else {
                    out.append(quote(v.toString()));
                }
            }
            out.append('}');
        }
        return out.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }

    /** Sends the verification mail: here, a line in the stubs' log with the link to open. */
    private void mail(Statement st) throws Exception {
        try (ResultSet rs = st.executeQuery("select Email,KodeVerifikasi from MasterPengguna where IsAktif=0 and KodeVerifikasi is not null")) {
            while (rs.next()) {
                System.out.println("MAIL to " + rs.getString(1) + ": open http://route.example/download/thumbstalkroute2.php?verifikasi="
                        + rs.getString(2) + " to verify your account");
            }
        }
    }

    /** The verification mail's link: activates the account whose code it is, unless the code expired. */
    private String verify(String code) throws Exception {
        try (PreparedStatement st = db.prepareStatement(
                "update MasterPengguna set IsAktif=1 where KodeVerifikasi=? and KodeVerifikasiExpiryDate>getdate()")) {
            st.setString(1, code);
            return st.executeUpdate() > 0 ? "Verified" : "Verification code not valid or expired";
        }
    }
}
