package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;
import com.google.gson.reflect.TypeToken;


/**
 * Empty subclass whose only content is the TypeToken type argument ArrayList<FitnessDefaultData>.
 */
final class FitnessDefaultData$1 extends TypeToken<ArrayList<FitnessDefaultData>> {
    FitnessDefaultData$1() {
    }
}
