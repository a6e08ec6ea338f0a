// Stand-in for Oracle Help for Java: a help topic that cannot be shown.
package oracle.help.topicDisplay;

public class TopicDisplayException extends Exception {
    private static final long serialVersionUID = 1L;

    public TopicDisplayException(String message) {
        super(message);
    }
}
