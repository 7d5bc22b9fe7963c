/*
 * Binds a mixed list of Model_Teman entries into a RecyclerView and filters it by name.
 * onBindViewHolder draws each entry as one of three kinds: a blank spacer when its account type is
 * empty, a section header for FRIEND, GRUP or PUBLIC when IsHeader is set, or a contact row with
 * name, status, photo and an admin/staff badge. Row taps go to the MyAdapterListener given to the
 * constructor. Header buttons open other activities or a new-group dialog whose result is posted
 * to the chat activity's handler. ValueFilter always searches the list given at construction and
 * swaps the displayed list, so clearing the query brings every entry back.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.AddFriendActivity;
import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.SearchPublicAccountActivity;
import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_InsertNewGrup;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Teman;

public class Adapter_Teman_Recycle extends RecyclerView.Adapter<Adapter_Teman_Recycle.MyViewHolder> implements Filterable{
    /**
     * Created lazily by getFilter and then reused, so one filter instance serves every query.
     */
    ValueFilter valueFilter;
    public MyAdapterListener onClickListener;
    /**
     * The list actually drawn and counted. It starts as the constructor's list and is replaced by
     * each filter result, so positions given to getItem and to the listener index into whatever
     * was last published.
     */
    private ArrayList<Model_Teman> itemDetailsrrayList;
    /**
     * The source list searched by ValueFilter. It is never reassigned after construction, so each
     * new query is matched against all entries rather than against the previous result.
     */
    ArrayList<Model_Teman> mStringFilterList;
    private Context mcontext;
    private LayoutInflater l_Inflater;
    /**
     * Loaded once in the constructor and applied in each holder's constructor, so fonts are set
     * once per inflated row rather than on every bind.
     */
    Typeface font_roboto_light,font_roboto,font_roboto_thin;

    /**
     * Both list fields start as the same reference, so until a filter publishes, the displayed
     * list and the search source are one object. Typeface.createFromAsset throws when a font file
     * is absent, so construction fails in that case.
     */
    public Adapter_Teman_Recycle(Context context, ArrayList<Model_Teman> results,MyAdapterListener mlistener) {
        this.onClickListener = mlistener;
        itemDetailsrrayList = results;
        this.mStringFilterList = results;
        mcontext = context;
        l_Inflater = LayoutInflater.from(context);
        StrictMode.ThreadPolicy policy = new   StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        font_roboto_light = Typeface.createFromAsset(mcontext.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        font_roboto = Typeface.createFromAsset(mcontext.getAssets(), "fonts/Roboto-Regular.ttf");
        font_roboto_thin = Typeface.createFromAsset(mcontext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the one layout. The entry's kind is chosen in onBindViewHolder by
        // toggling visibility, so getItemViewType is not overridden.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contact, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Visibility of the sections is set again on each bind, because a recycled holder keeps
     * whatever it showed last. Example: a holder last used for the GRUP header and now bound to a
     * FRIEND contact gets lin_kontak shown and all three headers hidden by the non-header branch.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int posisi) {
        //-------Jika bukan ruang kosong-------------
        if(!itemDetailsrrayList.get(posisi).getTipeAkun().equals(""))
        {
            //atur frame_no dan lin_kontak
            holder.frame_no.setVisibility(View.GONE);
            // The header branch below hides this again, so the final state depends on IsHeader.
            holder.lin_kontak.setVisibility(View.VISIBLE);

            //atur nama dan status profil
            holder.textView_nama.setText(itemDetailsrrayList.get(posisi).getNamaTeman().toString());
            // An empty status hides its view. The text is still set in both cases, so a recycled
            // holder never keeps the previous contact's status.
            if(!itemDetailsrrayList.get(posisi).getStatusProfil().toString().equals(""))
            {
                holder.textView_statusprofil.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.textView_statusprofil.setVisibility(View.GONE);
            }
            holder.textView_statusprofil.setText(itemDetailsrrayList.get(posisi).getStatusProfil().toString());

            //atur foto
            // A recycled holder may still have another contact's photo load pending.
            Picasso.with(mcontext).cancelRequest(holder.circularImageView_foto);
            // Without a photo URL, the type's default drawable is set directly. With one, Picasso
            // uses that same drawable as placeholder and error image, so a failed download looks
            // the same as no photo.
            if(itemDetailsrrayList.get(posisi).getFoto().equals(""))
            {
                if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("FRIEND"))
                {
                    holder.circularImageView_foto.setImageResource(R.drawable.user); //berikan foto default
                }
                else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP"))
                {
                    holder.circularImageView_foto.setImageResource(R.drawable.grup); //berikan foto default
                }
                else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("PUBLIC"))
                {
                    holder.circularImageView_foto.setImageResource(R.drawable.company); //berikan foto default
                }
            }
            else
            {
                // Worked value: sqrt(50*50) is 50.0 and ceil keeps it 50, so resize targets 50 by
                // 50 pixels, the same bounds given to BitmapTransform.
                int size = (int) Math.ceil(Math.sqrt(50 * 50));
                if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("FRIEND"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.user)
                            .placeholder(R.drawable.user)
                            .transform(new BitmapTransform(50, 50))
                            .centerInside().resize(size, size)
                            .into(holder.circularImageView_foto);
                }
                else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.grup)
                            .placeholder(R.drawable.grup)
                            .transform(new BitmapTransform(50, 50))
                            .centerInside().resize(size, size)
                            .into(holder.circularImageView_foto);
                }
                else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("PUBLIC"))
                {
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.company)
                            .placeholder(R.drawable.company)
                            .transform(new BitmapTransform(50, 50))
                            .centerInside().resize(size, size)
                            .into(holder.circularImageView_foto);
                }
           }

            //---------Jika divider/header---------
            if(itemDetailsrrayList.get(posisi).getIsHeader()) {
                //atur lin_kontak
                holder.lin_kontak.setVisibility(View.GONE);

                // The three header layouts are mutually exclusive: each branch shows one and hides
                // the other two. The button listener is attached on every bind, replacing any
                // listener left from an earlier position.
                if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("FRIEND"))
                {
                    holder.rel_header_friend.setVisibility(View.VISIBLE);
                    holder.rel_header_grup.setVisibility(View.GONE);
                    holder.rel_header_public.setVisibility(View.GONE);

                    //aksi klik tombol add
                    holder.btn_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent win = new Intent(mcontext,AddFriendActivity.class);
                            mcontext.startActivity(win);
                        }
                    });
                }
                else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP"))
                {
                    holder.rel_header_grup.setVisibility(View.VISIBLE);
                    holder.rel_header_friend.setVisibility(View.GONE);
                    holder.rel_header_public.setVisibility(View.GONE);

                    //aksi klik tombol new grup
                    holder.btn_new.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Inflated with no parent because it becomes the dialog's custom view,
                            // not part of the list.
                            LayoutInflater li = LayoutInflater.from(mcontext);
                            View promptsView = li.inflate(R.layout.dialog_new_grup, null);
                            AlertDialog.Builder builder_dialog = new AlertDialog.Builder(mcontext);
                            builder_dialog.setView(promptsView);


                            final AutoCompleteTextView edit_namagrup = (AutoCompleteTextView) promptsView.findViewById(R.id.autocom_grupname);
                            final AutoCompleteTextView edit_deskripsi = (AutoCompleteTextView) promptsView.findViewById(R.id.autocom_deskripsi);


                            // Passed to customView so that MaterialDialog places the form inside a
                            // scroll view.
                            boolean wrapInScrollView = true;
                            // Only the positive button has a callback, so CANCEL just closes the
                            // dialog without sending anything.
                            new MaterialDialog.Builder(mcontext)
                                    .title(null)
                                    .customView(promptsView, wrapInScrollView)
                                    .theme(Theme.LIGHT)
                                    .positiveText("CREATE")
                                    .neutralText("CANCEL")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            //ambil inputan user
                                            String nama = edit_namagrup.getText().toString().trim();
                                            String deskripsi = edit_deskripsi.getText().toString().trim();


                                            // A name is required after trimming, so input of only
                                            // spaces counts as empty and shows the toast. The
                                            // description may be empty.
                                            if (!nama.equals(""))
                                            {
                                                //cek validasi chatactivity
                                                if(Setting_variabel.chatactivity!=null){
                                                    //Buat argumen
                                                    Argumen_InsertNewGrup m = new Argumen_InsertNewGrup();
                                                    // Reached only when Setting_variabel.chatactivity is
                                                    // set; otherwise the CREATE click ends without
                                                    // effect. The current user's id becomes the group
                                                    // owner.
                                                    m.OwnerID = Setting_variabel.UserID;
                                                    m.NamaGrup = nama;
                                                    m.Deskripsi = deskripsi;

                                                    //membuat message
                                                    Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                                                    //membuat bundle
                                                    Bundle b = new Bundle();
                                                    //memasukan argumen ke bundle
                                                    b.putParcelable("Argumen_InsertNewGrup", m);
                                                    // The argument travels as a Parcelable under the key
                                                    // "Argumen_InsertNewGrup", so the receiving handler
                                                    // must read that exact key. The message was obtained
                                                    // from the same handler it is sent to.
                                                    msgObj.setData(b);

                                                    //kirim message ke activity lain
                                                    Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);
                                                }
                                            }
                                            else {
                                                Toast.makeText(mcontext,"You must fill out the data",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .show();
                        }
                    });
                }
                else if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("PUBLIC"))
                {
                    holder.rel_header_public.setVisibility(View.VISIBLE);
                    holder.rel_header_friend.setVisibility(View.GONE);
                    holder.rel_header_grup.setVisibility(View.GONE);

                    //aksi klik tombol more
                    holder.btn_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent win = new Intent(mcontext,SearchPublicAccountActivity.class);
                            mcontext.startActivity(win);
                        }
                    });
                }
            }
            else
            {
                holder.lin_kontak.setVisibility(View.VISIBLE);
                holder.rel_header_public.setVisibility(View.GONE);
                holder.rel_header_friend.setVisibility(View.GONE);
                holder.rel_header_grup.setVisibility(View.GONE);
            }


            //------Jika Admin atau Staff------
            if(itemDetailsrrayList.get(posisi).getIsAdminOrStaff())
            {
                // The badge text depends on the account type: GRUP rows read ADMIN, and every
                // other type reads STAFF.
                holder.text_admin_staff.setVisibility(View.VISIBLE);
                if(itemDetailsrrayList.get(posisi).getTipeAkun().equals("GRUP"))
                {
                    holder.text_admin_staff.setText(("ADMIN"));
                }
                else
                {
                    holder.text_admin_staff.setText(("STAFF"));
                }
            }
            else
            {
                holder.text_admin_staff.setVisibility(View.GONE);
            }
        }
        //---------Jika ruang kosong----------
        else
        {
            // Entries with an empty account type render as a spacer: frame_no is shown and the
            // contact and header sections are hidden.
            holder.frame_no.setVisibility(View.VISIBLE);
            holder.lin_kontak.setVisibility(View.GONE);
            holder.rel_header_public.setVisibility(View.GONE);
            holder.rel_header_friend.setVisibility(View.GONE);
            holder.rel_header_grup.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // Counts the displayed list, so after filtering only matching entries are bound.
        return itemDetailsrrayList.size();
    }

    @Override
    public long getItemId(int posisi) {
        // The position doubles as the id, so an entry's id changes when filtering moves it.
        return posisi;
    }

    public Model_Teman getItem(int posisi) {
        // Indexes the displayed list. A position from the listener callbacks should be resolved
        // here, not against the list originally passed in.
        return itemDetailsrrayList.get(posisi);
    }


    /**
     * Inner (non-static) so it can read the adapter's typefaces and listener. View lookups, click
     * listeners and fonts are set once per inflated row; per-entry content is applied in
     * onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {

        RelativeLayout rel_btn,rel_header_public,rel_header_friend,rel_header_grup;
        TextView textView_nama,textView_statusprofil,text_admin_staff,text_header_public,text_header_friend,text_header_grup;
        CircularImageView circularImageView_foto;
        FancyButton btn_new,btn_add,btn_more;

        LinearLayout lin_kontak;
        FrameLayout frame_no;


        public MyViewHolder(View convertView) {
            super(convertView);
            textView_nama = (TextView) convertView.findViewById(R.id.textView_nama);
            textView_statusprofil = (TextView) convertView.findViewById(R.id.textView_status);
            circularImageView_foto = (CircularImageView) convertView.findViewById(R.id.view_foto);

            lin_kontak = (LinearLayout) convertView.findViewById(R.id.lin_kontak);

            rel_header_public = (RelativeLayout) convertView.findViewById(R.id.rel_public);
            rel_header_friend = (RelativeLayout) convertView.findViewById(R.id.rel_friend);
            rel_header_grup = (RelativeLayout) convertView.findViewById(R.id.rel_grup);

            btn_add = (FancyButton) convertView.findViewById(R.id.btn_add);
            btn_more = (FancyButton) convertView.findViewById(R.id.btn_more);
            btn_new = (FancyButton) convertView.findViewById(R.id.btn_new);


            text_admin_staff = (TextView) convertView.findViewById(R.id.textView31);

            text_header_public =  (TextView) convertView.findViewById(R.id.textView29);
            text_header_friend = (TextView) convertView.findViewById(R.id.textView29x);
            text_header_grup = (TextView) convertView.findViewById(R.id.textView29xx);

            frame_no = (FrameLayout) convertView.findViewById(R.id.frame_no);

            rel_btn = (RelativeLayout) convertView.findViewById(R.id.rel_btn);

            // Clicks report getAdapterPosition at the moment of the tap, so the listener gets the
            // holder's current position even after the list has shifted.
            rel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.rel_btnViewOnClick(view, getAdapterPosition());
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            rel_btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onClickListener.rel_btnViewOnLongClick(view, getAdapterPosition());
                    return true;
                }
            });

            textView_nama.setTypeface(font_roboto);
            textView_statusprofil.setTypeface(font_roboto_thin);
            text_header_public.setTypeface(font_roboto_light);
            text_header_friend.setTypeface(font_roboto_light);
            text_header_grup.setTypeface(font_roboto_light);


        }

    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Filter runs performFiltering on a background thread and publishResults on the main thread,
     * so the displayed list is only swapped on the UI thread.
     */
    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the source list itself. Otherwise names are
            // matched as a case-insensitive substring: "an" becomes "AN", which "DIANA" contains,
            // so that entry is kept.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Model_Teman> filterList = new ArrayList<Model_Teman>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if ((mStringFilterList.get(i).getNamaTeman().toUpperCase()).contains(constraint.toString().toUpperCase())) {
                        // Matching entries are copied field by field into new Model_Teman objects.
                        // Assigning a field on a filtered entry therefore does not change the
                        // object held in mStringFilterList. Headers and spacers are kept only when
                        // their own name matches.
                        Model_Teman contacts = new Model_Teman();
                        contacts.UserID = mStringFilterList.get(i).getUserID();
                        contacts.NamaTeman = mStringFilterList.get(i).getNamaTeman();
                        contacts.StatusProfil = mStringFilterList.get(i).getStatusProfil();
                        contacts.Foto = mStringFilterList.get(i).getFoto();
                        contacts.Email = mStringFilterList.get(i).getEmail();
                        contacts.Gender = mStringFilterList.get(i).getGender();
                        contacts.IsOnline = mStringFilterList.get(i).getIsOnline();
                        contacts.Latitude = mStringFilterList.get(i).getLatitude();
                        contacts.Longitude = mStringFilterList.get(i).getLongitude();
                        contacts.Alamat = mStringFilterList.get(i).getAlamat();
                        contacts.TipeAkun = mStringFilterList.get(i).getTipeAkun();
                        contacts.KodeCompany = mStringFilterList.get(i).getKodeCompany();
                        contacts.KodeGrup = mStringFilterList.get(i).getKodeGrup();
                        contacts.IsHeader = mStringFilterList.get(i).getIsHeader();
                        contacts.IsAdminOrStaff = mStringFilterList.get(i).getIsAdminOrStaff();
                        contacts.FlagSorting = mStringFilterList.get(i).getFlagSorting();

                        filterList.add(contacts);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list wholesale and redraws every row; the cast matches the
            // ArrayList that performFiltering stores.
            itemDetailsrrayList = (ArrayList<Model_Teman>) results.values;
            notifyDataSetChanged();
        }

    }
    /**
     * Implemented by the list's owner. The positions passed in refer to the displayed list, which
     * may be filtered.
     */
    public interface MyAdapterListener {
        void rel_btnViewOnClick(View v, int position);
        void rel_btnViewOnLongClick(View v, int position);
    }
}
