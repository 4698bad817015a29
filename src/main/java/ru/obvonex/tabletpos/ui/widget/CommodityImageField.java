/*
 * Binds one commodity tile. Its optional image view, text view and background layout are looked up
 * once, and the tile then switches between a picture that Picasso loads from a file and the
 * abbreviation text. setData drives the whole tile and remembers the text it loaded, so
 * isTextChanged can later tell whether the user edited it. The background colour is also kept in a
 * field, so it can be read back without asking the view.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import ru.obvonex.tabletpos.R;

/**
 * Commodity tile inside a given view: the image file (R.id.commodity_image) over a background
 * colour (R.id.commodity_image_layout, else the view itself), with the abbreviation text
 * (R.id.commodity_image_text, editable when asked) shown when there is no image.
 */
public class CommodityImageField {
    public interface ImageErrorListener {
        void onImageError();
    }

    private final Context context;
    private final View root;
    private final View background;
    private final ImageView imageView;
    private final TextView textView;
    private String imagePath;
    private int backgroundColor;
    private String loadedText = "";

    public CommodityImageField(Context context, View view, boolean editable) {
        this.context = context;
        this.root = view;
        View layout = view.findViewById(R.id.commodity_image_layout);
        // Tiles without a dedicated layout colour the root view instead.
        this.background = layout != null ? layout : view;
        this.imageView = (ImageView) view.findViewById(R.id.commodity_image);
        this.textView = (TextView) view.findViewById(R.id.commodity_image_text);
        if (textView != null) {
            // The editable flag only enables or disables the text view for input; a tile without
            // one ignores it.
            textView.setEnabled(editable);
        }
    }

    public void setData(String path, int color, String text) {
        setBackgroundColor(color);
        // Null text is stored as empty, so isTextChanged can compare with equals without a null
        // check.
        loadedText = text == null ? "" : text;
        setText(loadedText);
        // A null path hides the image and shows the text; a non-null path hides the text and
        // starts the load.
        loadImage(path, null);
    }

    public void setDataWithBackground(String path, int color, String text, boolean isGroup) {
        setData(path, color, text);
        if (isGroup) {
            // For groups the root view gets the colour as well as the background that setData
            // colours.
            root.setBackgroundColor(color);
        }
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        background.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void invalidateImage(String path) {
        if (path != null) {
            // Drops Picasso's cached image for that file, so a later load of the same path reads
            // the file again; it does not reload by itself.
            Picasso.with(context).invalidate(new File(path));
        }
    }

    public void loadImage(String path, final ImageErrorListener errorListener) {
        // The path is stored even when the tile has no image view, so getImagePath returns what
        // was asked for.
        imagePath = path;
        if (imageView == null) {
            return;
        }
        if (path == null) {
            clearImage();
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        // The load is asynchronous, and a failure is reported only to errorListener, which may be
        // null.
        Picasso.with(context).load(new File(path)).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                if (errorListener != null) {
                    errorListener.onImageError();
                }
            }
        });
    }

    public String getImagePath() {
        return imagePath;
    }

    public void clearImage() {
        // Clearing also forgets the path, so getImagePath returns null afterwards.
        imagePath = null;
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        }
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        background.setOnClickListener(listener);
    }

    public String getText() {
        // Without a text view the loaded text is returned, so isTextChanged is then always false.
        return textView == null ? loadedText : textView.getText().toString();
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public boolean isTextChanged() {
        // True once the shown text differs from the text last given to setData; setText alone does
        // not move that baseline.
        return !loadedText.equals(getText());
    }
}
