// Stand-in for the install4j runtime API: thrown when the user cancels (e.g. a proxy dialog).
package com.install4j.api.context;

public class UserCanceledException extends Exception {
    private static final long serialVersionUID = 1L;
}
