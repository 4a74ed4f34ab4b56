package unnamed;

import java.io.Serializable;

/**
 * Pairs a time zone name with a slot index. Mm02Preferences stores it under TIMEZONE plus the
 * index.
 */
public class Mm02IndexedTimeZone implements Serializable{
    int index;
    String name;

    public Mm02IndexedTimeZone(int index, String name){
        this.index = index;
        this.name = name;
    }

    public int getIndex(){
        return this.index;
    }

    public String getName(){
        return this.name;
    }
}
