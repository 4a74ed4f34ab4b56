package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;
import com.google.gson.reflect.TypeToken;


/**
 * Same type argument as FitnessDefaultData$1, and its body is empty too.
 */
final class FitnessDefaultData$2 extends TypeToken<ArrayList<FitnessDefaultData>> {
    FitnessDefaultData$2() {
    }
}
