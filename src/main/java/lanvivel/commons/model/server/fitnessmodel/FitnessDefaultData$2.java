package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;

import unnamed.cis;

/**
 * Same type argument as FitnessDefaultData$1, and its body is empty too.
 */
final class FitnessDefaultData$2 extends cis<ArrayList<FitnessDefaultData>> {
    FitnessDefaultData$2() {
    }
}
