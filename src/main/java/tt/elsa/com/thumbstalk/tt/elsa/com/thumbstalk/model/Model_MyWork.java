/*
 * Pairs a company code with its name; both fields are public and returned unchanged.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

public class Model_MyWork {
    public String KodeCompany;
    public String NamaCompany;

    public String getKodeCompany() {
        return KodeCompany;
    }

    public String getNamaCompany() {
        return NamaCompany;
    }

}
