package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;

import unnamed.cis;

/**
 * Empty subclass whose only content is the cis type argument ArrayList<FitnessDefaultData>.
 */
final class FitnessDefaultData$1 extends cis<ArrayList<FitnessDefaultData>> {
    FitnessDefaultData$1() {
    }
}
