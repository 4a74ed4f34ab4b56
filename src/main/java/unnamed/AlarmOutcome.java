/*
 * Two alarm results, each printing through toString as its stored label text.
 */
package unnamed;

public enum AlarmOutcome {

    RESCUED("RESCUED"),
    FALSE_ALARM("FALSE_ALARM");

    String label;

    AlarmOutcome(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
