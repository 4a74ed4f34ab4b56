/*
 * A serializable record with a code, a phone number and a title. Its phone getter removes
 * whitespace.
 */
package unnamed;

import java.io.Serializable;

public class CallNotice implements Serializable{
    int code;
    String phone;
    String title;

    /**
     * Strips all whitespace and writes the result back into the field, so "12 34 5" becomes
     * "12345" for this call and for every later one. A null or empty value is returned as it is.
     */
    public String getPhone() {
        if(phone!=null && phone.length()>0){
            phone = phone.replaceAll("\\s","");
        }
        return phone;
    }

    public int getCode(){
        return code;
    }

    public void setCode(int code){
        this.code = code;
    }

    public void setTitle(String title){
        this.title = title;
    }
}
