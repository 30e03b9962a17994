/*
 * Fills a list with rows that each show an icon, a number and three text values: incoming,
 * outgoing and sum. The data comes from parallel lists, where row i reads entry i of each list.
 * The number of rows is the size of the number list. New rows are inflated once, and their child
 * views are cached in a holder kept in the view's tag. Recycled rows only get new text and a new
 * icon. The type string decides which pair of direction icons a row gets when it is inflated.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.R;

public class CMAdapter extends BaseAdapter {

    MainActivity act;
    public static String Lock = "dblock";
    String type;
    /**
     * Row count follows this list alone, so the in, out, sum and icon lists must hold at least as
     * many entries.
     */
    ArrayList<String> number = new ArrayList<>();
    ArrayList<String> in = new ArrayList<>();
    ArrayList<String> out = new ArrayList<>();
    ArrayList<String> sum = new ArrayList<>();
    ArrayList<Bitmap> icon = new ArrayList<>();
    LayoutInflater inflater;

    @SuppressLint("WrongConstant")
    public CMAdapter(MainActivity act, String type, ArrayList<String> number, ArrayList<String> in, ArrayList<String> out,
                     ArrayList<String> sum, ArrayList<Bitmap> icon) {
        this.act = act;
        // Assignment keeps the caller's list objects, so any later change the caller makes to them
        // appears the next time getView runs.
        this.number = number;
        this.type = type;
        this.in = in;
        this.out = out;
        this.sum = sum;
        this.icon = icon;
        this.inflater = (LayoutInflater) this.act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.number.size();
    }

    @Override
    public Object getItem(int i) {
        return this.number.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is also the id, so an id names a place in the list, not a particular entry.
        return i;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        myViewContainer container;

        // Inflation and lookups happen only when there is no view to reuse. Later calls read the
        // holder back from the tag.
        if (view == null) {
            container = new myViewContainer();
            view = this.inflater.inflate(R.layout.cm_row, viewGroup, false);
            // Direction icons are set only at inflation and are never reset on reuse. A type
            // containing "calls" gets the call symbols, and any other type gets min/mout.
            if (this.type.contains("calls")) {
                ((ImageView) view.findViewById(R.id.in)).setImageResource(R.drawable.sym_call_incoming);
                ((ImageView) view.findViewById(R.id.out)).setImageResource(R.drawable.sym_call_outgoing);
            } else {
                ((ImageView) view.findViewById(R.id.in)).setImageResource(R.drawable.min);
                ((ImageView) view.findViewById(R.id.out)).setImageResource(R.drawable.mout);
            }

            container.image = (ImageView) view.findViewById(R.id.image);
            container.number = (TextView) view.findViewById(R.id.number);
            container.in = (TextView) view.findViewById(R.id.incoming);
            container.out = (TextView) view.findViewById(R.id.outgoing);
            container.sum = (TextView) view.findViewById(R.id.sum);

            view.setTag(container);
        } else {
            container = (myViewContainer) view.getTag();
        }
        try {
            if (this.icon == null) {
                // A null icon list hides the image in every row.
                container.image.setVisibility(View.GONE);
            } else if (this.icon.get(i) != null) {
                container.image.setImageBitmap(this.icon.get(i));
            } else {
                container.image.setImageDrawable(ResourcesCompat.getDrawable(this.act.getResources(), R.mipmap.ic_launcher, null));
            }
            container.number.setText(this.number.get(i));
            container.in.setText(this.in.get(i));
            container.out.setText(this.out.get(i));
            container.sum.setText(this.sum.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Holds the row's child views, so a recycled row needs no further findViewById calls.
     */
    static class myViewContainer {
        ImageView image;
        TextView number;
        TextView in;
        TextView out;
        TextView sum;
    }
}
