/*
 * Lists roles in a RecyclerView; each row shows the role name next to a small dot filled with that
 * role's colour. Rows have no click handling. Each bind builds a fresh oval drawable from the
 * colour string held by the Roles item.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Roles;

import java.util.List;

public class DetailBoardRolesAdapter extends RecyclerView.Adapter<DetailBoardRolesAdapter.MyViewHolder> {

    /**
     * Held by reference; positions passed to binding index straight into it.
     */
    private List<Roles> roles;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView roleName;
        public ImageView role;

        public MyViewHolder(View view) {
            super(view);
            role = (ImageView) view.findViewById(R.id.detail_board_role_color);
            roleName = (TextView) view.findViewById(R.id.detail_board_role_name);
        }
    }


    public DetailBoardRolesAdapter(Context mContext, List<Roles> roles) {
        this.mContext = mContext;
        this.roles=roles;
    }


    @Override
    public DetailBoardRolesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_detail_board_role, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DetailBoardRolesAdapter.MyViewHolder holder, final int position) {
        holder.roleName.setText(roles.get(position).getName());
        // A new drawable is made for each bind rather than shared, so colouring one row cannot
        // recolour another row through a common instance.
        GradientDrawable gd = new GradientDrawable();
        // parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives opaque
        // red. A string it cannot parse throws IllegalArgumentException, which aborts the bind.
        int color = Color.parseColor(roles.get(position).getColor());
        gd.setColor(color);
        // The intrinsic size is given in pixels, 15 by 15, not in density-independent units.
        gd.setSize(15,15);
        gd.setShape(GradientDrawable.OVAL);
        // Applied as the view's background, so the dot sits behind any image content the ImageView
        // holds.
        holder.role.setBackgroundDrawable(gd);
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

}
