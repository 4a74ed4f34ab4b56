package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;
import com.google.gson.reflect.TypeToken;


/**
 * Duplicates FitnessDefaultData$DataBean$1, with the same type argument and an empty body.
 */
final class FitnessDefaultData$DataBean$2 extends TypeToken<ArrayList<FitnessDefaultData.DataBean>> {
    FitnessDefaultData$DataBean$2() {
    }
}
