/*
 * Binds desc trips to RecyclerView rows built from the res layout, each showing date, origin,
 * destination, price and a static map image. The adapter holds the caller's list by reference, so
 * the owning activity adds entries and calls notifyDataSetChanged. Tapping a row's details view
 * opens RequestActivity through G.context with the trip id as a string extra. Prices go through
 * textNum and adadText, which map each character separately.
 */
package com.app.aza.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.aza.Model.desc;
import com.app.aza.R;
import com.app.aza.activity.RequestActivity;
import com.app.aza.app.G;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class descAdapter extends RecyclerView.Adapter<descAdapter.descViewHolder> {

    List<desc> descs;

    public descAdapter(List<desc> descs) {
        this.descs = descs;
    }

    @Override
    public descViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.res, parent, false);
        return new descViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final descViewHolder holder, final int position) {


        // The listener captures the bound position and reads the desc at that index from descs
        // when the tap happens.
        holder.jozeat_safar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent w = new Intent(G.context, RequestActivity.class);
                // The id is turned into a string by appending an empty string to it.
                w.putExtra("id", descs.get(position).getId() + "");

                G.context.startActivity(w);
            }
        });
        // Dashes in the stored date become slashes, and all other characters are kept.
        holder.date.setText("تاریخ: "+ descs.get(position).getDate().replace("-","/"));


        holder.mabda.setText("مبدا: "+ descs.get(position).getMabda());
        holder.maghsad.setText("مقصد: "+ descs.get(position).getMaghsad());
        holder.price.setText("هزینه: "+ textNum(descs.get(position).getPrice()) + " تومان ");


        // Builds a Google Static Maps URL centred on the origin, with one marker icon from
        // G.domain at the origin and another at the destination; %7C is the encoded '|' that
        // separates a marker's options from its location.
        Picasso.get().load("https://maps.googleapis.com/maps/api/staticmap?center=" +
                descs.get(position).getLat1() + "," + descs.get(position).getLon1() +
                "&zoom=13&scale=1&size=600x300&maptype=roadmap&format=png&visual_refresh=true&markers=icon:" + G.domain + "/image/pinmark1.png%7Cshadow:true%7C"
                + descs.get(position).getLat1() + "," + descs.get(position).getLon1()
                + "&markers=icon:" + G.domain + "/image/pinmark2.png%7Cshadow:true%7C"
                + descs.get(position).getLat2() + "," + descs.get(position).getLon2())

                .into(holder.imageView, new com.squareup.picasso.Callback() {
                    // Both callbacks are empty, so a failed load leaves the image view as it was,
                    // and nothing here retries or sets a placeholder.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });


    }


    @Override
    public int getItemCount() {
        return descs.size();

    }

    public class descViewHolder extends RecyclerView.ViewHolder {   //ViewHolder Class

        ImageView imageView;
        TextView jozeat_safar;
        TextView date, mabda, maghsad, price;

        public descViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            jozeat_safar = itemView.findViewById(R.id.jozeat_safar);
            date = itemView.findViewById(R.id.date);
            mabda = itemView.findViewById(R.id.mabda);
            maghsad = itemView.findViewById(R.id.maghsad);
            price = itemView.findViewById(R.id.price);
        }
    }


    // Converts Latin digits to Persian digits; keeps '-' and ':' and drops every other character
    private String textNum(String ss) {
        // Each character is mapped on its own; for example "12,500" gives "۱۲۵۰۰" because the
        // comma maps to nothing.
        StringBuilder text = new StringBuilder();

        for (int y = 0; y < ss.length(); y++) {
            char c = ss.charAt(y);
            text.append(adadText((c) + ""));
        }
        return text.toString();
    }

    private String adadText(String s) {
        // Starts empty, so any character without a case adds nothing to the result.
        String p = "";
        switch (s) {
            case "1":
                p = "۱";
                break;
            case "2":
                p = "۲";
                break;
            case "3":
                p = "۳";
                break;
            case "4":
                p = "۴";
                break;
            case "5":
                p = "۵";
                break;
            case "6":
                p = "۶";
                break;
            case "7":
                p = "۷";
                break;
            case "8":
                p = "۸";
                break;
            case "9":
                p = "۹";
                break;
            case "0":
                p = "۰";
                break;
            case "-":
                p = "-";
                break;
            case ":":
                p = ":";
                break;
        }
        return p;

    }
}
