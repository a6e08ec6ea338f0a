// Stand-in for the install4j runtime API: the screen holding installer form components (type only).
package com.install4j.api.formcomponents;

public interface FormEnvironment {
}
