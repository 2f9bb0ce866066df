/*
 * Finishes the host activity on click without writing its queued inserts and updates or setting a
 * result.
 */
package com.nl.draggablegridviewpager;

import android.view.View;

final class CancelClickListener implements View.OnClickListener{

	final DraggableGridViewPagerTestActivity host;

	CancelClickListener(DraggableGridViewPagerTestActivity host){
		this.host = host;
	}
	
	@Override
	public void onClick(View view) {
		host.finish();
	}

}
