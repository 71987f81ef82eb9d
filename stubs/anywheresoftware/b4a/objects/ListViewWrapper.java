// Stand-in for B4A's ListView: an Android ListView of two-line items with a bitmap; clicking an item
// raises <event>_ItemClick(position, first line).
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

public class ListViewWrapper extends ViewWrapper<ListView> {
    private final ArrayList<Object[]> items = new ArrayList<>();
    private TwoLinesAndBitmapLayout layout;
    private BaseAdapter adapter;

    public void Initialize(BA ba, String event) {
        Context c = (Context) ba.context;
        layout = new TwoLinesAndBitmapLayout(c);
        adapter = new BaseAdapter() {
            public int getCount() {
                return items.size();
            }

            public Object getItem(int i) {
                return items.get(i);
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(int i, View old, ViewGroup parent) {
                return layout.row(c, items.get(i));
            }
        };
        ListView lv = new ListView(c);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((p, v, i, id) -> ba.raiseEvent(this, event + "_ItemClick", i, items.get(i)[0]));
        setObject(lv);
    }

    public TwoLinesAndBitmapLayout getTwoLinesAndBitmap() {
        return layout;
    }

    public void AddTwoLinesAndBitmap(CharSequence text1, CharSequence text2, Bitmap bitmap) {
        items.add(new Object[] {text1, text2, bitmap});
        adapter.notifyDataSetChanged();
    }

    public void Clear() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public void setScrollingBackgroundColor(int color) {
        getObject().setCacheColorHint(color);
    }

    public void setFastScrollEnabled(boolean enabled) {
        getObject().setFastScrollEnabled(enabled);
    }

    /** The look of the items: each item copies these views (size, colour, position). */
    public static class TwoLinesAndBitmapLayout {
        public LabelWrapper Label = new LabelWrapper(), SecondLabel = new LabelWrapper();
        public ImageViewWrapper ImageView = new ImageViewWrapper();
        private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        TwoLinesAndBitmapLayout(Context c) {
            Label.setObject(new TextView(c));
            SecondLabel.setObject(new TextView(c));
            ImageView.setObject(new android.widget.ImageView(c));
        }

        public void setItemHeight(int height) {
            itemHeight = height;
        }

        /** An item: first line, second line, then the bitmap (children 0, 1, 2). */
        View row(Context c, Object[] item) {
            FrameLayout row = new FrameLayout(c);
            row.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
            line(row, Label, (CharSequence) item[0]);
            line(row, SecondLabel, (CharSequence) item[1]);
            android.widget.ImageView iv = new android.widget.ImageView(c);
            iv.setScaleType(ImageView.getObject().getScaleType());
            iv.setImageBitmap((Bitmap) item[2]);
            row.addView(iv, new FrameLayout.LayoutParams(ImageView.lp()));
            return row;
        }

        private static void line(FrameLayout row, LabelWrapper look, CharSequence text) {
            TextView t = new TextView(row.getContext());
            t.setText(text);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, look.getObject().getTextSize());
            t.setTextColor(look.getObject().getTextColors());
            row.addView(t, new FrameLayout.LayoutParams(look.lp()));
        }
    }
}
