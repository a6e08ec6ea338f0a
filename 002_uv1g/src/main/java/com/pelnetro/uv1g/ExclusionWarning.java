/*
 * A frequency warning built with reddish colours, whose conflict check is overridden to do
 * nothing.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Colors;

public class ExclusionWarning extends FrequencyWarning {

  public ExclusionWarning() {
    warning = createWarning(REDISH_WARNING, Colors.FORE_REDISH, Colors.BACK_REDISH);
  }

  @Override
  public void checkConflicts() {
    // Always quiet
  }
}
