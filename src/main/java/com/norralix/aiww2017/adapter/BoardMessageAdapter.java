/*
 * Binds MessageBoard posts to rows with text, a localized date and time, a like icon and count, a
 * reply action, the author's name and avatar, and a nested list of replies. The author is looked
 * up per row by a background AsyncTask through AttendeeDAOImplem. The name TextView is tagged with
 * its message so a late result for a recycled row is dropped. Clicks on like, reply and the avatar
 * go to the OnItemClickListener given at construction. Replies are shown through
 * BoardMessageReplyAdapter2, whose click and like callbacks are passed on to that same listener.
 */
package com.norralix.aiww2017.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.api.ParseLocalTime;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.MessageBoard;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BoardMessageAdapter extends BaseAdapter {
    private ArrayList<MessageBoard> messageBoardArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    private int item_layout;
    /**
     * Receives every row action, including clicks and likes coming from the nested reply lists.
     */
    private final OnItemClickListener listener;
    /**
     * A value of 1 hides the reply action and its spacer on every row; any other value shows them.
     */
    private int chatDisable;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    public BoardMessageAdapter(
            Activity activity,
            int chatDisable,
            ArrayList<MessageBoard> messageBoardArrayList,
            int item_layout,
            OnItemClickListener listener,
            AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase
    ) {
        this.activity = activity;
        this.messageBoardArrayList = messageBoardArrayList;
        this.item_layout = item_layout;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.chatDisable = chatDisable;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;

    }


    @Override
    public int getCount() {
        return messageBoardArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageBoardArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's own id instead of its position, so an id stays tied to its message
        // when the list changes.
        return messageBoardArrayList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(item_layout, null);
        }

        // Captured as final so the click handlers and the author lookup refer to the message bound
        // at this moment.
        final MessageBoard msg = messageBoardArrayList.get(position);

        final TextView messageBoard = (TextView) convertView.findViewById(R.id.itenMessageBoard);
        final TextView space_reply = (TextView) convertView.findViewById(R.id.space_reply);
        final TextView dateAttendee = (TextView) convertView.findViewById(R.id.dateMessageBoard);
        final TextView dateAttendeeTimes = (TextView) convertView.findViewById(R.id.dateMEssageBoardTime);
        final TextView reply = (TextView) convertView.findViewById(R.id.replyMessageBoard);
        final TextView nameAttendee = (TextView) convertView.findViewById(R.id.attendeeBoard);
        final ImageView attendeeBoard = (ImageView) convertView.findViewById(R.id.itemImageBoard);

        final TextView times_liked = (TextView) convertView.findViewById(R.id.message_board_times_liked);
        final ImageView liked = (ImageView) convertView.findViewById(R.id.message_board_like);
        if(chatDisable == 1){
            reply.setVisibility(View.GONE);
            space_reply.setVisibility(View.GONE);
        }else{
            reply.setVisibility(View.VISIBLE);
            space_reply.setVisibility(View.VISIBLE);
        }

        // A count of zero shows empty text rather than "0".
        if (msg.getTimes_liked() == 0) {
            times_liked.setText("");
        } else {
            times_liked.setText("" + msg.getTimes_liked());
        }

        // A liked value of 0 selects the outline icon; any other value selects the filled one.
        if (msg.getLiked() == 0) {
            liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_no_board));
        } else {
            liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }


        messageBoard.setText(messageBoardArrayList.get(position).getMessage().trim());

        // Both helpers expect the parsed date as "yyyy-MM-dd HH:mm..." text: the first yields the
        // month name, day and a separator, and the second yields hours and minutes.
        dateAttendee.setText(parseDate(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));
        dateAttendeeTimes.setText(parseDateTimes(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));


        liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is read from the list by position when the click happens, while the
                // avatar handler below uses the captured msg.
                listener.likeMessage(messageBoardArrayList.get(position));
            }
        });


        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.replyMessage(messageBoardArrayList.get(position));
            }
        });

        attendeeBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(msg);
            }
        });

        // The author's name and avatar are filled in by a background lookup; until it finishes, a
        // recycled row shows the previous author. A lookup for a message the row no longer shows
        // is dropped.
        nameAttendee.setTag(msg);
        new select_attendess(msg, eventDatabase, attendeeDAOImplem, attendeeBoard, nameAttendee).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        RecyclerView recyclerView = (RecyclerView)convertView.findViewById(R.id.listMessagesReplyBoard);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);

        // A new reply adapter and layout manager are built on every bind; replies only forward
        // click and like, so they have no reply action of their own.
        BoardMessageReplyAdapter2 rcAdapter = new BoardMessageReplyAdapter2(activity, msg.getBoardsReply(), new BoardMessageReplyAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard messageBoard) {
                listener.onItemClick(messageBoard);
            }

            @Override
            public void likeMessage(MessageBoard messageBoard) {
                listener.likeMessage(messageBoard);
            }
        }, attendeeDAOImplem ,eventDatabase) ;
        // With nested scrolling off, the reply list does not scroll on its own inside the row.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(rcAdapter);
        return convertView;
    }

    /**
     * Needs a space followed by at least one colon, otherwise an index throws
     * ArrayIndexOutOfBoundsException; seconds are dropped.
     */
    private String parseDateTimes(String s) {
        String[] pre = s.split(" ");
        String[] date = pre[1].split(":");
        return date[0] + ":" + date[1];
    }

    /**
     * Implemented by the screen that owns the list; each method receives the message whose control
     * was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBoard msg);

        void replyMessage(MessageBoard msg);

        void likeMessage(MessageBoard msg);
    }

    /**
     * Produces the localized month name, a comma, the day as written with any leading zero, and a
     * trailing " · " that visually joins this line to the time line.
     */
    private String parseDate(String date) {
        String[] pre = date.split(" ");
        String[] divide = pre[0].split("-");
        return getMonth(divide[1]) + ", " + divide[2] + " \u00b7 ";
    }

    /**
     * Only the two-digit strings "01" to "12" match; anything else, such as "3", returns an empty
     * string.
     */
    private String getMonth(String stringDate) { //mes
        String mes = "";
        switch (stringDate) {
            case "01":
                mes = activity.getResources().getString(R.string.enero);
                break;
            case "02":
                mes = activity.getResources().getString(R.string.febrero);
                break;
            case "03":
                mes = activity.getResources().getString(R.string.marzo);
                break;
            case "04":
                mes = activity.getResources().getString(R.string.abril);
                break;
            case "05":
                mes = activity.getResources().getString(R.string.mayo);
                break;
            case "06":
                mes = activity.getResources().getString(R.string.junio);
                break;
            case "07":
                mes = activity.getResources().getString(R.string.julio);
                break;
            case "08":
                mes = activity.getResources().getString(R.string.agosto);
                break;
            case "09":
                mes = activity.getResources().getString(R.string.setiembre);
                break;
            case "10":
                mes = activity.getResources().getString(R.string.octubre);
                break;
            case "11":
                mes = activity.getResources().getString(R.string.noviembre);
                break;
            case "12":
                mes = activity.getResources().getString(R.string.diciembre);
                break;

        }
        return mes;
    }


    /**
     * Looks up one message's author off the main thread and fills in the name and avatar views it
     * was given, if the row still shows that message.
     */
    private class select_attendess extends AsyncTask<String, String, Attendee> {
        private EventDatabase eventDatabase;
        private MessageBoard messageBoard;
        private ImageView imageView;
        private TextView textView;
        private AttendeeDAOImplem attendeeDAOImplem;

        public select_attendess(MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem, ImageView imageView, TextView textView) {
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;
            this.imageView = imageView;
            this.textView = textView;
        }

        @Override
        protected Attendee doInBackground(String... strings) {
            // Runs on a pool thread; getUser() is the key used to select the author from the
            // database.
            return attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
        }

        @Override
        protected void onPostExecute(final Attendee attendee) {
            super.onPostExecute(attendee);
            // Reference comparison against the tag set in getView; a different message means the
            // row was reused, so this result is dropped.
            if (textView.getTag() != messageBoard) {
                return;
            }

            // The lookup must return an Attendee object; a null result would throw here.
            textView.setText(attendee.getName());

            // Cancels any image load still running for this view, so an earlier author's picture
            // cannot arrive after this one is set.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            // A null image address shows the default avatar and replaces the name with the
            // attendee_deleted text; an empty address keeps the name and shows the default avatar.
            if (attendee.getImg() != null) {
                if (!attendee.getImg().equals("")) {
                    ImageLoader.getInstance().displayImage(attendee.getImg(), imageView);
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }
            } else {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                textView.setText(activity.getResources().getString(R.string.attendee_deleted));
            }


            // Replaces the avatar click handler set in getView with one that makes the same
            // listener call for this message.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    listener.onItemClick(messageBoard);
                }
            });

        }
    }
}
