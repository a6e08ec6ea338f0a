package com.pelnetro.uv1g.widget;

/**
 * An interface shared by all widgets that can be changed
 */
public interface Changeable {
	
	/**
	 * Reset the changed flag
	 */
	public abstract void setUnchanged();
	
	/**
	 * Check if changed
	 * 
	 * @return true if changed
	 */
	public abstract boolean isChanged();

}
