/*
 * A RecyclerView adapter that lists rooms by name and marks one selected row. The index is kept in
 * the static _position, which is shared by every instance. Tapping a row redraws the old and new
 * selected rows, shows the MainActivity device flipper child at the same index, and passes the
 * row's Room to the registered click listener.
 */
package com.galvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonor.model.Room;
import com.galvonor.smarthomemobile.MainActivity;
import com.galvonor.smarthomemobile.R;

import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.ViewHolder> implements View.OnClickListener {

  List<Room> items;
  /**
   * Static, so the selection is shared by all instances and kept when the adapter is recreated; 0
   * selects the first room.
   */
  public static int _position = 0;

  int itemLayout;
  private OnRecyclerViewItemClickListener<Room> itemClickListener;
  Context mContext;

  public RoomListAdapter(List<Room> items, int itemLayout, Context _context) {
    this.items = items;
    this.itemLayout = itemLayout;
    mContext = _context;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
    // The ViewHolder constructor then replaces this listener with its own, which forwards to
    // onClick at its end.
    v.setOnClickListener(this);
    return new ViewHolder(v);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView text;
    public ImageView image;

    public ViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.imgRoom);
      text = (TextView) itemView.findViewById(R.id.txtRoom);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The old row is redrawn before the index changes so that it rebinds unselected; for
          // example, a move from 2 to 5 rebinds rows 2 and 5.
          notifyItemChanged(_position);
          _position = getLayoutPosition();
          notifyItemChanged(_position);
          if(mContext instanceof MainActivity){
            ((MainActivity) mContext).deviceFlipper.setDisplayedChild(_position);
          }
          RoomListAdapter.this.onClick(v);
        }
      });
    }
  }

  @Override
  public void onClick(final View v) {
    if (itemClickListener != null) {
      // The tag holds the Room set in onBindViewHolder for this row.
      Room model = (Room) v.getTag();
      itemClickListener.onItemClick(v, model);
    }
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    final Room item = items.get(position);
    holder.text.setText(items.get(position).getName());
    // The selected state comes from the shared index, so recycled rows show the right highlight.
    holder.itemView.setSelected(_position == position);
    holder.itemView.setTag(item);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setOnItemClickListener(OnRecyclerViewItemClickListener<Room> listener) {
    this.itemClickListener = listener;
  }

  public void add(Room item, int position) {
    items.add(position, item);
    notifyItemInserted(position);
  }

  public void remove(Room item) {
    // The item must be in the list; indexOf returns -1 otherwise, and remove(-1) throws.
    int position = items.indexOf(item);
    items.remove(position);
    notifyItemRemoved(position);
  }

  public interface OnRecyclerViewItemClickListener<Model> {
    void onItemClick(View v, Model model);
  }
}
