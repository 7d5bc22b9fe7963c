/*
 * Shows Model_Teman entries as checkbox rows so the user can tick members, each with a name, a
 * profile status and a photo. The checked state lives in each item's IsChecked field, not in the
 * views. getView copies it into the recycled CheckBox. The CheckBox listener writes user changes
 * back to the item whose position is stored in the CheckBox tag. Photos load through Picasso, with
 * a built-in drawable chosen by account type.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter;

import android.content.Context;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Teman;

public class Adapter_Add_Member_Grup extends BaseAdapter {

    private LayoutInflater l_Inflater;
    /**
     * The caller's list is kept by reference. getCount, getItem and the checkbox listener all read
     * this one list.
     */
    private ArrayList<Model_Teman> itemDetailsrrayList;
    private Context mcontext;


    public Adapter_Add_Member_Grup(Context context, ArrayList<Model_Teman> results) {
        itemDetailsrrayList = results;
        mcontext = context;
        l_Inflater = LayoutInflater.from(context);
        // Sets a permit-all StrictMode policy on the thread that builds the adapter. StrictMode
        // then flags no disk or network access on that thread, and the setting stays after the
        // adapter is gone.
        StrictMode.ThreadPolicy policy = new  StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public int getCount() {
        return itemDetailsrrayList.size();
    }

    public Object getItem(int posisi) {
        return itemDetailsrrayList.get(posisi);
    }

    public long getItemId(int posisi) {
        // Ids are row positions, so an id names a position rather than a member and changes if the
        // list is reordered.
        return posisi;
    }


    public View getView(int posisi, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.adapter_member_grup_add, null);
                holder = new ViewHolder();
                holder.textView_nama = (TextView) convertView.findViewById(R.id.textView_nama);
                holder.textView_statusprofil = (TextView) convertView.findViewById(R.id.textView_status);
                holder.circularImageView_foto = (CircularImageView) convertView.findViewById(R.id.view_foto);
                holder.lin_kontak = (LinearLayout) convertView.findViewById(R.id.lin_kontak);

                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
                // The listener is attached once per inflated row. It finds its item through the
                // CheckBox tag, which getView rewrites on every bind, so a recycled row updates
                // the member it currently shows.
                holder.checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int getPosition = (Integer) buttonView.getTag();
                        itemDetailsrrayList.get(getPosition).IsChecked = buttonView.isChecked();

                    }
                });
                // The holder is the view's plain tag, and the CheckBox is also stored under the
                // key R.id.checkBox.
                convertView.setTag(holder);
                convertView.setTag(R.id.checkBox,holder.checkbox);
            }
        else
            {
            holder = (ViewHolder) convertView.getTag();

            }
            // The tag must be set before setChecked, because setChecked fires the listener and the
            // listener reads the tag. A stale tag from the row's earlier use would copy this
            // member's state onto the previous member.
            holder.checkbox.setTag(posisi);
            holder.checkbox.setChecked(itemDetailsrrayList.get(posisi).getIsChecked());
            // This sets the same checked state again, and the listener writes that unchanged value
            // back to the same item.
            if (itemDetailsrrayList.get(posisi).getIsChecked() ) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }

            holder.textView_nama.setText(itemDetailsrrayList.get(posisi).getNamaTeman().toString());
            holder.textView_statusprofil.setText(itemDetailsrrayList.get(posisi).getStatusProfil().toString());
            // A recycled row may still have another member's photo load pending.
            Picasso.with(mcontext).cancelRequest(holder.circularImageView_foto);
            // An empty photo string picks a built-in drawable for FRIEND, GRUP or PUBLIC. Any
            // other account type leaves the view's current image in place.
            if (itemDetailsrrayList.get(posisi).getFoto().equals(""))
            {
                if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("FRIEND"))
                {
                    holder.circularImageView_foto.setImageResource(R.drawable.user);
                }
                else if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP"))
                {
                    holder.circularImageView_foto.setImageResource(R.drawable.grup);

                }
                else if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("PUBLIC"))
                {
                    holder.circularImageView_foto.setImageResource(R.drawable.company);

                }
            }
            else {

                // This works out to 50: the square root of 2500 is 50, and ceil keeps 50. It
                // matches the 50x50 BitmapTransform.
                int side = (int) Math.ceil(Math.sqrt(50.00 * 50.00));
                // Removes this URL from Picasso's memory cache, so each bind fetches the photo
                // again instead of reusing the cached bitmap.
                Picasso.with(mcontext).invalidate(itemDetailsrrayList.get(posisi).getFoto());
                if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("FRIEND"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.user)
                            .placeholder(R.drawable.user)
                            .transform(new BitmapTransform(50, 50))
                            .centerInside().resize(side, side)
                            .into(holder.circularImageView_foto);
                }
                else if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.grup)
                            .placeholder(R.drawable.grup)
                            .transform(new BitmapTransform(50, 50))
                            .centerInside().resize(side, side)
                            .into(holder.circularImageView_foto);
                }
                else if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("PUBLIC"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.company)
                            .placeholder(R.drawable.company)
                            .transform(new BitmapTransform(50, 50))
                            .centerInside().resize(side, side)
                            .into(holder.circularImageView_foto);
                }

            }


        return convertView;

    }
    /**
     * Holds the child views looked up once per inflated row, so later binds skip findViewById.
     */
    static class ViewHolder {
        CheckBox checkbox;
        TextView textView_nama;
        TextView textView_statusprofil;
        CircularImageView circularImageView_foto;
        LinearLayout lin_kontak;
    }

}
