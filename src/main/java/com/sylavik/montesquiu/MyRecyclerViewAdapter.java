/*
 * Binds a list of messages, each a map from field names to strings, to rows of the list_item
 * layout in a RecyclerView. onCreateViewHolder inflates a row, and its ViewHolder looks up each
 * child view once. onBindViewHolder copies the row's map entries into those views and sets the
 * envelope icon and background from "remitent" and "llegit". A row tap goes through
 * ViewHolder.onClick to the listener set with setClickListener, which can fetch the row's "id"
 * entry with getItem. The adapter keeps the caller's list rather than a copy.
 */
package com.sylavik.montesquiu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mData;
    private LayoutInflater mInflater;
    /**
     * Null until setClickListener is called, and taps are ignored until then.
     */
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    MyRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String desc = mData.get(position).get("desc");
        holder.desc.setText(desc);

        String data = mData.get(position).get("data");
        holder.data.setText(data);

        String id = mData.get(position).get("id");
        holder.com_PK.setText(id);

        String img = mData.get(position).get("img");

        // Both branches set the two views because holders are reused for other rows; without the
        // else branch, a row without an image would keep the previous row's image text.
        if(img != null) {

            holder.url_img.setText(img);
            holder.txt_imatgeadjunta.setText(R.string.imatge_adjunta);

        }else{

            holder.url_img.setText("");
            holder.txt_imatgeadjunta.setText("");
        }

        String llegit = mData.get(position).get("llegit");
        holder.llegit.setText(llegit);

        String remitent = mData.get(position).get("remitent");
        holder.remitent.setText(remitent);

        String demanaresposta = mData.get(position).get("demanaresposta");
        holder.demanaresposta.setText(demanaresposta);

        String resposta = mData.get(position).get("resposta");
        holder.resposta.setText(resposta);


        // Every row must have a non-null "remitent", and a non-empty one also needs a non-null
        // "llegit"; with sender text and llegit "1" the icon is ico_sobre_on, any other llegit
        // gives ico_sobre, and an empty sender clears background and icon by setting resource 0.
        if (!remitent.isEmpty()) {

            holder.pastilla.setBackgroundResource(R.drawable.customshape2);

            if (llegit.equals("1")) holder.sobre.setImageResource(R.drawable.ico_sobre_on);
            else holder.sobre.setImageResource(R.drawable.ico_sobre);

        }else{

            holder.pastilla.setBackgroundResource(0);
            holder.sobre.setImageResource(0);
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView data;
        TextView desc;
        TextView com_PK;
        TextView txt_imatgeadjunta;
        TextView url_img;

        TextView llegit;
        ImageView sobre;

        LinearLayout pastilla;

        TextView remitent;
        TextView demanaresposta;
        TextView resposta;

        ViewHolder(View itemView) {
            super(itemView);

            data = itemView.findViewById(R.id.data);
            desc = itemView.findViewById(R.id.descripcio);
            com_PK = itemView.findViewById(R.id.com_PK);
            llegit = itemView.findViewById(R.id.llegit);
            txt_imatgeadjunta = itemView.findViewById(R.id.txt_imatgeadjunta);
            url_img = itemView.findViewById(R.id.url_img);
            sobre = itemView.findViewById(R.id.imatge_sobre);
            pastilla = itemView.findViewById(R.id.pastilla);

            remitent = itemView.findViewById(R.id.remitent);
            demanaresposta = itemView.findViewById(R.id.demanaresposta);
            resposta = itemView.findViewById(R.id.resposta);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the list is being changed, and that
            // value reaches the listener unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the row's "id" entry rather than the position, and the position must lie within
        // the list.
        return mData.get(id).get("id");
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
