package com.syvalor.milobeyond.listener;

import android.content.Intent;

/**
 * Host callbacks for moving between pager pages and recording the current position.
 */
public interface PageFragmentListener {

	public void setPosition(int pagerPosition);

	/**
	 * callback switch to next fragment
	 */
	public void onSwitchToNextFragment(Intent intent);

	/**
	 * callback switch to previous fragment
	 */
	public void onSwitchToPrveiousFragment(Intent intent);

}
