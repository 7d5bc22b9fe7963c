/*
 * Shows Model_Chat_Home entries as rows of a ListView, each with a name, the last message, date
 * text, an unread badge and a photo. Only the first row shows a header with the total row count.
 * Each bind works out an account type from the item's company and group codes. That type picks
 * both the fallback drawable and the Picasso placeholder and error image. Fonts are read from
 * assets once in the constructor and reused by every bind.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat_Home;

public class Adapter_Chat_Home extends BaseAdapter {

    public Adapter_Chat_Home(Context context, ArrayList<Model_Chat_Home> results) {
        itemDetailsrrayList = results;
        mcontext = context;
        l_Inflater = LayoutInflater.from(context);
        // Sets a permit-all StrictMode policy on the constructing thread, so StrictMode stops
        // flagging disk or network access there for the rest of that thread's life.
        StrictMode.ThreadPolicy policy = new  StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Each createFromAsset reads a font file, so loading here means one read per adapter
        // rather than one per row. font_roboto_light holds RobotoCondensed-Regular and
        // font_roboto_thin holds Roboto-Light.
        font_roboto_light=Typeface.createFromAsset(mcontext.getAssets(),"fonts/RobotoCondensed-Regular.ttf");
        font_roboto=Typeface.createFromAsset(mcontext.getAssets(),"fonts/Roboto-Regular.ttf");
        font_roboto_thin=Typeface.createFromAsset(mcontext.getAssets(),"fonts/Roboto-Light.ttf");


    }

    public int getCount() {
        return itemDetailsrrayList.size();
    }

    public Object getItem(int posisi) {
        return itemDetailsrrayList.get(posisi);
    }

    /**
     * Ids are positions, so they shift when items are inserted or removed.
     */
    public long getItemId(int posisi) {
        return posisi;
    }
    private LayoutInflater l_Inflater;
    /**
     * This is the list object the caller passed in. Its size also feeds the ACTIVE CHATS header.
     */
    private ArrayList<Model_Chat_Home> itemDetailsrrayList;
    private Context mcontext;
    Typeface font_roboto_light;
    Typeface font_roboto;
    Typeface font_roboto_thin;
    public View getView(int posisi, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.adapter_chat_home, null);
            holder = new ViewHolder();
            holder.textview_nama = (TextView) convertView.findViewById(R.id.textView_nama);
            holder.textview_pesan = (TextView) convertView.findViewById(R.id.textView_pesan);
            holder.textview_tgl = (TextView) convertView.findViewById(R.id.textView_tgl);
            holder.textview_jmlunread= (TextView) convertView.findViewById(R.id.textView_jmlunread);
            holder.img_foto=(CircularImageView)convertView.findViewById(R.id.view_foto);
            holder.textview_status=(TextView)convertView.findViewById(R.id.textView_status);
            holder.rel_header=(RelativeLayout)convertView.findViewById(R.id.rel_public);
            holder.textview_jmlaktifchat=(TextView)convertView.findViewById(R.id.textView29);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textview_nama.setText(itemDetailsrrayList.get(posisi).getNama().toString());
        holder.textview_pesan.setText(itemDetailsrrayList.get(posisi).getPesan().toString());
        holder.textview_tgl.setText(itemDetailsrrayList.get(posisi).getCreateDateText().toString());
        // Joining with an empty string turns the int count into text. An int passed straight to
        // setText would be taken as a string resource id.
        holder.textview_jmlunread.setText(""+ itemDetailsrrayList.get(posisi).getJmlPesanBaru());
        // The count is written on every row but is only seen where rel_header is visible. For
        // example, a list of 7 items shows "7 ACTIVE CHATS".
        holder.textview_jmlaktifchat.setText(getCount()+" ACTIVE CHATS");

        holder.textview_nama.setTypeface(font_roboto);
        holder.textview_pesan.setTypeface(font_roboto_thin);
        holder.textview_tgl.setTypeface(font_roboto_light);
        holder.textview_jmlaktifchat.setTypeface(font_roboto_light);

        // Visibility is set in both branches because rows are recycled. A view first bound at
        // position 0 and reused further down must hide its header again.
        if(posisi==0)
        {
            holder.rel_header.setVisibility(View.VISIBLE);


            // Registering a listener makes the header clickable, so taps on it are taken here and
            // do nothing more.
            holder.rel_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        else
        {
            holder.rel_header.setVisibility(View.GONE);
        }
        if(itemDetailsrrayList.get(posisi).getJmlPesanBaru()>0)
        {
            holder.textview_jmlunread.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE, unlike GONE, keeps the badge's space in the layout, so rows with and
            // without unread messages line up the same way.
            holder.textview_jmlunread.setVisibility(View.INVISIBLE);
        }
        holder.textview_status.setText(""+itemDetailsrrayList.get(posisi).getStatus());
        // The status text is filled in but kept hidden in this row.
        holder.textview_status.setVisibility(View.GONE);
        String tipeakun="";
        // Both codes empty gives FRIEND, and a company code with no group code gives PUBLIC. Any
        // non-empty group code gives GRUP whatever the company code, so company "A" with group "B"
        // is GRUP.
        if(itemDetailsrrayList.get(posisi).getKodeCompany().equals("") && itemDetailsrrayList.get(posisi).getKodeGrup().equals(""))
        {
            tipeakun="FRIEND";
        }
        else if (!itemDetailsrrayList.get(posisi).getKodeCompany().equals("") && itemDetailsrrayList.get(posisi).getKodeGrup().equals(""))
        {
            tipeakun="PUBLIC";
        }
        else
        {
            tipeakun="GRUP";
        }

        //set foto
        // A recycled row may still have another row's photo load pending.
        Picasso.with(mcontext).cancelRequest(holder.img_foto);
        // A null photo takes the same fallback drawables as an empty one. Only a non-empty string
        // is loaded through Picasso.
        if(itemDetailsrrayList.get(posisi).getFoto()!=null)
        {
            if(itemDetailsrrayList.get(posisi).getFoto().equals("")){

                if(tipeakun.equals("FRIEND"))
                {
                    holder.img_foto.setImageResource(R.drawable.user);
                }
                else if(tipeakun.equals("GRUP"))
                {
                    holder.img_foto.setImageResource(R.drawable.grup);

                }
                else if(tipeakun.equals("PUBLIC"))
                {
                    holder.img_foto.setImageResource(R.drawable.company);

                }
            }
            else {
                // This works out to 100, the side passed to resize, matching the 100x100
                // BitmapTransform.
                int side = (int) Math.ceil(Math.sqrt(100.00 * 100.00));
                if(tipeakun.equals("FRIEND"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.user)
                            .placeholder(R.drawable.user)
                            .transform(new BitmapTransform(100, 100))
                            .centerInside().resize(side, side)
                            .into(holder.img_foto);
                }
                else if(tipeakun.equals("GRUP"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.grup)
                            .placeholder(R.drawable.grup)
                            .transform(new BitmapTransform(100, 100))
                            .centerInside().resize(side, side)
                            .into(holder.img_foto);
                }
                else if(tipeakun.equals("PUBLIC"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.company)
                            .placeholder(R.drawable.company)
                            .transform(new BitmapTransform(100, 100))
                            .centerInside().resize(side, side)
                            .into(holder.img_foto);
                }
            }

        }
        else
        {
            if(tipeakun.equals("FRIEND"))
            {
                holder.img_foto.setImageResource(R.drawable.user);
            }
            else if(tipeakun.equals("GRUP"))
            {
                holder.img_foto.setImageResource(R.drawable.grup);

            }
            else if(tipeakun.equals("PUBLIC"))
            {
                holder.img_foto.setImageResource(R.drawable.company);

            }
        }

        return convertView;

    }


    static class ViewHolder {
        TextView textview_nama;
        TextView textview_pesan;
        TextView textview_tgl;
        TextView textview_jmlunread;
        CircularImageView img_foto;
        TextView textview_status;
        RelativeLayout rel_header;
        TextView textview_jmlaktifchat;
    }
}
