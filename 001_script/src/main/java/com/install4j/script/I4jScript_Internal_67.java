/*
 * Passes the path held in the installer variable updaterDownloadFile to Util.showPath as a
 * side-effect action with no result.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_67 extends Script {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings({"NullableProblems", "UnusedDeclaration"})
    private void eval(final InstallerContext context, final FormComponent formComponent, final FormEnvironment environment) throws Exception
    {
        // The variable's value must be a String or null, otherwise the cast throws
        // ClassCastException.
        Util.showPath((String) context.getVariable("updaterDownloadFile"));

    }

    protected Object evaluate(Object[] evaluatorParameterValues) throws Exception {
        eval((InstallerContext) evaluatorParameterValues[0], (FormComponent) evaluatorParameterValues[1], (FormEnvironment) evaluatorParameterValues[2]);
        // Returns null because eval produces no value to report back.
        return null;
    }
}
