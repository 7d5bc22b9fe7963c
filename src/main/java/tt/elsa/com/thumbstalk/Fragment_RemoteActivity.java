/*
 * Shows this device's ID and a partner ID for remote control, and on Connect asks the peer-to-peer
 * client for the partner's info. The device's own ID arrives through the OnReceiveYourInfoID
 * callback, which also stores the client's name, addresses and port in Setting_variabel. The
 * partner ID is set through an edit dialog opened by tapping its text, and is kept in ID_tujuan,
 * which the Connect button sends.
 */
package tt.elsa.com.thumbstalk;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p.OnReceiveYourInfoID;

public class Fragment_RemoteActivity extends Fragment implements OnReceiveYourInfoID {
    Typeface font_roboto_light;
    Activity parentActivity;
    TextView textview_id, textview_partnerid;
    /**
     * Partner ID sent on Connect; stays 0 until a valid ID is entered in the dialog.
     */
    long ID_tujuan = 0;
    private NestedScrollView mScrollView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remote, container, false);
        parentActivity = getActivity();
        // The font is loaded from assets on each view creation and applied only to the two heading
        // labels.
        font_roboto_light = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        TextView text_judul1 = (TextView) rootView.findViewById(R.id.textView12);
        TextView text_judul2 = (TextView) rootView.findViewById(R.id.textView25);
        FancyButton btn_connect = (FancyButton) rootView.findViewById(R.id.btn_connect);
        textview_id = (TextView) rootView.findViewById(R.id.textview_id);
        textview_partnerid = (TextView) rootView.findViewById(R.id.textview_partnerid);
        text_judul1.setTypeface(font_roboto_light);
        text_judul2.setTypeface(font_roboto_light);
        textview_partnerid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tampil_dialog_edit(textview_partnerid.getText().toString());
            }
        });
        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent while Setting_variabel.clientp2p is null. Otherwise ID_tujuan
                // goes out as it is, which is 0 if no partner was set.
                if (Setting_variabel.clientp2p != null) {
                    Setting_variabel.clientp2p.KirimPaketTanyaInfo(ID_tujuan);
                }
            }
        });
        return rootView;
    }

    /**
     * Opens a dialog prefilled with id, the current partner text. On OK, both IDs are stripped of
     * all whitespace before comparing, which undoes the spacing added for display. An ID equal to
     * this device's own is refused. Text that is not a valid long shows a toast and leaves
     * ID_tujuan unchanged.
     */
    public void tampil_dialog_edit(String id) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(parentActivity);
        View promptsView = layoutInflaterAndroid.inflate(R.layout.dialog_edit_partnerid, null);
        final EditText edit_isi = (EditText) promptsView.findViewById(R.id.email);
        edit_isi.setText(id);
        boolean wrapInScrollView = true;
        new MaterialDialog.Builder(parentActivity)
                .title(null)
                .customView(promptsView, wrapInScrollView)
                .theme(Theme.LIGHT)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String id_asal = textview_id.getText().toString();
                        String id_tujuan = edit_isi.getText().toString();
                        id_asal = id_asal.replaceAll("[\\s]*", "");
                        id_tujuan = id_tujuan.replaceAll("[\\s]*", "");
                        if (id_asal.equals(id_tujuan)) {
                            Toast.makeText(parentActivity, "You are not allowed to remote this Device. Please use the correct partner's ID", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                ID_tujuan = Long.parseLong(id_tujuan);
                                // Shown as the parsed number without grouping, so for example "00
                                // 42" becomes "42".
                                textview_partnerid.setText("" + ID_tujuan);
                            } catch (Exception e) {
                                Toast.makeText(parentActivity, "Please fill the correct partner's ID", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }).show();
    }

    @Override
    public void OnReceiveYourInfoID(String Nama, String ID, String ExternalIP, String InternalIP, int port) {
        Setting_variabel.ClientID = ID;
        Setting_variabel.ClientName = Nama;
        Setting_variabel.ClientInternalIP = InternalIP;
        Setting_variabel.ClientExternalIP = ExternalIP;
        Setting_variabel.ClientPort = port;
        System.out.println("OnReceiveYourInfoID FRAGMENT:" + Nama + " ID:" + ID);
        char[] IDarray = ID.toCharArray();
        String strID = "";
        // Puts two spaces before every third character, starting with the first, so "123456789" is
        // shown as "  123  456  789". The dialog strips these spaces again when comparing IDs.
        for (int i = 0; i < IDarray.length; i++) {
            if (i % 3 == 0) strID += "  ";
            strID += IDarray[i];
        }
        textview_id.setText("" + strID);
    }
}
