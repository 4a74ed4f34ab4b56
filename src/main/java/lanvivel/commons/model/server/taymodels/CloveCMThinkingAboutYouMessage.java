/*
 * Holds a sender name, sent date and text; the sent date has no getter.
 */
package lanvivel.commons.model.server.taymodels;

public class CloveCMThinkingAboutYouMessage {

    String senderName;
    String sentDate;
    String text;

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }
}
