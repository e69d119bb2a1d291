/*
 * Feeds a list of AppHelper.AppInfo entries to a list view, one promotional_item_row per entry,
 * showing the app name and an icon that AppHelper.loadImage fetches from iconUrl. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.bramerel.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.waterfall.photoframes.R;

import java.util.List;
import java.util.Random;

import app.frame.AppHelper;

public class PromotionalAdapter extends BaseAdapter {
    /**
     * The list is held as passed, not copied, so later changes to it show up in getCount and
     * getView.
     */
    private List<AppHelper.AppInfo> items;
    private Context context;

    public PromotionalAdapter(Context context, List<AppHelper.AppInfo> items) {
        new Random();
        this.context = context;
        this.items = items;
        AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    @Override
    public AppHelper.AppInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are offset by the list size plus one: with 3 items, position 0 gets 4 and position 2
        // gets 6.
        return i + items.size() + 1L;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated and tagged only when no recycled view is given; a recycled row
        // reuses its holder and just has its icon and text reset below.
        if (view == null) {
            view = inflater.inflate(R.layout.promotional_item_row, null);
            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(
                    R.id.text_view);
            holder.imageView = (ImageView) view.findViewById(
                    R.id.image_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AppHelper.loadImage(items.get(position).iconUrl, holder.imageView);
        holder.textView.setText(items.get(position).appName);


        return view;
    }


    class ViewHolder {
        public ImageView imageView;
        public TextView textView;

    }
}
