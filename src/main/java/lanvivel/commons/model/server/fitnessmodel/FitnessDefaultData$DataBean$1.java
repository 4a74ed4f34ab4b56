package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;

import unnamed.cis;

/**
 * Empty subclass fixing the cis type argument to an ArrayList of DataBean.
 */
final class FitnessDefaultData$DataBean$1 extends cis<ArrayList<FitnessDefaultData.DataBean>> {
    FitnessDefaultData$DataBean$1() {
    }
}
