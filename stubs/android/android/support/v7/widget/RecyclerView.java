/*
 * Stand-in for the support library's RecyclerView (android.support.v7.widget), which is not served
 * here. It recycles nothing: it makes and binds one view for each of the adapter's items, laid out
 * in a row or a column as its LinearLayoutManager says, and binds them again when told of changes.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

	private Adapter mAdapter;
	private LayoutManager mLayoutManager;
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		mLayoutManager = layoutManager;
		if (layoutManager instanceof LinearLayoutManager) {
			setOrientation(((LinearLayoutManager) layoutManager).mOrientation);
		}
		fill();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mRecyclerView = null;
		}
		mAdapter = adapter;
		// A null adapter throws here, whereas the library's RecyclerView accepts one.
		adapter.mRecyclerView = this;
		fill();
	}

	/** Makes and binds one view for each item, first to last, or last to first when reversed. */
	@SuppressWarnings("unchecked")
	void fill() {
		removeAllViews();
		mHolders.clear();
		if (mAdapter == null || mLayoutManager == null) {
			return;
		}
		boolean reverse = mLayoutManager instanceof LinearLayoutManager
				&& ((LinearLayoutManager) mLayoutManager).mReverseLayout;
		for (int i = 0; i < mAdapter.getItemCount(); i++) {
			ViewHolder holder = mAdapter.onCreateViewHolder(this, 0);
			holder.mPosition = i;
			mAdapter.onBindViewHolder(holder, i);
			mHolders.add(holder);
			addView(holder.itemView, reverse ? 0 : getChildCount());
		}
	}

	/** Binds the item's view again on the next pass of the main loop, as a layout pass would. */
	void rebind(final int position) {
		post(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				if (position >= 0 && position < mHolders.size()) {
					mAdapter.onBindViewHolder(mHolders.get(position), position);
				}
			}
		});
	}

	public abstract static class Adapter<VH extends ViewHolder> {

		RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyItemChanged(int position) {
			if (mRecyclerView != null) {
				mRecyclerView.rebind(position);
			}
		}

		public final void notifyItemInserted(int position) {
			if (mRecyclerView != null) {
				// Every view is rebuilt, where the library's RecyclerView adds only the inserted
				// item.
				mRecyclerView.fill();
			}
		}

		public final void notifyItemRemoved(int position) {
			if (mRecyclerView != null) {
				mRecyclerView.fill();
			}
		}
	}

	public abstract static class ViewHolder {

		public final View itemView;
		int mPosition = -1;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getLayoutPosition() {
			return mPosition;
		}
	}

	public abstract static class LayoutManager {
	}
}
