/*
 * Shows a row of type tabs whose first tab is a fixed label and whose other tabs come one per
 * Type, so tab positions are list indices plus one. The tab at currentSelectedPosition is drawn
 * disabled to mark it as selected. Tapping a tab when a listener is set stores its position as the
 * selection, passes it to the listener and rebinds every tab. A separate click handler on the
 * adapter opens TypeAnimListAcitvity with the full type list.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.home.TypeAnimListAcitvity;
import cn.zenvoto.family.model.Type;

import java.util.ArrayList;

public class HomeTypeAdapter extends RecyclerView.Adapter<HomeTypeAdapter.HomeTypeHolder>
    implements View.OnClickListener{

    /**
     * Starts at 0, so the fixed first tab is selected until a tap or setCurrentSelectedPosition
     * changes it.
     */
    private int currentSelectedPosition = 0;
    private ArrayList<Type> types;
    private AdapterView.OnItemClickListener onItemClickListener;

    private Context context;

    public HomeTypeAdapter(Context context, ArrayList<Type> types) {
        this.types = types;
        this.context = context;
    }

    public Type getItem(int position){
        // Tab 1 maps to types index 0; position 0 has no Type and is handled by onBindViewHolder
        // without calling this.
        return types.get(position-1);
    }

    @Override
    public int getItemCount() {
        // One extra tab ahead of the types.
        return types.size()+1;
    }

    @Override
    public void onBindViewHolder(HomeTypeHolder holder, int position) {
        if (position == 0) {
            holder.tvTypeName.setText("推荐");
        } else {
            holder.tvTypeName.setText(getItem(position).getTypeName());
        }
        // A disabled tab marks the selection, so exactly one bound tab is disabled at a time.
        if (currentSelectedPosition == position) {
            holder.tvTypeName.setEnabled(false);
        } else {
            holder.tvTypeName.setEnabled(true);
        }
    }

    /**
     * Only stores the value; tabs already on screen keep their enabled state until the caller
     * refreshes the adapter.
     */
    public void setCurrentSelectedPosition(int currentSelectedPosition){
        this.currentSelectedPosition = currentSelectedPosition;
    }

    @Override
    public HomeTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_type, null);
        return new HomeTypeHolder(itemView);
    }

    @Override
    public void onClick(View view) {
            Intent intent = new Intent(context, TypeAnimListAcitvity.class);
            intent.putParcelableArrayListExtra("type",types);
            // Needed because the context may not be an Activity, and starting an activity from
            // such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class HomeTypeHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView tvTypeName;

        public HomeTypeHolder(View itemView) {
            super(itemView);
            this.tvTypeName = (TextView)itemView.findViewById(R.id.tv_type_name);
            this.tvTypeName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, a tap neither changes the selection nor notifies anyone.
            if (onItemClickListener != null) {
                currentSelectedPosition = getAdapterPosition();
                onItemClickListener.onItemClick(null, tvTypeName, currentSelectedPosition, tvTypeName.getId());
                // Rebinding every tab is what re-enables the previously selected one.
                notifyDataSetChanged();
            }
        }
    }
}
