/*
 * Holds one country's two codes, fixed at construction, plus an optional UN code that is set
 * afterwards and stays null until then.
 */
package unnamed;

public class CountryCode {

    private String isoCode;
    private String isdCode;

    public String getUnCode() {
        return unCode;
    }

    public void setUnCode(String unCode) {
        this.unCode = unCode;
    }

    private String unCode;


    public CountryCode(String isoCode , String isdCode){
        this.isoCode = isoCode;
        this.isdCode = isdCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getIsdCode() {
        return isdCode;
    }
}
