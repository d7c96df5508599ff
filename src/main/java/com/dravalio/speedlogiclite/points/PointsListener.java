/*
 * Callback fired after the saved checkpoint list is edited.
 */
package com.dravalio.speedlogiclite.points;

public interface PointsListener {
	void onPointsChanged();
}
