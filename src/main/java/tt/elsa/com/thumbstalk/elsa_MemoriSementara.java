package tt.elsa.com.thumbstalk;

/**
 * Process-wide state held in static fields, so every reader and writer shares the same values.
 * Only the flags that threads wait on are volatile; other fields are not synchronized.
 */
public class elsa_MemoriSementara {

    public static String buffer_dari_apps = "";
    public static boolean aktifterimachar=true;
    public static String buffer_dari_apps_ganjil = "";
    public static String buffer_dari_apps_genap = "";
    public static boolean uda_dapat_ganjil = false;
    public static boolean uda_dapat_genap = false;
    public static String buffer_dari_tunnel_potongan = "";
    public static String buffer_dari_tunnel_full = "";



    public static int  panjang_buffer_sebenarnya_dari_apps=0;
    public static int  panjang_buffer_sebenarnya_dari_tunnel=0;

    public static boolean uda_kirim_buffer_ke_tunnel=false;
    public static boolean uda_ada_balesan_buffer_tunnel=false;

    public static volatile boolean tanda_rekonek_tcp_utama=false;
    public static volatile boolean tanda_rekonek_tcp_bayangan=false;

    //tanda utama tcp putus/mulus
    public static boolean tcp_utama_putus=false;
    //tanda tcp bayangan putus/mulus
    public static boolean tcp_bayangan_putus=false;
    public static boolean tcp_bayanganX_putus=false;

    public static boolean sudahRUn =false;
    public static boolean sudahTrigger =false;
    public static volatile boolean PINGsukses =true;


    public static boolean sikDELAYngenteni =false;
    public static int IDlast =0;
}
