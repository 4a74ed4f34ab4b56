/*
 * Converts between a list of integers and its JSON array text using Gson.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class IntegerListJson {
    public static ArrayList<Integer> fromJson(String jsonObject) {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds Integer elements.
        Type token = new TypeToken<ArrayList<Integer>>(){}.getType();
        return new Gson().fromJson(jsonObject, token);
    }

    public static String toJson(ArrayList<Integer> list) {
        return new Gson().toJson(list);
    }
}
