/*
 * A FrequencyWarning whose warning is built with the reddish text and the foreground and
 * background colors.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Colors;

public class ExclusionWarning
		extends FrequencyWarning{

	// ----------------------------
	// Constructor and data-members
	// ----------------------------
	
	public ExclusionWarning(){
		warning = createWarning(REDISH_WARNING, Colors.FORE_REDISH, 
				Colors.BACK_REDISH);
	}
}
