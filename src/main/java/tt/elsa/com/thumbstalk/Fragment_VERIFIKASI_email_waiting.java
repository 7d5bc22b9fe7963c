/*
 * Shows the screen for waiting on email verification; its only action is a resend button that
 * calls the host VerifikasiActivity's resendEmail.
 */
package tt.elsa.com.thumbstalk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Fragment_VERIFIKASI_email_waiting extends Fragment {
    public VerifikasiActivity verifikasiActivity;


    Button btn_resend;


    public Fragment_VERIFIKASI_email_waiting() {
// Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView=inflater.inflate(R.layout.fragment_verifikasi_email_waiting, container, false);

        // A host that is not a VerifikasiActivity makes this cast fail at inflation. The listener
        // uses this cached reference and, unlike the other verification screen, posts no page
        // change.
        verifikasiActivity =(VerifikasiActivity) getActivity();

        btn_resend = (Button) rootView.findViewById(R.id.button3);

        btn_resend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                verifikasiActivity.resendEmail();


            }
        });

        return rootView;
    }



}
