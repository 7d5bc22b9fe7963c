/*
 * Holds a friend request and turns its status into panel visibility.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

import android.view.View;

public class Model_Friend_Request {
    public String UserID;
    public String Email;
    public String Nama;
    public String StatusRequest;
    public int IsVisiblePanel;

    public String getUserID() {
        return UserID;
    }

    public String getEmail() {
        return Email;
    }

    public String getNama() {
        return Nama;
    }

    public String getStatusRequest() {
        return StatusRequest;
    }


    /**
     * The IsVisiblePanel field is not read. Only a StatusRequest of REQ gives View.VISIBLE and
     * anything else gives GONE, and a null StatusRequest throws.
     */
    public int getIsVisiblePanel() {
        return StatusRequest.equals("REQ") ? View.VISIBLE : View.GONE;
    }
}
