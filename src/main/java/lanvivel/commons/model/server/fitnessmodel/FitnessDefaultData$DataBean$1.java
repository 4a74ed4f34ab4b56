package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;
import com.google.gson.reflect.TypeToken;


/**
 * Empty subclass fixing the TypeToken type argument to an ArrayList of DataBean.
 */
final class FitnessDefaultData$DataBean$1 extends TypeToken<ArrayList<FitnessDefaultData.DataBean>> {
    FitnessDefaultData$DataBean$1() {
    }
}
