// Stand-in for Oracle Help for Java: handles help-page links of a registered scheme ("browse:").
package oracle.help;

public interface CustomProtocolHandler {
    void handleValue(String value);
}
