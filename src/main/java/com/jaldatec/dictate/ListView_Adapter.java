/*
 * Fills a settings list from three parallel arrays: the title, icon resource and description of
 * each row share the same position. The row count comes from the titles array alone. getView
 * inflates a row layout only when no recycled view is given, keeps its three child views in a
 * ViewHolder stored as the view's tag, and fills them again on every call.
 */
package com.jaldatec.dictate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListView_Adapter extends ArrayAdapter<String> {
    Context context;
    String[] prefs1;
    int[] imgs;
    String[] des;

    public ListView_Adapter(Context c, String[] prefs1, int[] imgs, String[] des) {
        // No backing list is passed to ArrayAdapter, so the rows exist only through the getCount
        // override and the arrays.
        super(c, R.layout.lsitview_for_settings);
        this.context = c;
        this.prefs1 = prefs1;
        this.imgs = imgs;
        this.des = des;

    }

    /**
     * imgs and des must each have at least this many entries, or getView goes past their end.
     */
    public int getCount() {
        return prefs1.length;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A recycled row already carries its holder in its tag, so the lookups by id run only once
        // per inflated row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lsitview_for_settings, parent, false);
            holder.img = convertView.findViewById(R.id.SettingsView);
            holder.prefs = convertView.findViewById(R.id.SettingsText);
            holder.description = convertView.findViewById(R.id.SettingsDescription);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.img.setImageResource(imgs[position]);
        holder.prefs.setText(prefs1[position]);
        holder.description.setText(des[position]);
        return convertView;
    }

    public static class ViewHolder {
        ImageView img;
        TextView prefs;
        TextView description;

    }
}
