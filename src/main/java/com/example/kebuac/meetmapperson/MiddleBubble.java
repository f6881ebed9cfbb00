/*
 * Compound view that inflates a card of one image and four text fields into itself, then fills
 * them from XML attributes at construction or later through its public setters. All three
 * constructors route to init, which must run first because every setter writes to a child view
 * looked up there. The image is fetched from a URL through Picasso, and its size is changed
 * through its existing layout params.
 */
package com.example.kebuac.meetmapperson;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class MiddleBubble extends LinearLayout{
    private ImageView eventImage;
    private TextView eventTitle;
    private TextView eventDescription;
    private TextView eventDate;
    private TextView eventLocation;

    public MiddleBubble(Context context){
        super(context);
        init(null,0);
    }
    public MiddleBubble(Context context, AttributeSet attrs){
        super(context,attrs);
        init(attrs,0);

    }
    public MiddleBubble(Context context, AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        init(attrs,defStyle);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * LinearLayout, so the findViewById calls below search them. Each attribute is applied only
     * when it is present, so absent ones leave the values defined in the layout file.
     */
    private void init(AttributeSet attrs,int defStyle) {
        LayoutInflater inflater =(LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.middle_bubble, this);

        eventImage =(ImageView)findViewById(R.id.eventImage);
        eventTitle = (TextView)findViewById(R.id.eventTitle);
        eventDescription = (TextView)findViewById(R.id.eventDescription);
        eventDate = (TextView)findViewById(R.id.eventDate);
        eventLocation = (TextView)findViewById(R.id.eventLocation);

        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.MiddleBubble, defStyle, 0);

        String urlImage = a.getString(R.styleable.MiddleBubble_eventImage);
        if(urlImage!=null){
            setEventImage(urlImage);
        }


        String title = a.getString(R.styleable.MiddleBubble_eventTitle);
        if (title!= null)
            setEventTitle(title);

        String description = a.getString(R.styleable.MiddleBubble_eventDescription);
        if (description != null)
            setEventDescription(description);

        String dateText=a.getString(R.styleable.MiddleBubble_eventDate);
        if(dateText!=null)
            setEventDate(dateText);

        String location=a.getString(R.styleable.MiddleBubble_eventLocation);
        if(location!=null)
            setEventLocation(location);

        // A dimension of 0 or less keeps the layout's own width, and 0 is also what a missing
        // attribute gives. For example, 48dp at density 2 gives 96 pixels and is applied.
        int imgWidth = a.getDimensionPixelOffset(
                R.styleable.MiddleBubble_imageWidth,0);
        if(imgWidth > 0)
            setImageWidth(imgWidth);

        int imgHeight = a.getDimensionPixelOffset(
                R.styleable.MiddleBubble_imageHeight,0);
        if(imgHeight > 0)
            setImageHeight(imgHeight);

        // recycle returns the TypedArray to a shared pool, so it must not be read after this call.
        a.recycle();
    }
    /**
     * Picasso loads asynchronously and sets the bitmap on eventImage when it arrives. The
     * invalidate and requestLayout calls below run at once, not after the image lands.
     */
    public void setEventImage(String url){
        Picasso.with(getContext())
                .load(url)
                .into(eventImage);
        invalidate();
        requestLayout();
    }
    public void setImageWidth(int width){
        // The existing params object is changed in place without a setLayoutParams call, so
        // requestLayout is what makes the new size take effect.
        eventImage.getLayoutParams().width=width;
        invalidate();
        requestLayout();
    }
    public void setImageHeight(int height){
        eventImage.getLayoutParams().height=height;
        invalidate();
        requestLayout();
    }
    public void setEventTitle(String eventTitleText){
        eventTitle.setText(eventTitleText);
        invalidate();
        requestLayout();
    }
    public void setEventDescription(String description){
        eventDescription.setText(description);
        invalidate();
        requestLayout();
    }
    public void setEventDate(String dateText){
        eventDate.setText(dateText);
        invalidate();
        requestLayout();
    }
    public void setEventLocation(String location){
        eventLocation.setText(location);
        invalidate();
        requestLayout();
    }

}
