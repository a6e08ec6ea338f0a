// Stand-in for the install4j runtime: the base class of the installer's compiled scripts.
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

public abstract class Script implements Serializable {
    private static final long serialVersionUID = 1L;

    protected abstract Object evaluate(Object[] evaluatorParameterValues) throws Exception;
}
