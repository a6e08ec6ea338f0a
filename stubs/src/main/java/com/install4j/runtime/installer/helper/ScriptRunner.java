// Stand-in for the install4j installer's part in running the three compiled installer scripts
// (com.install4j.script.I4jScript_Internal_66/67/68): builds an InstallerContext from
// name=value arguments, e.g. "isArchive=true updaterDownloadFile=/tmp/x console=false", evaluates
// each script with the parameters it expects and prints the results.
package com.install4j.runtime.installer.helper;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

/**
 * Each argument is split at its first '=', and a name with no '=' is stored as "true"; a variable
 * that was never given reads as null, which getBooleanVariable turns into false.
 */
public class ScriptRunner {
    public static void main(String[] args) throws Exception {
        Map<String, String> variables = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            variables.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "true" : arg.substring(eq + 1));
        }
        InstallerContext context = new InstallerContext() {
            public boolean getBooleanVariable(String name) {
                return Boolean.parseBoolean(variables.get(name));
            }

            public Object getVariable(String name) {
                return variables.get(name);
            }

            public boolean isConsole() {
                return getBooleanVariable("console");
            }
        };
        FormComponent component = new FormComponent() { };
        FormEnvironment environment = new FormEnvironment() { };
        run("66", "button group visible (unless isArchive)", context, component, environment, new ButtonGroup());
        run("67", "show downloaded updater file", context, component, environment, null);
        run("68", "label visible (unless console)", context, component, environment, new JLabel());
    }

    private static void run(String number, String meaning, Object... parameters) throws Exception {
        Script script = (Script) Class.forName("com.install4j.script.I4jScript_Internal_" + number)
                .getDeclaredConstructor().newInstance();
        System.out.println("I4jScript_Internal_" + number + " (" + meaning + "): " + script.evaluate(parameters));
    }
}
