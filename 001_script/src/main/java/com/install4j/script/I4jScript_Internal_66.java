/*
 * Evaluates a condition that is true when the installer variable isArchive is false. evaluate
 * unpacks the argument array into the typed eval call and boxes the boolean result as an object.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.ButtonGroup;

public class I4jScript_Internal_66 extends Script {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings({"NullableProblems", "UnusedDeclaration", "SimplifiableIfStatement"})
    private boolean eval(final InstallerContext context, final FormComponent formComponent, final FormEnvironment environment, ButtonGroup buttonGroup) throws Exception
    {
        return !context.getBooleanVariable("isArchive");

    }

    protected Object evaluate(Object[] evaluatorParameterValues) throws Exception {
        // Expects at least four array entries in the order context, form component, form
        // environment, button group; a wrong type at any position throws ClassCastException.
        return PrimitiveWrapper.wrap(eval((InstallerContext) evaluatorParameterValues[0], (FormComponent) evaluatorParameterValues[1], (FormEnvironment) evaluatorParameterValues[2], (ButtonGroup) evaluatorParameterValues[3]));
    }
}
