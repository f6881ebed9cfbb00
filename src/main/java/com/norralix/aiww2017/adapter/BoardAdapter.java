/*
 * Binds Board entries to rows showing a colored badge with the board's initial, its name, an
 * optional description and a count from getReaded that is hidden when it is zero. The badge color
 * comes from each board's color string.
 */
package com.norralix.aiww2017.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Board;

import java.util.ArrayList;

public class BoardAdapter extends BaseAdapter{
    private ArrayList<Board>boardArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    private int item_layout;

    public BoardAdapter(Activity activity, ArrayList<Board> boardArrayList, int item_layout) {
        this.activity = activity;
        this.boardArrayList = boardArrayList;
        this.item_layout = item_layout;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return boardArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return boardArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(item_layout, null);
        }

        final TextView imageBoard = (TextView) convertView.findViewById(R.id.imageBoard);
        final TextView descBoard = (TextView) convertView.findViewById(R.id.descBoard);
        final TextView nameBoard = (TextView) convertView.findViewById(R.id.itemNameBoard);
        final TextView readedBoard = (TextView) convertView.findViewById(R.id.readedChatBoard);
        // The badge shows the first character of the trimmed, uppercased name; an empty or
        // all-space name throws StringIndexOutOfBoundsException.
        imageBoard.setText(""+boardArrayList.get(position).getName().trim().toUpperCase().charAt(0));
        // An empty description hides the line, and a non-empty one shows it again after a recycled
        // row had hidden it.
        if(boardArrayList.get(position).getDesc().equals("")){
            descBoard.setVisibility(View.GONE);
        }else{
            descBoard.setVisibility(View.VISIBLE);
            descBoard.setText(boardArrayList.get(position).getDesc());
        }

        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" (and a few color names) and throws
        // IllegalArgumentException otherwise; e.g. "#FF0000" gives opaque red.
        int color = Color.parseColor( boardArrayList.get(position).getColor());
        // mutate() gives this badge its own drawable state, so coloring one board does not recolor
        // other rows built from the same background resource.
        GradientDrawable bgShape = (GradientDrawable)imageBoard.getBackground().mutate();
        bgShape.setColor(color);


        nameBoard.setText(boardArrayList.get(position).getName());
        // Zero hides the counter; any other value is shown as its number, e.g. 3 is displayed as
        // "3".
        if(boardArrayList.get(position).getReaded()==0){
            readedBoard.setVisibility(View.GONE);
        }else{
            readedBoard.setVisibility(View.VISIBLE);
            readedBoard.setText(""+boardArrayList.get(position).getReaded());
        }


        return convertView;
    }


}
