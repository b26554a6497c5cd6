/*
 * Feeds a GridView one ImageView per drawable in the TypedArray, using the array's index as
 * position and id. The TypedArray must stay unrecycled while the adapter is in use, since every
 * count and every cell reads from it.
 */
package tw.com.dorvavan.onlineregapp.adapter.gridView;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** 主選單 GridView 專用 Adapter 類別: one cell per icon; each icon carries its own name. */
public class MainMenuGridViewAdapter extends BaseAdapter {
    private Context context;
    private TypedArray iconAry;

    public MainMenuGridViewAdapter(Context context, TypedArray iconAry) {
        this.context = context;
        this.iconAry = iconAry;
    }

    @Override
    public int getCount() {
        return iconAry.length();
    }

    @Override
    public Object getItem(int position) {
        return iconAry.getDrawable(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are cast to ImageView, which holds because this adapter only ever creates
        // ImageViews.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setAdjustViewBounds(true);
        imageView.setImageDrawable(iconAry.getDrawable(position));
        return imageView;
    }
}
