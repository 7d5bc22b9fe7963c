/*
 * Shows user search results in ListView rows, each with a name and three action buttons whose
 * visibility comes from integer flags on each Model_Search_User. Tapping add sends a
 * friend-request packet coded REQ through Setting_variabel.mService. Accept and decline ask for
 * confirmation first, then send ACP or DEC. Each action also records the outcome on the model
 * entry and calls notifyDataSetChanged so the list redraws.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter;

import android.content.Context;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Search_User;

public class Adapter_User_Search extends BaseAdapter {
    private ArrayList<Model_Search_User> itemDetailsrrayList;
    private Context mcontext;
    private LayoutInflater l_Inflater;

    /**
     * Keeps the caller's list by reference, so results added to or removed from it there show
     * after notifyDataSetChanged.
     */
    public Adapter_User_Search(Context context, ArrayList<Model_Search_User> results) {
        itemDetailsrrayList = results;
        mcontext = context;
        l_Inflater = LayoutInflater.from(context);
        StrictMode.ThreadPolicy policy = new   StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public int getCount() {
        return itemDetailsrrayList.size();
    }

    public Object getItem(int posisi) {
        return itemDetailsrrayList.get(posisi);
    }

    /**
     * The position is used as the id.
     */
    public long getItemId(int posisi) {
        return posisi;
    }

    /**
     * Listeners are created again on every call and capture this call's position and holder, so a
     * reused row acts on the entry it currently shows.
     */
    public View getView(final int posisi, View convertView, final ViewGroup viewGroup) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        final ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.adapter_search_user, null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.textview_nama = (TextView) convertView.findViewById(R.id.textView_nama);
            holder.btn_accept = (FancyButton) convertView.findViewById(R.id.btn_accept);
            holder.btn_add = (FancyButton) convertView.findViewById(R.id.btn_add);
            holder.btn_decline = (FancyButton) convertView.findViewById(R.id.btn_decline);

            // Bind the data efficiently with the holder.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the views.
            holder = (ViewHolder) convertView.getTag();
        }

        // suntikkan data ke dalam widget
        holder.textview_nama.setText(""+itemDetailsrrayList.get(posisi).getNama());

        //atur button add,accept dan decline
        int IsVisibleBtnApprove = itemDetailsrrayList.get(posisi).getIsVisibleButtonApprove();
        // A flag of 0 shows the buttons and any other value hides them. Example: approve 0 and add
        // 1 shows accept and decline and hides add.
        if(IsVisibleBtnApprove==0) //tampilkan btn approve
        {
            holder.btn_accept.setVisibility(View.VISIBLE);
            holder.btn_decline.setVisibility(View.VISIBLE);
        }
        else //sembunyikan btn approve
        {
            holder.btn_accept.setVisibility(View.GONE);
            holder.btn_decline.setVisibility(View.GONE);
        }
        int IsVisibleBtnAdd = itemDetailsrrayList.get(posisi).getIsVisibleButtonAdd();
        if(IsVisibleBtnAdd==0) //tampilkan btn add
        {
            holder.btn_add.setVisibility(View.VISIBLE);
        }
        else //sembunyikan btn add
        {
            holder.btn_add.setVisibility(View.GONE);
        }

        //aksi klik btn add
        holder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //kirim request add
                if(Setting_variabel.mService != null){
                    // The packet is sent only while the service reference is set. The model update
                    // and the dialog below do not depend on this check.
                    Setting_variabel.mService.KirimPaketFREQ(itemDetailsrrayList.get(posisi).getUserID(),
                            Setting_variabel.UserID,itemDetailsrrayList.get(posisi).getUserID(),"REQ",Setting_variabel.NamaPengguna);
                }

                //atur status kirim request
                itemDetailsrrayList.get(posisi).StatusKirimRequest = "REQ";

                //tampilkan dialog pemberitahuan
                new MaterialDialog.Builder(mcontext)
                        .title(null)
                        .content("Your request has been sent to "+itemDetailsrrayList.get(posisi).getNama())
                        .positiveText("OK")
                        .theme(Theme.LIGHT)
                        .show();

                //refresh adapter
                notifyDataSetChanged();
            }
        });

        //aksi klik btn accept
        holder.btn_accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("klik accept");
                // The request is answered only from the YES callback; NO has no callback and just
                // closes the dialog.
                new MaterialDialog.Builder(mcontext)
                        .title(null)
                        .theme(Theme.LIGHT)
                        .content("Do you want to accept this request?")
                        .positiveText("YES")
                        .negativeText("NO")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                //jika user YES
                                if(Setting_variabel.mService != null){
                                    // The same argument order as the add request, with ACP as the
                                    // code: the target user's id, the current user's id, the
                                    // target id again and the current user's name.
                                    Setting_variabel.mService.KirimPaketFREQ(itemDetailsrrayList.get(posisi).getUserID(),
                                            Setting_variabel.UserID,itemDetailsrrayList.get(posisi).getUserID(),"ACP",Setting_variabel.NamaPengguna);
                                }

                                //atur variabel
                                itemDetailsrrayList.get(posisi).StatusTerimaRequest = "ACP";
                                // Hides both buttons on the captured holder at once, next to
                                // recording ACP on the model entry.
                                holder.btn_accept.setVisibility(View.GONE);
                                holder.btn_decline.setVisibility(View.GONE);
                            }
                        })
                        .show();
                //refresh adapter
                notifyDataSetChanged();
            }
        });

        //aksi klik btn decline
        holder.btn_decline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("klik decline");
                new MaterialDialog.Builder(mcontext)
                        .title(null)
                        .theme(Theme.LIGHT)
                        .content("Do you want to decline this request?")
                        .positiveText("YES")
                        .negativeText("NO")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                //jika user YES
                                if(Setting_variabel.mService != null){
                                    // Mirrors the accept path, with DEC as the code and as the
                                    // recorded status.
                                    Setting_variabel.mService.KirimPaketFREQ(itemDetailsrrayList.get(posisi).getUserID(),
                                            Setting_variabel.UserID,itemDetailsrrayList.get(posisi).getUserID(),"DEC",Setting_variabel.NamaPengguna);
                                }

                                //atur variabel
                                itemDetailsrrayList.get(posisi).StatusTerimaRequest = "DEC";
                                holder.btn_accept.setVisibility(View.GONE);
                                holder.btn_decline.setVisibility(View.GONE);
                            }
                        })
                        .show();
                //refresh adapter
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Static holder stored as the row view's tag. It only caches child views and carries no
     * per-entry state.
     */
    static class ViewHolder {
        TextView textview_nama;
        FancyButton btn_add,btn_accept,btn_decline;
    }
}
