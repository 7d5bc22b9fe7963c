/*
 * Binds each friend request to a row of the adapter_search_user layout and, on a button tap, asks
 * for confirmation before answering. getView fills a cached ViewHolder, then wires accept and
 * decline to Jawab with the codes ACP or DEC. Jawab sends the answer through
 * Setting_variabel.mService when that is set, stores the code in the item's StatusRequest and
 * redraws the list. The list is the caller's own, held by reference, so the caller's changes show
 * after notifyDataSetChanged.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter;

import android.content.Context;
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
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Friend_Request;

/**
 * Lists the friend requests received, with accept and decline buttons while a request waits.
 */
public class Adapter_Friend_Request extends BaseAdapter {
    /**
     * Held by reference, not copied; getItem and getView index straight into it by position.
     */
    private ArrayList<Model_Friend_Request> itemDetailsrrayList;
    private Context mcontext;
    private LayoutInflater l_Inflater;

    public Adapter_Friend_Request(Context context, ArrayList<Model_Friend_Request> results) {
        itemDetailsrrayList = results;
        mcontext = context;
        l_Inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return itemDetailsrrayList.size();
    }

    public Object getItem(int posisi) {
        return itemDetailsrrayList.get(posisi);
    }

    /**
     * The position doubles as the ID, so an item's ID changes when items before it are added or
     * removed.
     */
    public long getItemId(int posisi) {
        return posisi;
    }

    public View getView(final int posisi, View convertView, final ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            // Only a fresh row looks up its views; btn_add is hidden once here because this list
            // only accepts or declines.
            convertView = l_Inflater.inflate(R.layout.adapter_search_user, null);
            holder = new ViewHolder();
            holder.textview_nama = (TextView) convertView.findViewById(R.id.textView_nama);
            holder.btn_accept = (FancyButton) convertView.findViewById(R.id.btn_accept);
            holder.btn_decline = (FancyButton) convertView.findViewById(R.id.btn_decline);
            convertView.findViewById(R.id.btn_add).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Model_Friend_Request item = itemDetailsrrayList.get(posisi);
        holder.textview_nama.setText("" + item.getNama());
        // Both buttons take the same visibility value from the item, so they show or hide
        // together.
        holder.btn_accept.setVisibility(item.getIsVisiblePanel());
        holder.btn_decline.setVisibility(item.getIsVisiblePanel());
        // Listeners are set on every bind, not only on inflation, so a recycled row acts on the
        // item it now shows rather than the one it first showed.
        holder.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jawab(item, "ACP", "Do you want to accept this request?");
            }
        });
        holder.btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jawab(item, "DEC", "Do you want to decline this request?");
            }
        });
        return convertView;
    }

    /** On YES the answer goes to the requester, and the request leaves the waiting state. */
    private void Jawab(final Model_Friend_Request item, final String status, String tanya) {
        new MaterialDialog.Builder(mcontext)
                .title(null)
                .theme(Theme.LIGHT)
                .content(tanya)
                .positiveText("YES")
                .negativeText("NO")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // With no service the answer is not sent, yet the item is still marked and
                        // redrawn below.
                        if (Setting_variabel.mService != null) {
                            Setting_variabel.mService.KirimPaketFREQ(item.getUserID(),
                                    Setting_variabel.UserID, item.getUserID(), status, Setting_variabel.NamaPengguna);
                        }
                        item.StatusRequest = status;
                        notifyDataSetChanged();
                    }
                })
                .show();
    }

    static class ViewHolder {
        TextView textview_nama;
        FancyButton btn_accept, btn_decline;
    }
}
