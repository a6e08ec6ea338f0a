/*
 * Evaluates a condition that is true only when the installer is not running in console mode.
 * evaluate casts the first four array entries to the eval parameter types and boxes the boolean
 * result.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JLabel;

public class I4jScript_Internal_68 extends Script {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings({"NullableProblems", "UnusedDeclaration", "SimplifiableIfStatement"})
    private boolean eval(final InstallerContext context, final FormComponent formComponent, final FormEnvironment environment, JLabel label) throws Exception
    {
        return !context.isConsole();

    }

    protected Object evaluate(Object[] evaluatorParameterValues) throws Exception {
        // The fourth entry must be a JLabel or null, otherwise the cast throws ClassCastException.
        return PrimitiveWrapper.wrap(eval((InstallerContext) evaluatorParameterValues[0], (FormComponent) evaluatorParameterValues[1], (FormEnvironment) evaluatorParameterValues[2], (JLabel) evaluatorParameterValues[3]));
    }
}
