/*
 * Shows the email verification step with two buttons that both move the host activity to page 2 by
 * posting an Argumen_SelectPage message to its handler_global. The resend button first asks the
 * activity to resend the email. The page change itself is left to the host, so this fragment only
 * builds and sends the message.
 */
package tt.elsa.com.thumbstalk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_SelectPage;

public class Fragment_VERIFIKASI_email extends Fragment {
    public VerifikasiActivity verifikasiActivity;


    Button btn_lanjut;
    Button btn_resend;


    public Fragment_VERIFIKASI_email() {
// Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView=inflater.inflate(R.layout.fragment_verifikasi_email, container, false);

        // The host must be a VerifikasiActivity, or this cast throws ClassCastException at
        // inflation. The resend listener relies on this cached reference.
        verifikasiActivity =(VerifikasiActivity) getActivity();

        btn_lanjut = (Button) rootView.findViewById(R.id.button);
        btn_resend = (Button) rootView.findViewById(R.id.button3);

        btn_lanjut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (getActivity() instanceof VerifikasiActivity) {

                    Argumen_SelectPage m = new Argumen_SelectPage();
                    m.Page = 2;

                    // No what code is set on the message, so the Bundle key "Argumen_SelectPage"
                    // is what identifies its payload.
                    Message msgObj = ((VerifikasiActivity) getActivity()).handler_global.obtainMessage();
                    Bundle b = new Bundle();
                    b.putParcelable("Argumen_SelectPage", m);

                    msgObj.setData(b);
                    ((VerifikasiActivity)  getActivity()).handler_global.sendMessage(msgObj);


                }
            }
        });


        btn_resend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                // The resend is requested before the page change. It runs without the instanceof
                // check used below, relying on the cast done in onCreateView.
                verifikasiActivity.resendEmail();

                if (getActivity() instanceof VerifikasiActivity) {

                    Argumen_SelectPage m = new Argumen_SelectPage();
                    m.Page = 2;

                    Message msgObj = ((VerifikasiActivity) getActivity()).handler_global.obtainMessage();
                    Bundle b = new Bundle();
                    b.putParcelable("Argumen_SelectPage", m);

                    msgObj.setData(b);
                    ((VerifikasiActivity)  getActivity()).handler_global.sendMessage(msgObj);


                }

            }
        });

        return rootView;
    }



}
