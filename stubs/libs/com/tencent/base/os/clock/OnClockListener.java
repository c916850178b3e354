// Stand-in for the Tencent base library's clock listener: called each time a Clock goes off.
package com.tencent.base.os.clock;

public interface OnClockListener {
	/** Return true to keep the clock going, false to stop it. */
	boolean onClockArrived(Clock clock);
}
