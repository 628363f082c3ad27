package it.belleno.agencymaster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Province;

import java.util.ArrayList;

/**
 * Province rows: the title in the row layout passed in (its android.R.id.text1), in the theme's
 * colour. The rows follow the list as given, since clicks index that list.
 */
public class ProvinceAdapter extends ArrayAdapter<Province> {
    private Context ctx;
    private int resource;
    private ArrayList<Province> provinces;

    public ProvinceAdapter(Context context, int textViewResourceId, ArrayList<Province> objects) {
        super(context, textViewResourceId, objects);
        this.ctx = context;
        this.resource = textViewResourceId;
        this.provinces = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(ctx).inflate(resource, parent, false);
        }
        TextView tvTitle = (TextView) v.findViewById(android.R.id.text1);
        tvTitle.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitle.setText(provinces.get(position).getTitle());
        return v;
    }
}
