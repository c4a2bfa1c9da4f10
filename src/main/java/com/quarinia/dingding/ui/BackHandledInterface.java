/*
 * Lets a fragment tell its host activity which fragment handles back presses.
 */
package com.quarinia.dingding.ui;

public interface BackHandledInterface {

	public abstract void setSelectedFragment(BaseFragment backHandledFragment);
	
}
