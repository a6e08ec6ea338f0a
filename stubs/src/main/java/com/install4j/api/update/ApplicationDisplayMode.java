// Stand-in for the install4j runtime API: how an update check may interact with the user.
package com.install4j.api.update;

public enum ApplicationDisplayMode { GUI, CONSOLE }
