/*
 * Holds a month, a date range and 31 step counts, all zero until set.
 */
package lanvivel.commons.model.server.fitnessmodel;

public class FitnessGraphData {
    String month;
    String startDate;
    String endDate;
    int steps[]=new int[31];
}
