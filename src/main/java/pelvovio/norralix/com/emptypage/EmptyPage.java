/*
 * A compound view for an empty-state screen: it inflates a layout holding an image and two text
 * lines into itself, then fills them from the imageEmpty, text1 and text2 XML attributes when they
 * are set. All three constructors route to the same initializer. The public setters let code
 * replace each part later, and each one asks for a redraw and a new layout.
 */
package pelvovio.norralix.com.emptypage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyPage extends LinearLayout {

    private ImageView imageView;
    private TextView textView1, textView2;

    public EmptyPage(Context context) {
        super(context);
        init(null, 0);
    }

    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public EmptyPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    private void init(AttributeSet attrs, int defStyle) {

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // lookups below only find them after this call.
        inflater.inflate(R.layout.empty_page, this);


        imageView = (ImageView) findViewById(R.id.imageEmpty);
        textView1 = (TextView) findViewById(R.id.textEmpty1);
        textView2 = (TextView) findViewById(R.id.textEmpty2);

        // An attribute that is not given reads as null below and is skipped, so the inflated
        // layout's own content stays in place.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.EmptyPage, defStyle, 0);

        Drawable img = a.getDrawable(R.styleable.EmptyPage_imageEmpty);
        if (img != null) {
            setImg(img);
        }

        String text1 = a.getString(R.styleable.EmptyPage_text1);
        if (text1 != null) {
            setTextView1(text1);
        }

        String text2 = a.getString(R.styleable.EmptyPage_text2);
        if (text2!=null){
            setTextView2(text2);
        }

        // Recycling returns the array for reuse, so it must come after the last read.
        a.recycle();

    }

    /**
     * requestLayout is needed as well as invalidate because a new drawable or text can change the
     * view's measured size.
     */
    public void setImg(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        invalidate();
        requestLayout();
    }

    public void setTextView1(String text1) {
        textView1.setText(text1);
        invalidate();
        requestLayout();
    }

    public void setTextView2(String text2) {
        textView2.setText(text2);
        invalidate();
        requestLayout();
    }
}
