/*
 * Renders StructTask items as rows of an ArrayAdapter built on G.context and the adapter_notes
 * layout. getView inflates a row only when no recycled view is passed in, and it keeps a
 * ViewHolder in the view's tag. fill then writes the item's text, icon and click action into that
 * row. Tapping a row opens RequestActivity with the item's id.
 */
package com.app.aza.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aza.R;
import com.app.aza.activity.RequestActivity;
import com.app.aza.app.G;
import com.app.aza.struct.StructTask;

import java.util.ArrayList;

public class AdapterNote extends ArrayAdapter<StructTask> {

    public AdapterNote(ArrayList<StructTask> results) {
        super(G.context, R.layout.adapter_notes, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StructTask item = getItem(position);
        AdapterNote.ViewHolder holder;

        // A recycled convertView already carries its ViewHolder in the tag, so findViewById runs
        // only once for each inflated row.
        if (convertView == null) {

            convertView = G.inflater.inflate(R.layout.adapter_notes, parent, false);
            holder = new AdapterNote.ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (AdapterNote.ViewHolder) convertView.getTag();
        }

        holder.fill(item);

        return convertView;

    }

    private static class ViewHolder {
        TextView name1, name2, state;
        ViewGroup layoutRoot;
        ImageView kindvehicle;

        ViewHolder(final View v) {
            name1 = v.findViewById(R.id.name1);
            name2 = v.findViewById(R.id.name2);
            kindvehicle = v.findViewById(R.id.img);
            state = v.findViewById(R.id.state);
            layoutRoot = v.findViewById(R.id.root);
        }

        void fill(final StructTask item) {
            // A name2 of zero or one character shows the placeholder instead.
            if (item.name2.length() > 1)
                name2.setText(item.name2);
            else
                name2.setText("  ...  ");

            // Only the codes "1" to "3" set the label and icon; any other value leaves whatever
            // the recycled row showed before.
            switch (item.kind_vehicle) {
                case "1":
                    name1.setText("پرستار تخصصی");
                    kindvehicle.setImageResource(R.drawable.care1);
                    break;
                case "2":
                    name1.setText("پرستار مراقبتی");
                    kindvehicle.setImageResource(R.drawable.professional1);
                    break;
                case "3":
                    name1.setText("ماما");
                    kindvehicle.setImageResource(R.drawable.midwife1);
                    break;
            }


            state.setText(item.id + "");
            // The listener is replaced on every fill, so a recycled row opens the item it now
            // shows and not an earlier one.
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent w = new Intent(G.context, RequestActivity.class);
                    w.putExtra("id", item.id);
                    G.context.startActivity(w);
                }
            });
        }
    }
}
