// Stand-in for the install4j runtime API: a component on an installer screen (type only).
package com.install4j.api.formcomponents;

public interface FormComponent {
}
