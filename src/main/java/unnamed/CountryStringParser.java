/*
 * Splits "first,second" strings on commas and returns a trimmed field. getIsdCode and getUnCode
 * both return the second field, and getCountryName shows it as a region name in the default
 * locale.
 */
package unnamed;

import java.util.Locale;

public class CountryStringParser {


    public static String getCountryName(String s){
        String[] strings = s.split(",");
        return new Locale("" , strings[1].trim()).getDisplayCountry() ;
    }

    public static String getIsdCode(String s){
        String[] strings = s.split(",");
        return strings[1].trim() ;

    }

    public static String getUnCode(String s){
        String[] strings = s.split(",");
        return strings[1].trim() ;

    }

    public static String getIsoCode(String s){
        String[] strings = s.split(",");
        return strings[0].trim() ;

    }

}
