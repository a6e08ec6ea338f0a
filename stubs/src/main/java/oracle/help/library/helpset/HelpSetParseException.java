// Stand-in for Oracle Help for Java: a help set file that cannot be read.
package oracle.help.library.helpset;

public class HelpSetParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public HelpSetParseException(String message) {
        super(message);
    }
}
