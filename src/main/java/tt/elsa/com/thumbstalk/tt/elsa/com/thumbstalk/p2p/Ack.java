/*
 * Carries a sender ID, a recipient ID and a boolean response, all public fields.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

public class Ack {
    public long ID, RecipientID;
    public boolean Response;

    public long getID() { return ID;}
    public long getRecipientID() { return RecipientID;}
    public boolean getResponse() { return Response;}

    /**
     * Sets only ID, so RecipientID stays 0 and Response stays false until assigned directly.
     */
    public Ack (long Sender_ID) {
        ID = Sender_ID;
    }
}
