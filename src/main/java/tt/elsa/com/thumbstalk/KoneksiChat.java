package tt.elsa.com.thumbstalk;

/**
 * ChatService's connection to the chat transport: publish / subscribe by topic.
 */
public class KoneksiChat {

    public void TambahSubscription(String topik) {
    }
}
