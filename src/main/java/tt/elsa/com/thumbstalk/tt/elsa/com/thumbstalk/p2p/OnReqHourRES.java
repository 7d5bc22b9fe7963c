/*
 * Callback for an hour response, given sender, recipient ID, request type, time and status.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public interface OnReqHourRES {

    public abstract void OnReqHourRES(String SenderID, long Rec_ID, long RequestID_Type, String Time, int Status);

}
