/*
 * Holds one contact's profile, group membership, location and UI flags as public fields with
 * matching accessors, and sorts contacts by the text in FlagSorting. Most fields have a setter,
 * but IsHeader, IsAdminOrStaff, IsChecked and FlagSorting have only getters, so callers write them
 * directly through the public fields.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

public class Model_Teman implements Comparable {

    public String UserID,
            NamaTeman,
            StatusProfil,
            Foto,
            KodeCompany,
            KodeGrup,
            Email,
            Gender,
            Alamat,
            TipeAkun,
            FlagSorting;

    public double Latitude,
            Longitude;
    public boolean IsOnline,
            IsHeader,
            IsAdminOrStaff,
            IsChecked;

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }
    public String getUserID() {
        return UserID;
    }

    public void setNamaTeman(String NamaTeman) {
        this.NamaTeman = NamaTeman;
    }
    public String getNamaTeman() {
        return NamaTeman;
    }

    public void setStatusProfil(String StatusProfil) {
        this.StatusProfil = StatusProfil;
    }
    public String getStatusProfil() {
        return StatusProfil;
    }

    public void setFoto(String Foto) {
        this.Foto = Foto;
    }
    public String getFoto() {
        return Foto;
    }

    public void setKodeCompany(String KodeCompany) {
        this.KodeCompany = KodeCompany;
    }
    public String getKodeCompany() {
        return KodeCompany;
    }

    public void setKodeGrup(String KodeGrup) {
        this.KodeGrup = KodeGrup;
    }
    public String getKodeGrup() {
        return KodeGrup;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }
    public String getEmail() {
        return Email;
    }

    public void setGender(String Gender) {
        this.Gender = Gender;
    }
    public String getGender() {
        return Gender;
    }

    public void setAlamat(String Alamat) {
        this.Alamat = Alamat;
    }
    public String getAlamat() {
        return Alamat;
    }

    public void setIsOnline(boolean IsOnline) {
        this.IsOnline = IsOnline;
    }
    public boolean getIsOnline() {
        return IsOnline;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }
    public double getLatitude() {
        return Latitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }
    public double getLongitude() {
        return Longitude;
    }

    public void setTipeAkun(String TipeAkun) {
        this.TipeAkun = TipeAkun;
    }
    public String getTipeAkun() {
        return TipeAkun;
    }

    public boolean getIsHeader() { return IsHeader;}
    public boolean getIsAdminOrStaff() { return IsAdminOrStaff;}
    public String getFlagSorting() { return FlagSorting;}
    public boolean getIsChecked() { return IsChecked;}

    /**
     * Uses the raw Comparable, so any argument that is not a Model_Teman throws ClassCastException
     * at the cast.
     */
    @Override
    public int compareTo(Object o) {
        // Order comes from String.compareTo on FlagSorting, which compares character codes and so
        // is case-sensitive: "B" sorts before "a" because 'B' (66) is below 'a' (97). A null
        // FlagSorting on either side throws NullPointerException, so it must be set before
        // sorting.
        return getFlagSorting().compareTo(((Model_Teman) o).getFlagSorting());
    }
}
