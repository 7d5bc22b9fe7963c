/*
 * Bundles a group chat window's launch Intent and its live WindowChatGrupActivity with the target
 * user, company code, group code and screenshot path; fields are public and only read through
 * getters.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

import android.content.Intent;

import tt.elsa.com.thumbstalk.WindowChatGrupActivity;

public class Model_Window_Chat_Grup {

    /**
     * The Intent and the activity instance are independent fields, so either can be null while the
     * other is set.
     */
    public Intent Window;
    public WindowChatGrupActivity WindowReal;
    public String UserIDTujuan, KodeCompany, KodeGrup, PathScreenshot;

    public Intent getWindow() {
        return Window;
    }

    public String getUserIDTujuan() { return UserIDTujuan;}

    public String getKodeCompany() { return KodeCompany;}

    public String getKodeGrup() { return KodeGrup;}

    public String getPathScreenshot() { return PathScreenshot;}
}
