/*
 * Feeds chat summaries into a RecyclerView using the same row layout as the ListView chat adapter.
 * Row taps and long presses go to a MyAdapterListener supplied by the caller. Each MyViewHolder
 * looks up its views and attaches its tap handlers once, when it is created, and onBindViewHolder
 * only fills in data. Items with an empty user id show an empty-state frame instead of a chat row.
 * For real rows, the account type from the company and group codes picks the fallback image and
 * the Picasso placeholder.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.StrictMode;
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

import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat_Home;

public class Adapter_Chat_Home_Recycle extends RecyclerView.Adapter<Adapter_Chat_Home_Recycle.MyViewHolder> {

    private LayoutInflater l_Inflater;
    private ArrayList<Model_Chat_Home> itemDetailsrrayList;
    private Context mcontext;
    Typeface font_roboto_light;
    Typeface font_roboto;
    Typeface font_roboto_thin;
    /**
     * Given through the constructor and read by each holder's tap handlers at tap time, so
     * assigning another listener later redirects taps.
     */
    public MyAdapterListener onClickListener;

    public Adapter_Chat_Home_Recycle(Context context, ArrayList<Model_Chat_Home> results,MyAdapterListener rvClickListener) {
        onClickListener=rvClickListener;
        itemDetailsrrayList = results;
        mcontext = context;
        l_Inflater = LayoutInflater.from(context);
        // Sets a permit-all StrictMode policy on the constructing thread, and it lasts beyond this
        // adapter.
        StrictMode.ThreadPolicy policy = new  StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Fonts are read from assets once here and shared across binds. font_roboto_light holds
        // RobotoCondensed-Regular and font_roboto_thin holds Roboto-Light.
        font_roboto_light=Typeface.createFromAsset(mcontext.getAssets(),"fonts/RobotoCondensed-Regular.ttf");
        font_roboto=Typeface.createFromAsset(mcontext.getAssets(),"fonts/Roboto-Regular.ttf");
        font_roboto_thin=Typeface.createFromAsset(mcontext.getAssets(),"fonts/Roboto-Light.ttf");


    }

    /**
     * This is an inner, non-static class so its handlers can reach the adapter's onClickListener
     * field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textview_nama;
        TextView textview_pesan;
        TextView textview_tgl;
        TextView textview_jmlunread;
        CircularImageView img_foto;
        TextView textview_status;
        RelativeLayout rel_header;
        TextView textview_jmlaktifchat;
        RelativeLayout rel_btn;
        FrameLayout frame_no;
        public MyViewHolder(View convertView) {

            super(convertView);
            textview_nama = (TextView) convertView.findViewById(R.id.textView_nama);
            textview_pesan = (TextView) convertView.findViewById(R.id.textView_pesan);
            textview_tgl = (TextView) convertView.findViewById(R.id.textView_tgl);
            textview_jmlunread= (TextView) convertView.findViewById(R.id.textView_jmlunread);
            img_foto=(CircularImageView)convertView.findViewById(R.id.view_foto);
            textview_status=(TextView)convertView.findViewById(R.id.textView_status);
            rel_header=(RelativeLayout)convertView.findViewById(R.id.rel_public);
            textview_jmlaktifchat=(TextView)convertView.findViewById(R.id.textView29);
            rel_btn=(RelativeLayout)convertView.findViewById(R.id.rel_btn);
            frame_no=(FrameLayout) convertView.findViewById(R.id.frame_no);


            // Handlers are bound once per holder, not on each bind. They read the position at tap
            // time with getAdapterPosition, which can return RecyclerView.NO_POSITION (-1) while
            // the holder's item is being removed or the adapter is updating.
            rel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.rel_btnViewOnClick(view,getAdapterPosition());

                }
            });
            rel_btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onClickListener.rel_btnViewOnLongClick(view,getAdapterPosition());
                    // Returning true takes the long press, so no normal click follows it.
                    return true;
                }
            });


        }
    }


    /**
     * The caller implements this, and both methods receive the tapped rel_btn view and the
     * holder's adapter position.
     */
    public interface MyAdapterListener {

        void rel_btnViewOnClick(View v, int position);
        void rel_btnViewOnLongClick(View v, int position);

        }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates using the parent for layout params but with attachToRoot false, because
        // RecyclerView attaches the view itself.
        View itemView = l_Inflater.inflate(R.layout.adapter_chat_home, parent, false);

        return new MyViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int posisi) {
        // Debug output goes to standard out only when the shared Setting_variabel.enable_debug
        // flag is set. These prints call getNama, getPesan and getUserID before the empty-id check
        // below.
        if(Setting_variabel.enable_debug)
        {
            System.out.println("PESAN HOME:"+itemDetailsrrayList.get(posisi).getNama().toString()+" : "+itemDetailsrrayList.get(posisi).getPesan().toString());
        }
        if(Setting_variabel.enable_debug)
        {
            System.out.println("userid:"+itemDetailsrrayList.get(posisi).getUserID().toString());
        }
        // A non-empty user id marks a real chat row, and an empty one shows the frame_no empty
        // state instead.
        if(!itemDetailsrrayList.get(posisi).getUserID().toString().equals(""))
        {
            if(Setting_variabel.enable_debug)
            {
                System.out.println("masuk sini");
            }
            // Both branches set frame_no, rel_btn and rel_header, because a holder recycled from
            // an empty-state row would otherwise keep its chat views hidden.
            holder.frame_no.setVisibility(View.GONE);
            holder.rel_btn.setVisibility(View.VISIBLE);
            // Shown here, then overridden by the position check below, so only row 0 keeps the
            // header.
            holder.rel_header.setVisibility(View.VISIBLE);
            holder.textview_nama.setText(itemDetailsrrayList.get(posisi).getNama().toString());
            holder.textview_pesan.setText(itemDetailsrrayList.get(posisi).getPesan().toString());
            holder.textview_tgl.setText(itemDetailsrrayList.get(posisi).getCreateDateText().toString());
            holder.textview_jmlunread.setText(""+ itemDetailsrrayList.get(posisi).getJmlPesanBaru());
            // getItemCount counts every item, including empty-id entries, so those also add to the
            // ACTIVE CHATS number.
            holder.textview_jmlaktifchat.setText(getItemCount()+" ACTIVE CHATS");

            holder.textview_nama.setTypeface(font_roboto);
            holder.textview_pesan.setTypeface(font_roboto_thin);
            holder.textview_tgl.setTypeface(font_roboto_light);
            holder.textview_jmlaktifchat.setTypeface(font_roboto_light);

            if(posisi==0)
            {
                holder.rel_header.setVisibility(View.VISIBLE);


                // The header becomes clickable with a listener that does nothing, so taps on it
                // are taken here.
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
                // INVISIBLE keeps the badge's space so rows stay aligned.
                holder.textview_jmlunread.setVisibility(View.INVISIBLE);
            }
            holder.textview_status.setText(""+itemDetailsrrayList.get(posisi).getStatus());
            holder.textview_status.setVisibility(View.GONE);
            String tipeakun="";
            // With no company and no group code the type is FRIEND, and with a company code only
            // it is PUBLIC. Any group code gives GRUP, whatever the company code.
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
            // A recycled holder may still have another row's photo load pending.
            Picasso.with(mcontext).cancelRequest(holder.img_foto);
            // Null and empty photos both fall back to the drawable for the type. Picasso is used
            // only for a non-empty string.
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
                    // This works out to 50, so photos here are resized to 50 pixels square, half
                    // the 100 the ListView chat adapter uses.
                    int side = (int) Math.ceil(Math.sqrt(50.00 * 50.00));
                    if(tipeakun.equals("FRIEND"))
                    {
                        Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                                .error(R.drawable.user)
                                .placeholder(R.drawable.user)
                                .transform(new BitmapTransform(50, 50))
                                .centerInside().resize(side, side)
                                .into(holder.img_foto);
                    }
                    else if(tipeakun.equals("GRUP"))
                    {
                        Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                                .error(R.drawable.grup)
                                .placeholder(R.drawable.grup)
                                .transform(new BitmapTransform(50, 50))
                                .centerInside().resize(side, side)
                                .into(holder.img_foto);
                    }
                    else if(tipeakun.equals("PUBLIC"))
                    {
                        Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                                .error(R.drawable.company)
                                .placeholder(R.drawable.company)
                                .transform(new BitmapTransform(50, 50))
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
        }
        else
        {
            // In the empty-state branch the text and photo views are not updated. Only the
            // visibility of the three containers changes.
            holder.frame_no.setVisibility(View.VISIBLE);
            holder.rel_btn.setVisibility(View.GONE);
            holder.rel_header.setVisibility(View.GONE);
            if(Setting_variabel.enable_debug) {
                System.out.println("pesan home:holder.frame_no.setVisibility(View.VISIBLE);");
            }
        }

    }




    @Override
    public int getItemCount() {
        return itemDetailsrrayList.size();
    }

    /**
     * The id is the position, as in the ListView adapters, so it shifts when items move.
     */
    public long getItemId(int posisi) {
        return posisi;
    }

}
