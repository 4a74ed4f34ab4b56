/*
 * Looks up country data in two comma-separated string-array resources and builds dialable strings
 * from user input. Each lookup matches the first field of every entry against a given code and
 * collects a second field through CountryStringParser. The first array is read once and cached in
 * a static field shared by two lookups, while the other methods reread resources on each call.
 * formatPhoneNumber joins a code and a number with their whitespace removed, whereas toE164Number
 * parses with libphonenumber, using the SIM or network country as the default region.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import android.support.v4.content.ContextCompat;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class CountryCodeUtils {

    /**
     * Filled on the first call to getCountryNamesForIsd or getIsdCodesForIso, then reused for the
     * life of the process; nothing here clears it.
     */
    private static String[] countryIsoCodes;
    private static final String TAG = "un" ;


    public static String formatPhoneNumber(Context context ,String isdCode, String phoneNumber) throws PhoneException {

        // An empty number or code is rejected up front. Inside the try, any exception, including
        // the PhoneException for a null result, is rethrown as the same INVALID_PHONE_NO error.
        if(AppUtils.isEmptyString(phoneNumber) || AppUtils.isEmptyString(isdCode))
            throw new PhoneException(PhoneError.INVALID_PHONE_NO);

        ArrayList<String> isoCodes = getIsdCodesForIso(context , isdCode);

        String ret = null;
        try{
            ret=combineNumber(isoCodes,isdCode,phoneNumber);
            if (ret==null){
                throw new PhoneException(PhoneError.INVALID_PHONE_NO);

            }
        }catch(Exception e){
            throw new PhoneException(PhoneError.INVALID_PHONE_NO);
        }

        return ret;

    }

    public static String combineNumber(ArrayList<String> isoCodes ,String isdCode, String phoneNumber){
        String ret="";
            // Strips whitespace from each part before joining them, so "+44" and "7700 900 123"
            // give "+447700900123".
            ret = stripWhitespace(isdCode) + stripWhitespace(phoneNumber);
        return ret;
    }



    public static String stripWhitespace(String phoneNumber){
        // Removes every run of whitespace, interior ones included, so " 98 76 " becomes "9876".
        phoneNumber = phoneNumber.replaceAll("\\s+","");
        return phoneNumber.trim();
    }

    public static ArrayList<String> getCountryNamesForIsd(Context context ,String isd){
        ArrayList<String> isoCodes = new ArrayList<>();
        Resources resources = context.getResources();

        if(countryIsoCodes == null)
            countryIsoCodes = resources.getStringArray(R.array.country_isd_iso_code);

        // Linear scan in resource order: each entry whose trimmed first field equals isd exactly
        // contributes the display name of its second field, so one code can yield several names or
        // none.
        for (int index = 0; index < countryIsoCodes.length ; index++){
            if(isd.equals(CountryStringParser.getIsoCode(countryIsoCodes[index]))){
                isoCodes.add(CountryStringParser.getCountryName(countryIsoCodes[index]));
            }
        }

        return isoCodes;
    }

    public static ArrayList<String> getUnCodesForIsd(Context context, String isd) {
        ArrayList<String> unCodes = new ArrayList<>();
        Resources resources = context.getResources();
        String[] unArray = resources.getStringArray(R.array.country_isd_un_code);
        // The code "1" skips the resource array and yields the single value parsed from the
        // literal "1,USA", which is "USA". Every other code collects the second field of each
        // matching entry.
        if (isd.equals("1"))
            unCodes.add(CountryStringParser.getUnCode("1,USA"));
        else {
            for (int index = 0; index < unArray.length ; index++){
                if(isd.equals(CountryStringParser.getIsoCode(unArray[index]))){
                    unCodes.add(CountryStringParser.getUnCode(unArray[index]));
                }
            }
        }

        return unCodes;
    }

    /**
     * @return ISO Codes(Two Letter Country Codes) for the passed ISD Code
     */
    public static ArrayList<String> getIsdCodesForIso(Context context ,String isd){
        ArrayList<String> isoCodes = new ArrayList<>();


        Resources resources = context.getResources();

        if(countryIsoCodes == null)
            countryIsoCodes = resources.getStringArray(R.array.country_isd_iso_code);

        // Same scan as getCountryNamesForIsd, but it returns the raw second field of each match
        // instead of a display name.
        for (int index = 0; index < countryIsoCodes.length ; index++){
            if(isd.equals(CountryStringParser.getIsoCode(countryIsoCodes[index]))){
                isoCodes.add(CountryStringParser.getIsdCode(countryIsoCodes[index]));
            }
        }

        return isoCodes;
    }


    public static Drawable getFlagDrawable(Context context , String name){
        Resources resources = context.getResources();
        try {
            // getIdentifier returns 0 when no drawable of that name exists, and loading id 0
            // throws Resources.NotFoundException. That exception is mapped to an opaque white
            // placeholder.
            return ContextCompat.getDrawable(context,
                    resources.getIdentifier(name, "drawable", context.getPackageName()));
        }catch(Resources.NotFoundException e){
            return  new ColorDrawable(0xFFFFFFFF);
        }
    }






    public static String toE164Number(Context context, String phoneNumber) {

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone;
        try {
            String localIso = getSimCountryIso(context);
            // Strips everything but digits and a leading plus, then parses with the SIM or network
            // region as the default. A number without a plus and with no region fails to parse and
            // returns null.
            String normalizedPhoneNumber = normalizeNumber(phoneNumber);

           phone = phoneNumberUtil.parse(normalizedPhoneNumber, localIso);
        } catch (NumberParseException ignored) {
            return null;
        }

        // The number is only parsed, not checked for validity, before it is formatted as E.164.
        return phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
    }


        private static String getSimCountryIso(Context context) {

            try {
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

                // primary check
                String localIso = telephonyManager.getSimCountryIso();
                // Accepts only a two-letter code and uppercases it, the form libphonenumber takes
                // for region codes.
                if (localIso != null && localIso.length() == 2) {
                    return localIso.toUpperCase();
                }

                // fallback check
                int phoneType = telephonyManager.getPhoneType();
                // The network country is consulted only on non-CDMA phones. Any failure, including
                // a missing telephony service, falls through to null.
                if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                    localIso = telephonyManager.getNetworkCountryIso();
                    if (localIso != null && localIso.length() == 2) {
                        return localIso.toUpperCase();
                    }
                }
            } catch (Exception ignored) {
            }

            return null;
        }


        private static String normalizeNumber(String phoneNumber) {
            // The plus is detected after dropping everything except digits and '+', so spaces or
            // brackets before it do not matter. For example, " (+44) 20-79" gives "+442079", while
            // "0+44" gives "044".
            boolean startsWithPlus = phoneNumber.replaceAll("[^\\d+]","").trim().startsWith("+");
            String numbers = phoneNumber.replaceAll("[^\\d]","");
            return startsWithPlus?"+"+numbers:numbers;
        }



    public static ArrayList<CountryCode> buildCountryList(Context context){


        ArrayList<CountryCode> countryCodeArrayList = new ArrayList<>();


        String[] isdIsoCodes = context.getResources().getStringArray(R.array.country_isd_iso_code);
        String[] isdUnCodes = context.getResources().getStringArray(R.array.country_isd_un_code);

        // Pairs the two arrays by index, so the second must have at least as many entries and list
        // countries in the same order. The UN code is set only when the first fields of the pair
        // match ignoring case; otherwise it stays null.
        for(int i = 0 ; i < isdIsoCodes.length ; i++){


            CountryCode countryCode = new CountryCode(CountryStringParser.getIsoCode(isdIsoCodes[i]) ,
                    CountryStringParser.getIsdCode(isdIsoCodes[i])) ;

            if (CountryStringParser.getIsoCode(isdIsoCodes[i]).equalsIgnoreCase(CountryStringParser.getIsoCode(isdUnCodes[i]))){
                countryCode.setUnCode(CountryStringParser.getUnCode(isdUnCodes[i]));
            }
            countryCodeArrayList.add(countryCode) ;

        }


        return  countryCodeArrayList ;

    }


}
