/*
 * Serializable bundle of four strings for one sliding item, with no accessors.
 */
package lanvivel.commons.model.entities;

import java.io.Serializable;

public class HomeSlidingData implements Serializable {
    String imageUrl;
    String desc;
    String Type;
    String title;

    /**
     * Delegates to Object.toString, so output is the class name and hash code rather than any
     * field value.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
