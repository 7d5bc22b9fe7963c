/*
 * Shows the verification success screen and moves on to login either when the user taps the button
 * or when a countdown runs out. Both paths post an Argumen_LanjutLogin with IsLanjut true to the
 * host's handler_global. The host calls the I_KomunikasiActivityToFragment methods: the get-status
 * call switches the host's _EnableTimer on, and each timer tick updates the countdown text.
 */
package tt.elsa.com.thumbstalk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_LanjutLogin;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.interfac.I_KomunikasiActivityToFragment;

public class Fragment_VERIFIKASI_sukses extends Fragment implements I_KomunikasiActivityToFragment {
    public VerifikasiActivity verifikasiActivity;


    Button btn_lanjut;

    /**
     * Seconds left before automatic continuation; it is decremented once per timer tick and never
     * reset in this class.
     */
    int COUNTER = 5;
    TextView textview_waktu;
    LinearLayout lin_waktu;

    public Fragment_VERIFIKASI_sukses() {


// Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView=inflater.inflate(R.layout.fragment_verifikasi_sukses, container, false);

        // The timer callbacks use this reference and textview_waktu, so they need onCreateView to
        // have run first.
        verifikasiActivity =(VerifikasiActivity) getActivity();

        btn_lanjut = (Button) rootView.findViewById(R.id.button);

        textview_waktu = (TextView) rootView.findViewById(R.id.textView55);

        lin_waktu = (LinearLayout) rootView.findViewById(R.id.linearLayout10);

        btn_lanjut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (getActivity() instanceof VerifikasiActivity) {

                    Argumen_LanjutLogin m = new Argumen_LanjutLogin();
                    m.IsLanjut = true;

                    Message msgObj = ((VerifikasiActivity) getActivity()).handler_global.obtainMessage();
                    Bundle b = new Bundle();
                    b.putParcelable("Argumen_LanjutLogin", m);

                    msgObj.setData(b);
                    ((VerifikasiActivity)  getActivity()).handler_global.sendMessage(msgObj);


                }
            }
        });

        return rootView;
    }




    @Override
    public void AddPaketStartDownloadToFragment(boolean StartDownload) {
    }

    @Override
    public void AddPaketStartGetStatusDownloadToFragment(boolean StartDownload) {
        Log.i("", "HANDLER AddPaketStartGetStatusDownloadToFragment");
        // Turning _EnableTimer on is the only effect; the StartDownload argument is ignored.
        verifikasiActivity._EnableTimer = true;
    }

    @Override
    public void AddPaketTimerTickToFragment(boolean StartDownload) {
        Log.i("", "tick");

            // Posted to the UI thread because it changes a TextView and the tick may arrive on
            // another thread.
            verifikasiActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Starting at 5, ticks one to five show 5, 4, 3, 2, 1. The sixth shows 0 and
                    // posts the continue message, and each later tick posts it again because
                    // COUNTER stays 0.
                    if (COUNTER > 0) {
                        textview_waktu.setText(COUNTER + "");
                        COUNTER -= 1;
                    }else{
                        textview_waktu.setText("0");


                            // If the fragment is detached, getActivity returns null, this check
                            // fails, and nothing is sent.
                            if (getActivity() instanceof VerifikasiActivity) {

                                Argumen_LanjutLogin m = new Argumen_LanjutLogin();
                                m.IsLanjut = true;

                                Message msgObj = ((VerifikasiActivity) getActivity()).handler_global.obtainMessage();
                                Bundle b = new Bundle();
                                b.putParcelable("Argumen_LanjutLogin", m);

                                msgObj.setData(b);
                                ((VerifikasiActivity)  getActivity()).handler_global.sendMessage(msgObj);


                            }

                    }
                }
            });
    }

    @Override
    public void AddPaketKodeVerifikasiToFragment(String value) {
    }




}
