/*
 * A RecyclerView adapter that lists scenes with a name and an icon and marks the last tapped row.
 * Tapping a row redraws the old and new selected rows and sends "SCENARIO" plus the scene name
 * through MainActivity.sendSerialData. It then passes the row's Scene to the registered click
 * listener.
 */
package com.galvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonor.model.Scene;
import com.galvonor.smarthomemobile.MainActivity;
import com.galvonor.smarthomemobile.R;

import java.util.List;

public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.ViewHolder> implements View.OnClickListener {

  List<Scene> items;
  /**
   * Starts at an index no row in a normal list has, so no scene appears selected before the first
   * tap; the value is static and shared by all instances.
   */
  public static int _position = 10000000;
  int itemLayout;
  private OnRecyclerViewItemClickListener<Scene> itemClickListener;
  Context mContext;

  public SceneListAdapter(List<Scene> items, int itemLayout, Context _context) {
    this.items = items;
    this.itemLayout = itemLayout;
    mContext = _context;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
    // The ViewHolder constructor then replaces this listener with its own, which calls onClick at
    // its end.
    v.setOnClickListener(this);
    return new ViewHolder(v);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView text;
    public ImageView image;

    public ViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.imgScene);
      text = (TextView) itemView.findViewById(R.id.txtScene);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The old row is redrawn before the index changes, then the new one, so only the tapped
          // row shows as selected.
          notifyItemChanged(_position);
          _position = getLayoutPosition();
          notifyItemChanged(_position);
          if(mContext instanceof MainActivity){
            ((MainActivity) mContext).sendSerialData("SCENARIO" + text.getText().toString());
          }
          SceneListAdapter.this.onClick(v);
        }
      });
    }
  }

  @Override
  public void onClick(final View v) {
    if (itemClickListener != null) {
      // The tag holds the Scene set in onBindViewHolder.
      Scene model = (Scene) v.getTag();
      itemClickListener.onItemClick(v, model);
    }
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final Scene item = items.get(position);
    holder.text.setText(items.get(position).getName());
    holder.itemView.setSelected(_position == position);
    holder.image.setImageDrawable(
        mContext.getResources().getDrawable(mContext.getResources().getIdentifier(items.get(position).getIcon()+"darkgray", "drawable", mContext.getPackageName())));
    holder.itemView.setTag(item);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setOnItemClickListener(OnRecyclerViewItemClickListener<Scene> listener) {
    this.itemClickListener = listener;
  }

  public void add(Scene item, int position) {
    items.add(position, item);
    notifyItemInserted(position);
  }

  public void remove(Scene item) {
    // The item must be present; for a missing item indexOf gives -1, and remove(-1) throws.
    int position = items.indexOf(item);
    items.remove(position);
    notifyItemRemoved(position);
  }

  public interface OnRecyclerViewItemClickListener<Model> {
    void onItemClick(View v, Model model);
  }
}
