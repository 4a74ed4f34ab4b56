package lanvivel.commons.model.server.fitnessmodel;

/**
 * The best day so far: one entry of fitnessStats in the fitness/summary reply
 * (MAX_DISTANCE_BY_DAY), or the top row of the local daily walk table. Prefs keeps it as JSON.
 */
public class PersonalBest {

    private String date;
    private int value;

    public PersonalBest() {
    }

    public PersonalBest(String date, int value) {
        this.date = date;
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }
}
