package unnamed;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IntegerListJson {
    public static ArrayList<Integer> fromJson(String jsonObject) {
        Type token = new TypeReference<ArrayList<Integer>>(){}.getType();
        return new JsonSerializer().fromJson(jsonObject, token);
    }

    public static String toJson(ArrayList<Integer> list) {
        return new JsonSerializer().toJson(list);
    }
}
