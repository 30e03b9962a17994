/*
 * Feeds a list with one row per app, built from parallel lists of name, received, sent and total
 * strings and an optional icon list, all read at the same position. getCount follows the name
 * list, so the other lists need at least as many entries. getView inflates tr_row only when no row
 * can be recycled and keeps the row's views in a holder stored as its tag.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.almenex.datausagecalltime.tool.R;

public class TrAdapter extends BaseAdapter {

    Activity act;
    LayoutInflater inflater;
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> received = new ArrayList<>();
    ArrayList<String> sent = new ArrayList<>();
    ArrayList<String> sum = new ArrayList<>();
    ArrayList<Drawable> icon = new ArrayList<>();
    public static String Lock = "dblock";

    @SuppressLint("WrongConstant")
    public TrAdapter(Activity act, ArrayList<String> name, ArrayList<String> received, ArrayList<String> sent, ArrayList<String> sum, ArrayList<Drawable> icon) {
        this.act = act;
        this.name = name;
        this.received = received;
        this.sent = sent;
        this.sum = sum;
        this.icon = icon;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return name.size();
    }

    /**
     * The item is the row's name, and getItemId returns the position itself.
     */
    public Object getItem(int arg0) {
        return name.get(arg0);

    }

    public long getItemId(int id) {
        return id;
    }

    @SuppressLint("WrongConstant")
    public View getView(int position, View convertView, ViewGroup parent) {

        myViewContainer container;
        View rowView;

        // The holder stored as the tag spares later reuses of this row the findViewById lookups.
        if (convertView == null) {

            container = new myViewContainer();
            rowView = inflater.inflate(R.layout.tr_row, parent, false);
            container.image = (ImageView) rowView.findViewById(R.id.image);
            container.name = (TextView) rowView.findViewById(R.id.name);
            container.rec = (TextView) rowView.findViewById(R.id.received);
            container.tr = (TextView) rowView.findViewById(R.id.sent);
            container.sum = (TextView) rowView.findViewById(R.id.sum);
            rowView.setTag(container);
        } else {
            container = (myViewContainer) convertView.getTag();
            rowView = convertView;
        }

        try {
            // A null icon list hides the image. A list shorter than names throws inside the try;
            // the error is printed, and the row keeps whatever text it showed in its previous use.
            if (icon != null)
                container.image.setImageDrawable(icon.get(position));
            else container.image.setVisibility(View.GONE);
            container.name.setText(name.get(position));
            container.rec.setText(received.get(position));
            container.tr.setText(sent.get(position));
            container.sum.setText(sum.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Holder for one row's views, stored as the row view's tag.
     */
    static class myViewContainer {
        ImageView image;
        TextView name;
        TextView rec;
        TextView tr;
        TextView sum;
    }

}
