/*
 * Holds a user found by search plus a sent and a received request status, and turns those statuses
 * into button visibility. The stored IsVisible fields are not read; both visibility getters
 * compute their result from the statuses on each call.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

import android.view.View;

public class Model_Search_User {
    public String UserID;
    public String Email;
    public String Nama;
    public String StatusKirimRequest;
    public String StatusTerimaRequest;
    public int IsVisibleButtonAdd;
    public int IsVisibleButtonApprove;

    public String getUserID() {
        return UserID;
    }

    public String getEmail() {
        return Email;
    }

    public String getNama() {
        return Nama;
    }

    public String getStatusKirimRequest() {
        return StatusKirimRequest;
    }

    public String getStatusTerimaRequest() {
        return StatusTerimaRequest;
    }

    public int getIsVisibleButtonAdd() {
        // Add shows only when both statuses are empty. For example, StatusKirimRequest REQ with an
        // empty StatusTerimaRequest gives GONE. Either status being null throws.
        return (StatusKirimRequest.equals("") && StatusTerimaRequest.equals("")) ? View.VISIBLE : View.GONE;
    }

    /**
     * Approve shows while a received request waits (REQ), not once it is accepted or declined.
     */
    public int getIsVisibleButtonApprove() {
        return StatusTerimaRequest.equals("REQ") ? View.VISIBLE : View.GONE;
    }
}
