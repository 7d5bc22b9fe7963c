// Stand-in for the FancyButton library view (not served by any registry here): only the members this app calls.
// The app only casts it and uses plain View calls (setOnClickListener, setVisibility, performClick),
// so it is a plain Button; text given in a layout (android:text) shows as on any Button.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
