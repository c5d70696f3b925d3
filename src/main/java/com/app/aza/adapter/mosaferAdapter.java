/*
 * Supplies RecyclerView rows for a list of mosafer entries, inflating moshtari_list_row for each
 * one. The row count follows the size of the list passed in. Binding writes nothing into the row,
 * so every row shows the layout as inflated.
 */
package com.app.aza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.aza.Model.mosafer;
import com.app.aza.R;

import java.util.List;

public class mosaferAdapter extends RecyclerView.Adapter<mosaferAdapter.mosaferViewHolder> {

    /**
     * Held by reference, so changes made by the list's owner appear once the adapter is notified.
     */
    List<mosafer> mosafers;

    public mosaferAdapter(List<mosafer> mosafers) {
        this.mosafers = mosafers;
    }



    @Override
    public mosaferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.moshtari_list_row, parent, false);
        return new mosaferViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final mosaferViewHolder holder, final int position) {

    }




    @Override
    public int getItemCount() {
        return mosafers.size();

    }

    public class mosaferViewHolder extends RecyclerView.ViewHolder
    {   //ViewHolder Class

        TextView Title, Qeymat;

        public mosaferViewHolder(View itemView) {
            super(itemView);
        }
    }


}
