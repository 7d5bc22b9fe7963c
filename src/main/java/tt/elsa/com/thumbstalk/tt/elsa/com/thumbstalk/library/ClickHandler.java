/*
 * Callback contract that passes only the int position of a clicked button.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library;

public interface ClickHandler  {
    void onMyButtonClicked(int position);
}
