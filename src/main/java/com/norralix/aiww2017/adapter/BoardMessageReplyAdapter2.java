/*
 * Binds a list of MessageBoard replies into RecyclerView rows showing the message text, a
 * formatted day and time, the like count and like state, and the author's name and avatar. Each
 * bind looks up the author Attendee through AttendeeDAOImplem against the EventDatabase passed in,
 * then loads the avatar with Picasso or shows a placeholder. Taps on the avatar and on the like
 * icon go to the OnItemClickListener along with the row's MessageBoard. Dates pass through
 * ParseLocalTime.parseDateTime and are then split by the private parse helpers, which map the
 * month number to a localized string resource.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.R;
import com.norralix.aiww2017.api.ParseLocalTime;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.MessageBoard;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BoardMessageReplyAdapter2 extends RecyclerView.Adapter<BoardMessageReplyAdapter2.MyViewHolder> {
    /**
     * Kept by reference: positions and ids are read straight from this list, so a change to it
     * needs a notify call before the rows refresh.
     */
    private List<MessageBoard> messageBoardArrayList;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Supplies resources and the Picasso context, and is also read by the inner AsyncTask, which
     * is a non-static inner class.
     */
    private Context activity;
    private final OnItemClickListener listener;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageBoard;
        public TextView dateAttendee;
        public TextView dateAttendeeTimes;
        public TextView nameAttendee;
        public ImageView attendeeBoard;
        public TextView times_liked;
        public ImageView liked;
        public MyViewHolder(View view) {
            super(view);
            messageBoard = (TextView) view.findViewById(R.id.itenMessageBoard);
            dateAttendee = (TextView) view.findViewById(R.id.dateMessageBoard);
            dateAttendeeTimes = (TextView) view.findViewById(R.id.dateMEssageBoardTime);
            nameAttendee = (TextView) view.findViewById(R.id.attendeeBoard);
            attendeeBoard = (ImageView) view.findViewById(R.id.itemImageBoard);
            times_liked = (TextView) view.findViewById(R.id.message_board_times_liked);
            liked = (ImageView) view.findViewById(R.id.message_board_like);

        }
        /**
         * Runs on every bind, so both listeners are replaced each time and capture the message
         * this recycled holder now shows, not the one it was created for. Only the avatar and the
         * like icon are clickable, and the listener must be non-null.
         */
        public void bind(final MessageBoard messageBoard, final OnItemClickListener listener) {
            //view object click

            attendeeBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(messageBoard);
                }
            });


            liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.likeMessage(messageBoard);
                }
            });
        }
    }
    public BoardMessageReplyAdapter2(Context activity, List<MessageBoard> messageBoards, OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase) {
        this.activity=activity;
        this.messageBoardArrayList = messageBoards;
        this.listener=listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
        // Stable ids let RecyclerView match rows across data changes. This depends on getItemId
        // returning the message id, so ids must be unique within the list.
        setHasStableIds(true);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_message_board_reply, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(messageBoardArrayList.get(position), listener);
        final MessageBoard msg=messageBoardArrayList.get(position);

        //set likes
        if (msg.getTimes_liked() == 0){
            holder.times_liked.setText("");
        }else{
            holder.times_liked.setText(""+msg.getTimes_liked());
        }
        // Only 0 means not liked, and any other value gets the ic_like_board drawable.
        if (msg.getLiked() == 0){
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_no_board));
        }else{
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }

        holder.messageBoard.setText(messageBoardArrayList.get(position).getMessage().trim());
        // Both labels parse the same date string. The first gives month, day and a trailing
        // separator, and the second gives hours and minutes.
        holder.dateAttendee.setText(parseDate(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));
        holder.dateAttendeeTimes.setText(parseDateTimes(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));
        //sql SelectAttendee
        Attendee attendee= attendeeDAOImplem.selectAttendee(eventDatabase,msg.getUser());
        // The attendee is read from the database synchronously on each bind. It must be non-null,
        // because its name is used before any check.
        holder.nameAttendee.setText(attendee.getName());

        // A null image marks the attendee as deleted, so the placeholder avatar and the
        // attendee_deleted label replace the name set above. An empty image keeps the name but
        // also shows the placeholder.
        if (attendee.getImg() != null) {
            if (!attendee.getImg().equals("")) {
                Picasso.with(activity).load(attendee.getImg())
                        .transform(new RoundedBitmap.BitmapTransform())
                        .into(holder.attendeeBoard);
            } else {
                // Cancelling first stops a Picasso load still pending for this recycled ImageView
                // from later replacing the placeholder.
                Picasso.with(activity).cancelRequest(holder.attendeeBoard);
                holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        }else{
            //initialize attendee default
            Picasso.with(activity).cancelRequest(holder.attendeeBoard);
            holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            holder.nameAttendee.setText(activity.getResources().getString(R.string.attendee_deleted));
        }

    }
    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }
    //item id
    @Override
    public long getItemId(int position) {
        // Returns the message's own id, which setHasStableIds in the constructor depends on.
        return messageBoardArrayList.get(position).getId();
    }
    public interface OnItemClickListener {
        void onItemClick(MessageBoard messageBoard);
        void likeMessage(MessageBoard messageBoard);
    }
    /**
     * Background form of the attendee lookup. doInBackground queries the database off the main
     * thread, and onPostExecute fills the given name and image views, using Universal Image Loader
     * for the avatar. The Integer arguments are not read, and null or empty images are handled as
     * in onBindViewHolder.
     */
    private class select_attendess extends AsyncTask<Integer, String, Attendee>{
        private MessageBoard messageBoard;
        private EventDatabase eventDatabase;
        private AttendeeDAOImplem attendeeDAOImplem;
        private ImageView imageView;
        private TextView textView;

        public select_attendess(MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem, ImageView imageView, TextView textView) {
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;
            this.imageView = imageView;
            this.textView = textView;
        }
        @Override
        protected Attendee doInBackground(Integer... integers) {
            return attendeeDAOImplem.selectAttendee(eventDatabase,messageBoard.getUser());
        }
        @Override
        protected void onPostExecute(Attendee attendee) {
            super.onPostExecute(attendee);
            textView.setText(attendee.getName());

            if (attendee.getImg()!=null){
                if (!attendee.getImg().equals("")){
                    ImageLoader.getInstance().displayImage(attendee.getImg(),imageView);
                }else{
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }
            }else{
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                textView.setText(activity.getResources().getString(R.string.attendee_deleted));
            }
        }
    }
    //parseo date
    private String parseDateTimes(String hora) {
        // Takes the part after the first space as the time and returns its first two colon fields.
        // For example, a value ending in " 14:30:00" gives "14:30". Input with no space, or with
        // no colon in the time part, throws ArrayIndexOutOfBoundsException.
        String[] date = hora.split(" ");
        String[] horaRecort = date[1].split(":");
        return horaRecort[0]+":"+horaRecort[1];
    }
    private String parseDate(String date) {
        // Splits the part before the first space on '-' and expects year, month and day. For
        // example, a date part with month "03" and day "05" gives getMonth("03") + ", 05 · ".
        String[] day = date.split(" ");
        String[] mes = day[0].split("-");
        String mesParse = getMonth(mes[1]);
        return mesParse +", "+mes[2]+" · ";
    }
    //verificacion de mes
    private String getMonth(String stringDate){
        // Only zero-padded months "01" to "12" match. Anything else, such as "3", falls through
        // and returns an empty string.
        String mes="";
        switch (stringDate){
            case "01":
                mes=activity.getResources().getString(R.string.enero);
                break;
            case "02":
                mes=activity.getResources().getString(R.string.febrero);
                break;
            case "03":
                mes=activity.getResources().getString(R.string.marzo);
                break;
            case "04":
                mes=activity.getResources().getString(R.string.abril);
                break;
            case "05":
                mes=activity.getResources().getString(R.string.mayo);
                break;
            case "06":
                mes=activity.getResources().getString(R.string.junio);
                break;
            case "07":
                mes=activity.getResources().getString(R.string.julio);
                break;
            case "08":
                mes=activity.getResources().getString(R.string.agosto);
                break;
            case "09":
                mes=activity.getResources().getString(R.string.setiembre);
                break;
            case "10":
                mes=activity.getResources().getString(R.string.octubre);
                break;
            case "11":
                mes=activity.getResources().getString(R.string.noviembre);
                break;
            case "12":
                mes=activity.getResources().getString(R.string.diciembre);
                break;
        }
        return mes;
    }
}
