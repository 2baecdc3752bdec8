/*
 * Lays out three inflated comic tiles side by side and fills them through setItemN and
 * setComicHintN, which map to indices 0 to 2. Tiles are made once and reused, so each setter
 * overwrites that tile's views and click target.
 */
package com.prirenix.app000005.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.Novel;

/**
 * Three comic tiles in a row: cover with its hint, name and tag. A tap on a tile opens the
 * comic's detail screen.
 */
public class ThreeBookItemView extends LinearLayout {
    private final View[] tiles = new View[3];

    public ThreeBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            tiles[i] = LayoutInflater.from(context).inflate(R.layout.three_book_item_tile, this, false);
            addView(tiles[i]);
        }
    }

    public void setItem1(String coverUrl, String id, String name, String tagName, String tagColor) {
        setItem(0, coverUrl, id, name, tagName, tagColor);
    }

    public void setItem2(String coverUrl, String id, String name, String tagName, String tagColor) {
        setItem(1, coverUrl, id, name, tagName, tagColor);
    }

    public void setItem3(String coverUrl, String id, String name, String tagName, String tagColor) {
        setItem(2, coverUrl, id, name, tagName, tagColor);
    }

    public void setComicHint1(String hint) {
        setComicHint(0, hint);
    }

    public void setComicHint2(String hint) {
        setComicHint(1, hint);
    }

    public void setComicHint3(String hint) {
        setComicHint(2, hint);
    }

    private void setItem(int index, String coverUrl, final String id, String name, String tagName, String tagColor) {
        View tile = tiles[index];
        ImageLoader.loadImage((ImageView) tile.findViewById(R.id.three_book_cover), coverUrl,
                R.drawable.common_image_not_loaded_90_120);
        ((TextView) tile.findViewById(R.id.three_book_name)).setText(name);
        TextView tag = tile.findViewById(R.id.three_book_tag);
        tag.setText(tagName);
        // Only a non-empty colour is applied, so a reused tile keeps its earlier tag colour when
        // none is given. The value must be a form Color.parseColor accepts, such as #RRGGBB.
        if (!TextUtils.isEmpty(tagColor)) {
            tag.setTextColor(Color.parseColor(tagColor));
        }
        // The listener is replaced on each setItem call, so a tap opens only the latest id.
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a novel link whose type is the Comic value, the form that
                // PushHandlerFactory's novel handler sends to the comic detail screen. The id is
                // inserted as given.
                PushRouter.openUrl(getContext(), "wandu://novel?id=" + id + "&type=" + Novel.BookType.Comic.value);
            }
        });
    }

    private void setComicHint(int index, String hint) {
        TextView view = tiles[index].findViewById(R.id.three_book_hint);
        view.setText(hint);
        // An empty or null hint hides the view with GONE, so it takes no space; any text shows it
        // again.
        view.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);
    }
}
