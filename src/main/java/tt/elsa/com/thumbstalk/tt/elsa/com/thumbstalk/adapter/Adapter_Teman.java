/*
 * Feeds a contact list with rows built from Model_Teman items, each of which is either a section
 * header or a contact entry of type FRIEND, GRUP or PUBLIC. getView inflates a row or reuses one
 * through ViewHolder. It then shows either the header block matching the item's type, with its
 * action button, or the contact block with name, status, default picture and an admin/staff tag.
 * The header buttons open the add-friend screen, the public-account search screen, or a dialog
 * that passes a new group request to the chat activity's handler. Filtering swaps the displayed
 * list for a name-matched subset of the list given to the constructor and refreshes the view.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.AddFriendActivity;
import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.SearchPublicAccountActivity;
import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_InsertNewGrup;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Teman;

public class Adapter_Teman extends BaseAdapter implements Filterable {
    private LayoutInflater l_Inflater;
    /**
     * The list currently displayed; getCount, getItem and getView read it, and publishResults
     * replaces it after each filter pass.
     */
    private ArrayList<Model_Teman> itemDetailsrrayList;
    /**
     * The full list passed to the constructor; every filter pass searches this one, so a shorter
     * query can bring back rows that a longer one dropped.
     */
    ArrayList<Model_Teman> mStringFilterList;
    /**
     * Created lazily on the first getFilter call and reused on every later call.
     */
    ValueFilter valueFilter;
    private Context mcontext;
    Typeface font_roboto_light,font_roboto,font_roboto_thin;
    /**
     * Both list fields start as the same reference as results, so changes the caller makes to that
     * list show up until a non-empty filter publishes; after that the displayed list is a separate
     * copy.
     */
    public Adapter_Teman(Context context, ArrayList<Model_Teman> results) {
        itemDetailsrrayList = results;
        this.mStringFilterList = results;
        mcontext = context;
        l_Inflater = LayoutInflater.from(context);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The three typefaces are created once per adapter and shared by every row, instead of
        // being read from the assets in each getView call.
        font_roboto_light = Typeface.createFromAsset(mcontext.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        font_roboto = Typeface.createFromAsset(mcontext.getAssets(), "fonts/Roboto-Regular.ttf");
        font_roboto_thin = Typeface.createFromAsset(mcontext.getAssets(), "fonts/Roboto-Light.ttf");

    }

    /**
     * Counts the displayed list, so after filtering it gives the number of matches rather than the
     * full size.
     */
    public int getCount() {
        return itemDetailsrrayList.size();
    }

    public Object getItem(int posisi) {
        return itemDetailsrrayList.get(posisi);
    }

    /**
     * The id is just the position, so it changes when filtering removes rows in front of an item.
     */
    public long getItemId(int posisi) {
        return posisi;
    }

    public View getView(final int posisi, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;

        // A new row is inflated and its child views are looked up once, then cached in the tag;
        // recycled rows take the holder from the tag and skip the lookups.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.adapter_contact, null);
            holder = new ViewHolder();

            holder.textView_nama = (TextView) convertView.findViewById(R.id.textView_nama);
            holder.textView_statusprofil = (TextView) convertView.findViewById(R.id.textView_status);
            holder.circularImageView_foto = (CircularImageView) convertView.findViewById(R.id.view_foto);

            holder.lin_kontak = (LinearLayout) convertView.findViewById(R.id.lin_kontak);
            holder.rel_header_public = (RelativeLayout) convertView.findViewById(R.id.rel_public);
            holder.rel_header_friend = (RelativeLayout) convertView.findViewById(R.id.rel_friend);
            holder.rel_header_grup = (RelativeLayout) convertView.findViewById(R.id.rel_grup);

            holder.btn_add = (FancyButton) convertView.findViewById(R.id.btn_add);
            holder.btn_more = (FancyButton) convertView.findViewById(R.id.btn_more);
            holder.btn_new = (FancyButton) convertView.findViewById(R.id.btn_new);

            holder.text_admin_staff = (TextView) convertView.findViewById(R.id.textView31);
            holder.text_header_public = (TextView) convertView.findViewById(R.id.textView29);
            holder.text_header_friend = (TextView) convertView.findViewById(R.id.textView29x);
            holder.text_header_grup = (TextView) convertView.findViewById(R.id.textView29xx);

            holder.frame_no = (FrameLayout) convertView.findViewById(R.id.frame_no);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each visibility below is set on both sides of its check, because a recycled row still
        // carries the state of whatever item it showed before.
        holder.frame_no.setVisibility(View.GONE);
        holder.textView_nama.setTypeface(font_roboto);
        holder.textView_statusprofil.setTypeface(font_roboto_thin);
        holder.text_header_public.setTypeface(font_roboto_light);
        holder.text_header_friend.setTypeface(font_roboto_light);
        holder.text_header_grup.setTypeface(font_roboto_light);

        holder.textView_nama.setText(itemDetailsrrayList.get(posisi).getNamaTeman().toString());
        // The status line is hidden when the status text is empty, so a contact without a status
        // takes up only the name line.
        if(!itemDetailsrrayList.get(posisi).getStatusProfil().toString().equals("")){
            holder.textView_statusprofil.setVisibility(View.VISIBLE);
        }else {
            holder.textView_statusprofil.setVisibility(View.GONE);
        }
        holder.textView_statusprofil.setText(itemDetailsrrayList.get(posisi).getStatusProfil().toString());
        // An empty photo string picks a built-in picture by account type: FRIEND gets the user
        // icon, GRUP the group icon and PUBLIC the company icon.
        if (itemDetailsrrayList.get(posisi).getFoto().equals("")) {
            if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("FRIEND")) {
                holder.circularImageView_foto.setImageResource(R.drawable.user);
            } else if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP")) {
                holder.circularImageView_foto.setImageResource(R.drawable.grup);
            } else if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("PUBLIC")) {
                holder.circularImageView_foto.setImageResource(R.drawable.company);
            }
        }else {
            if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("FRIEND")) {

            } else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP")){

            }else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("PUBLIC")){

            }
        }
        // Header items hide the contact block and show only the header whose type matches the
        // item; contact items do the reverse in the else branch.
        if (itemDetailsrrayList.get(posisi).getIsHeader()){
            holder.lin_kontak.setVisibility(View.GONE);
            if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("FRIEND")) {
                holder.rel_header_friend.setVisibility(View.VISIBLE);
                holder.rel_header_grup.setVisibility(View.GONE);
                holder.rel_header_public.setVisibility(View.GONE);

                // Listeners are set again on every bind, so a recycled row's button acts for the
                // header type the row now shows.
                holder.btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent win = new Intent(mcontext, AddFriendActivity.class);
                        mcontext.startActivity(win);
                    }
                });
            } else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP")){
                holder.rel_header_grup.setVisibility(View.VISIBLE);
                holder.rel_header_friend.setVisibility(View.GONE);
                holder.rel_header_public.setVisibility(View.GONE);

                // Opens a dialog to create a group; the entered name and description are read only
                // when CREATE is pressed.
                holder.btn_new.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LayoutInflater li = LayoutInflater.from(mcontext);
                        View promptsView = li.inflate(R.layout.dialog_new_grup, null);

                        AlertDialog.Builder builder_dialog = new AlertDialog.Builder(mcontext);
                        builder_dialog.setView(promptsView);

                        final AutoCompleteTextView edit_namagrup = (AutoCompleteTextView) promptsView.findViewById(R.id.autocom_grupname);
                        final AutoCompleteTextView edit_deskripsi = (AutoCompleteTextView) promptsView.findViewById(R.id.autocom_deskripsi);

                        // CANCEL has no callback of its own, so it only closes the dialog without
                        // sending anything.
                        new MaterialDialog.Builder(mcontext)
                                .title(null)
                                .customView(promptsView, true)
                                .theme(Theme.LIGHT)
                                .positiveText("CREATE")
                                .neutralText("CANCEL")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Both inputs are trimmed, so a name made only of spaces
                                        // counts as empty and gets the toast below.
                                        String nama = edit_namagrup.getText().toString().trim();
                                        String deskripsi = edit_deskripsi.getText().toString().trim();
                                        if (!nama.equals("")) {
                                            // The request is sent only while a chat activity is
                                            // registered in Setting_variabel; otherwise pressing
                                            // CREATE with a valid name does nothing.
                                            if (Setting_variabel.chatactivity != null) {
                                                Argumen_InsertNewGrup m = new Argumen_InsertNewGrup();
                                                m.OwnerID = Setting_variabel.UserID;
                                                m.NamaGrup = nama;
                                                m.Deskripsi = deskripsi;

                                                // The request travels as a Parcelable in the message
                                                // Bundle under the key Argumen_InsertNewGrup, so the
                                                // handler must read it back with that same key; the
                                                // owner is the current Setting_variabel.UserID.
                                                Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                                                Bundle b = new Bundle();
                                                b.putParcelable(
                                                        "Argumen_InsertNewGrup", m);
                                                msgObj.setData(b);
                                                Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);
                                            }
                                        }else{
                                            // Only a blank name is rejected; an empty description
                                            // is still sent.
                                            Toast.makeText(mcontext,"You must fill out the data",Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }).show();
                    }
                });
            }else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("PUBLIC")){
                holder.rel_header_public.setVisibility(View.VISIBLE);
                holder.rel_header_friend.setVisibility(View.GONE);
                holder.rel_header_grup.setVisibility(View.GONE);

                // The PUBLIC header's button opens the search screen for public accounts.
                holder.btn_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent win = new Intent(mcontext, SearchPublicAccountActivity.class);
                        mcontext.startActivity(win);
                    }
                });
            }
        }else{
            holder.lin_kontak.setVisibility(View.VISIBLE);
            holder.rel_header_public.setVisibility(View.GONE);
            holder.rel_header_friend.setVisibility(View.GONE);
            holder.rel_header_grup.setVisibility(View.GONE);
        }
        // The tag reads ADMIN for group items and STAFF for any other type; items without the flag
        // hide it.
        if (itemDetailsrrayList.get(posisi).getIsAdminOrStaff()){
            holder.text_admin_staff.setVisibility(View.VISIBLE);
            if (itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP")) {
                holder.text_admin_staff.setText("ADMIN");
            }else{
                holder.text_admin_staff.setText("STAFF");
            }
        }else{
            holder.text_admin_staff.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so getView looks them up once per inflated row instead of on
     * every bind.
     */
    static class ViewHolder {
        TextView textView_nama, textView_statusprofil,text_header_public,text_header_friend,
                text_header_grup,text_admin_staff;
        CircularImageView circularImageView_foto;
        RelativeLayout rel_header_public,rel_header_grup,rel_header_friend;
        FrameLayout frame_no;
        LinearLayout lin_kontak;
        FancyButton btn_add,btn_new,btn_more;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    /**
     * Keeps items whose name contains the query, ignoring case; a null or empty query restores the
     * full list.
     */
    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Example: the query an becomes AN and matches a name such as Plant, which uppercases
            // to PLANT. Header items are matched by their own names like any other item, so a
            // header stays only if its name contains the query.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Model_Teman> filterList = new ArrayList<Model_Teman>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ( (mStringFilterList.get(i).getNamaTeman().toUpperCase() )
                                .contains(constraint.toString().toUpperCase()))  {

                            // Each match is copied field by field into a new Model_Teman, so the
                            // filtered list holds separate objects; a field added to Model_Teman
                            // must also be copied here, or it keeps its default in filtered rows.
                            Model_Teman item = new Model_Teman();
                            item.UserID = mStringFilterList.get(i).getUserID();
                            item.NamaTeman = mStringFilterList.get(i).getNamaTeman();
                            item.StatusProfil = mStringFilterList.get(i).getStatusProfil();
                            item.Foto = mStringFilterList.get(i).getFoto();
                            item.Email = mStringFilterList.get(i).getEmail();
                            item.Gender = mStringFilterList.get(i).getGender();
                            item.IsOnline = mStringFilterList.get(i).getIsOnline();
                            item.Latitude = mStringFilterList.get(i).getLatitude();
                            item.Longitude = mStringFilterList.get(i).getLongitude();
                            item.Alamat = mStringFilterList.get(i).getAlamat();
                            item.TipeAkun = mStringFilterList.get(i).getTipeAkun();
                            item.KodeCompany = mStringFilterList.get(i).getKodeCompany();
                            item.KodeGrup = mStringFilterList.get(i).getKodeGrup();
                            item.IsHeader = mStringFilterList.get(i).getIsHeader();
                            item.IsAdminOrStaff = mStringFilterList.get(i).getIsAdminOrStaff();
                            item.FlagSorting = mStringFilterList.get(i).getFlagSorting();
                            filterList.add(item);
                        }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // With no query, the full list itself is returned rather than a copy, so the
                // displayed and full lists become the same reference again.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread after performFiltering; the list is swapped first and then
            // notifyDataSetChanged makes the list view redraw with the new count and rows.
            itemDetailsrrayList = (ArrayList<Model_Teman>) results.values;
            notifyDataSetChanged();
        }

    }
}
