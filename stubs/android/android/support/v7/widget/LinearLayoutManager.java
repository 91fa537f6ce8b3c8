/*
 * Stand-in for the support library's LinearLayoutManager: it tells the RecyclerView stand-in its
 * orientation and whether to lay the items out last to first.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	/**
	 * Unlike the library class, no VERTICAL constant is defined here.
	 */
	public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

	final int mOrientation;
	final boolean mReverseLayout;

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		mOrientation = orientation;
		mReverseLayout = reverseLayout;
	}
}
