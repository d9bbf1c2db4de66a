/*
 * Binds a list of ButtonElement items to RecyclerView rows, each row a tappable block with a
 * background color, an image, an optional title and a subtitle. onCreateViewHolder inflates the
 * row layout, and ViewHolder looks up its four views once per row. onBindViewHolder then fills
 * those views from the item at that position and wires a click that passes the item's url and
 * title to the onAdapterInteractionListener. The adapter keeps the caller's list as given, so
 * getItemCount and each bind read its current contents.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.ButtonElement;

import java.util.List;

public class NoAuthBottonRecyclerAdapter
        extends RecyclerView.Adapter<NoAuthBottonRecyclerAdapter.ViewHolder> {

    private String TAG = "NoAuthRecyclerAdapter";

    private final List<ButtonElement> mHeaderList;

    /**
     * Receives each row click; the adapter never checks it for null before calling it.
     */
    private final onAdapterInteractionListener mListener;
    Context ctx;

    public NoAuthBottonRecyclerAdapter(Context ctx, final List<ButtonElement> headerItems, final onAdapterInteractionListener listener) {
        this.mHeaderList = headerItems;
        this.mListener = listener;
        this.ctx = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_botonera_noauth, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ButtonElement header = this.mHeaderList.get(position);
        // Types 1 to 4 each map to a fixed color. Any other type sets no color, so the row keeps
        // the layout's background, or on a recycled holder the color of the item it showed before.
        switch (header.getTipo()){
            case 1:
                holder.item.setBackgroundColor(Color.parseColor("#58A9CF"));
                break;
            case 2:
                holder.item.setBackgroundColor(Color.parseColor("#4596BC"));
                break;
            case 3:
                holder.item.setBackgroundColor(Color.parseColor("#3182A8"));
                break;
            case 4:
                holder.item.setBackgroundColor(Color.parseColor("#123F55"));
                break;
        }
        holder.imgLayout.setBackground(header.getImg());
        // Throws if getTitulo() returns null. An empty title hides the title view and lifts the
        // subtitle's line limit; both are set back on each bind, as the holder may be recycled.
        if (header.getTitulo().equals("")){
            holder.title.setVisibility(View.GONE);
            holder.subtitle.setMaxLines(Integer.MAX_VALUE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(header.getTitulo());
            holder.subtitle.setMaxLines(1);
        }
        holder.subtitle.setText(header.getSubTitulo());
        // A fresh listener replaces the old one on every bind, so a recycled row always acts on
        // the item bound to it last.
        holder.item.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = header.getUrl();
                final String titulo = header.getTitulo();
                // Only type 2 goes to gotoExternalUrl. Types 1, 3 and 4 and any other value go to
                // gotoUrl. For example, an item of type 3 with url "u" and title "t" calls
                // gotoUrl("u", "t").
                if(header.getTipo() == 2){
                    NoAuthBottonRecyclerAdapter.this.mListener.gotoExternalUrl(url,titulo);
                }else{
                    NoAuthBottonRecyclerAdapter.this.mListener.gotoUrl(url,titulo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mHeaderList.size();
    }

    /**
     * Implemented by the screen that owns the list and called from the row click with the item's
     * url and title.
     */
    public interface onAdapterInteractionListener {
        void gotoUrl(String url, String titulo);
        void gotoExternalUrl(String url, String titulo);
    }

    /**
     * Holds the row's views so binding avoids a findViewById lookup each time. A view is null if
     * its id is absent from the inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View item;
        public ImageView imgLayout;
        public TextView title;
        public TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item = itemView.findViewById(R.id.view_btn);
            this.imgLayout = itemView.findViewById(R.id.btn_image);
            this.title = itemView.findViewById(R.id.btn_text);
            this.subtitle = itemView.findViewById(R.id.btn_subtext);
        }
    }

}
