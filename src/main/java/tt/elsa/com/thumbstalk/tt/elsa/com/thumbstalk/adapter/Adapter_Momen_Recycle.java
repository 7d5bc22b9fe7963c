/*
 * Binds moment items to adapter_momen rows of a RecyclerView and opens a moment's detail on tap.
 * onCreateViewHolder inflates a row, and MyViewHolder caches its views and attaches one click
 * listener. onBindViewHolder fills the row or switches it to the placeholder. When a row is
 * tapped, the listener resolves its current position, and BukaDetailMomen copies that item's
 * fields into an Argumen_DetailMomen for the detail activity. The item list is the caller's, held
 * by reference.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tt.elsa.com.thumbstalk.DetailMomenActivity;
import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_DetailMomen;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Momen;

/**
 * RecyclerView adapter for the moments list. An item with an empty KodeFeeds is drawn as the
 * frame_no placeholder; tapping a moment opens DetailMomenActivity with its Argumen_DetailMomen.
 */
public class Adapter_Momen_Recycle extends RecyclerView.Adapter<Adapter_Momen_Recycle.MyViewHolder> {

    private LayoutInflater l_Inflater;
    private ArrayList<Model_Momen> itemDetailsrrayList;
    private Context mcontext;

    public Adapter_Momen_Recycle(Context context, ArrayList<Model_Momen> results) {
        itemDetailsrrayList = results;
        mcontext = context;
        l_Inflater = LayoutInflater.from(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textview_nama;
        TextView textview_namatipefeeds;
        TextView textview_textfeeds;
        CircularImageView img_foto;
        RelativeLayout rel_btn;
        FrameLayout frame_no;

        public MyViewHolder(View convertView) {
            super(convertView);
            textview_nama = (TextView) convertView.findViewById(R.id.textView_nama);
            textview_namatipefeeds = (TextView) convertView.findViewById(R.id.textView_namatipefeed);
            textview_textfeeds = (TextView) convertView.findViewById(R.id.textView_textfeeds);
            img_foto = (CircularImageView) convertView.findViewById(R.id.view_foto);
            rel_btn = (RelativeLayout) convertView.findViewById(R.id.rel_btn);
            frame_no = (FrameLayout) convertView.findViewById(R.id.frame_no);

            // Set once per holder: the position is read at click time through getAdapterPosition,
            // so it follows whatever item the holder was last bound to. It is -1 (NO_POSITION)
            // when the holder has no current position, which BukaDetailMomen ignores.
            rel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BukaDetailMomen(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(l_Inflater.inflate(R.layout.adapter_momen, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int posisi) {
        Model_Momen m = itemDetailsrrayList.get(posisi);
        // getKodeFeeds must not return null here, since equals is called on its result.
        if (m.getKodeFeeds().equals("")) {
            holder.frame_no.setVisibility(View.VISIBLE);
            holder.rel_btn.setVisibility(View.GONE);
            // Returning early leaves the previous item's text and photo in the hidden rel_btn
            // views.
            return;
        }
        // Both visibilities are reset on every bind because holders are reused: a holder that last
        // showed the placeholder would otherwise keep its content hidden.
        holder.frame_no.setVisibility(View.GONE);
        holder.rel_btn.setVisibility(View.VISIBLE);
        holder.textview_nama.setText(m.getNama());
        holder.textview_namatipefeeds.setText(m.getNamaTipeFeeds());
        holder.textview_textfeeds.setText(m.getTextFeeds());

        // side = ceil(sqrt(50.00 * 50.00)) = ceil(50.0) = 50, so the photo is resized to 50 by 50
        // pixels.
        int side = (int) Math.ceil(Math.sqrt(50.00 * 50.00));
        // The user drawable shows while the photo loads and stays if the load fails.
        Picasso.with(mcontext).load(m.getFoto())
                .error(R.drawable.user)
                .placeholder(R.drawable.user)
                .transform(new BitmapTransform(50, 50))
                .centerInside().resize(side, side)
                .into(holder.img_foto);
    }

    /** The moment's detail window. */
    private void BukaDetailMomen(int posisi) {
        if (posisi < 0) {
            return;
        }
        // Nine fields of the item are copied into the argument, which the detail activity receives
        // under the extra key Argumen_DetailMomen.
        Model_Momen m = itemDetailsrrayList.get(posisi);
        Argumen_DetailMomen a = new Argumen_DetailMomen();
        a.KodeFeeds = m.getKodeFeeds();
        a.UserID = m.getUserID();
        a.Email = m.getEmail();
        a.Nama = m.getNama();
        a.TipeFeeds = m.getTipeFeeds();
        a.TextFeeds = m.getTextFeeds();
        a.Gambar = m.getGambar();
        a.JmlLike = m.getJmlLike();
        a.JmlKomen = m.getJmlKomen();
        Intent win = new Intent(mcontext, DetailMomenActivity.class);
        win.putExtra("Argumen_DetailMomen", a);
        mcontext.startActivity(win);
    }

    @Override
    public int getItemCount() {
        return itemDetailsrrayList.size();
    }
}
