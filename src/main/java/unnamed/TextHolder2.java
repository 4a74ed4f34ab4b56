package unnamed;

/**
 * The text is fixed by the constructor, and there is no setter.
 */
public class TextHolder2 {
    String text;

    public TextHolder2(String tag) {
        this.text=tag;
    }

    public String getText() {
        return text;
    }
}
