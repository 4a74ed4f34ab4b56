/*
 * Serializable call notification record holding a number, a name and an integer type.
 */
package unnamed;

import java.io.Serializable;

public class CallNotification implements Serializable {

    String number;
    String name;

    public String getNumber(){

        if(number!=null && number.length()>0){

            // Removes all whitespace and writes the result back to the field, so "12 34" is
            // returned and stored as "1234". Null and empty numbers are returned unchanged.
            number = number.replaceAll("\\s","");
        }
        return number;
    }

    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

}
