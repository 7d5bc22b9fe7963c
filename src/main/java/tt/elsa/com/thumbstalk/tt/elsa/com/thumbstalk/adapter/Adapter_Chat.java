/*
 * Turns a shared list of chat models into ListView rows, and for each item shows one of four row
 * layouts: an outgoing bubble, an incoming bubble, an ACP task card or an approval card, chosen
 * from the item's type and source ID. Image messages are loaded with Picasso, from external
 * storage or from a remote URL, and a fetched preview is saved into a cache folder for later
 * binds. Clicks change the models in place, call notifyDataSetChanged and pass persistence work as
 * Parcelable messages to the chat activity's handler_global. An approval decision also starts an
 * AsyncTask that reads and updates a remote table over JDBC, then mirrors the outcome into the
 * local Approval table through the same handler.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aloj.progress.DownloadProgressView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import mbanje.kurt.fabbutton.FabButton;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.ChatActivity;
import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_DownloadIMG;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_EksekusiQuery;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateAksiACP;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateAksiApproval;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateImagePath;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BlurTransformation;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat;

/**
 * Every binding and click handler indexes into the list given to the constructor by position, so
 * the caller and this adapter read and write the same Model_Chat objects; a change made by either
 * side shows on the next notifyDataSetChanged.
 */
public class Adapter_Chat extends BaseAdapter {

    private LayoutInflater l_Inflater;
    /**
     * Held by reference as passed in, so getCount and getItem follow its current size and
     * contents; positions captured by listeners are indexes into this list at the time the row was
     * bound.
     */
    private ArrayList<Model_Chat> itemDetailsrrayList;
    private Context mcontext;
    /**
     * Its transcript mode is set to TRANSCRIPT_MODE_NORMAL before each click-driven refresh, so
     * the list scrolls to the bottom on a data change only when the last row is already in view,
     * instead of jumping while the user acts on an older message.
     */
    private ListView listview_chat;
    /**
     * Inside the anonymous click listeners "this" is the listener, so this field gives them the
     * adapter to pass to the approval AsyncTask.
     */
    private Adapter_Chat adapter;

    public Adapter_Chat(Context context, ArrayList<Model_Chat> results, ListView listviewchat) {
        itemDetailsrrayList = results;
        mcontext = context;
        listview_chat = listviewchat;
        l_Inflater = LayoutInflater.from(context);
        adapter = this;

        // Replaces the thread policy of the thread that builds the adapter with one that permits
        // everything, so the external-storage existence checks made in getView on that thread do
        // not trigger StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public int getCount() {
        return itemDetailsrrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDetailsrrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id stays with a slot in the list and not with a
        // message when items are inserted earlier in the list.
        return position;
    }

    /**
     * One inflated layout holds all four row variants, so every field is looked up for every row
     * whatever its type; binding only switches visibility, and each bind must reset whatever the
     * previous use of a recycled row left visible.
     */
    static class ViewHolder {
        RelativeLayout rel_chat_kanan,rel_chat_kiri,rel_isi_chat_kanan,rel_isi_chat_kiri,rel_chat_approval_kiri,rel_chat_acp_kiri;
        TextView textview_pesan_kanan, textview_pesan_kiri,textview_pesan_approval_kiri,textview_pesan_acp_kiri,
                textview_status_kanan,
                textview_jam_kanan,textview_jam_kiri,textview_jam_approval_kiri,textview_jam_acp_kiri,
                textview_subject_approval,textview_message_approval;

        ImageView imageview_isi_chat_kanan, imageview_isi_chat_kiri;
        FabButton btn_progress;
        DownloadProgressView btn_download;
        LinearLayout btn_view;
        CircularImageView img_foto;

        FancyButton btn_approval_accept,btn_approval_decline,btn_acp_accept,btn_acp_decline;
        TextView textview_toast_approval,textview_toast_acp;
        ImageView imageview_toast_approval,imageview_toast_acp;
        TextView textview_deskripsi_acp;

        RelativeLayout rel_foto;
        LinearLayout linear_aksi_acp,linear_aksi_approval;

        RelativeLayout relative_toast_acp,relative_toast_approval;
        ProgressBar progressbar_approval;
        LinearLayout linear_detail_approval;
        Button btn_detail_approval;
        TextView textview_namagrup;
        FrameLayout frame_separator;
        FrameLayout frame_elsa;

        CardView cardview_kanan,cardview_kiri;
    }

    @Override
    public View getView(final int posisi, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;

        // A new row is inflated without a parent and its views are looked up once; recycled rows
        // skip the lookups and take the holder back from the view tag set below.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.adapter_chat, null);

            holder = new ViewHolder();
            holder.rel_chat_kanan = (RelativeLayout) convertView
                    .findViewById(R.id.rel_chat_kanan);
            holder.rel_isi_chat_kanan = (RelativeLayout) convertView
                    .findViewById(R.id.isi_chat_kanan);
            holder.imageview_isi_chat_kanan = (ImageView) convertView
                    .findViewById(R.id.imageView_gambar_kanan);
            holder.imageview_isi_chat_kiri = (ImageView) convertView
                    .findViewById(R.id.imageView_gambar_kiri);
            holder.btn_progress = (FabButton) convertView
                    .findViewById(R.id.determinate);
            holder.btn_view = (LinearLayout) convertView
                    .findViewById(R.id.linear_btn_view);
            holder.btn_download = (DownloadProgressView) convertView
                    .findViewById(R.id.btn_download);
            holder.rel_foto = (RelativeLayout) convertView
                    .findViewById(R.id.rel_foto);
            holder.img_foto = (CircularImageView) convertView
                    .findViewById(R.id.view_foto);

            holder.rel_chat_kiri = (RelativeLayout) convertView
                    .findViewById(R.id.rel_chat_kiri);
            holder.rel_isi_chat_kiri = (RelativeLayout) convertView
                    .findViewById(R.id.isi_chat_kiri);
            holder.rel_chat_approval_kiri = (RelativeLayout) convertView
                    .findViewById(R.id.rel_chat_kiri_approval);
            holder.rel_chat_acp_kiri = (RelativeLayout) convertView
                    .findViewById(R.id.rel_chat_kiri_acp);
            holder.textview_pesan_kanan = (TextView) convertView
                    .findViewById(R.id.txtMessage_kanan);
            holder.textview_pesan_kiri = (TextView) convertView
                    .findViewById(R.id.txtMessage_kiri);
            holder.textview_pesan_approval_kiri = (TextView) convertView
                    .findViewById(R.id.txtMessageApproval_kiri);
            holder.textview_pesan_acp_kiri = (TextView) convertView
                    .findViewById(R.id.txtMessageAcp_kiri);

            holder.textview_status_kanan= (TextView) convertView
                    .findViewById(R.id.textView_status_kanan);
            holder.textview_jam_kanan = (TextView) convertView
                    .findViewById(R.id.textView_jam_kanan);
            holder.textview_jam_kiri = (TextView) convertView
                    .findViewById(R.id.textView_jam_kiri);
            holder.textview_jam_approval_kiri = (TextView) convertView
                    .findViewById(R.id.textView_jam_approval_kiri);
            holder.textview_jam_acp_kiri = (TextView) convertView
                    .findViewById(R.id.textView_jam_acp_kiri);
            holder.btn_acp_accept= (FancyButton)   convertView
                    .findViewById(R.id.btn_acp_accept);
            holder.btn_acp_decline= (FancyButton)   convertView
                    .findViewById(R.id.btn_acp_decline);
            holder.btn_approval_accept= (FancyButton)   convertView
                    .findViewById(R.id.btn_approval_accept);
            holder.btn_approval_decline= (FancyButton)   convertView
                    .findViewById(R.id.btn_approval_decline);
            holder.textview_subject_approval = (TextView) convertView
                    .findViewById(R.id.textView_subject_approval);
            holder.textview_message_approval = (TextView) convertView
                    .findViewById(R.id.textView_message_approval);
            holder.textview_deskripsi_acp = (TextView) convertView
                    .findViewById(R.id.textView_acp_deskripsi);
            holder.linear_aksi_acp = (LinearLayout) convertView
                    .findViewById(R.id.linear_aksi_acp);
            holder.relative_toast_acp= (RelativeLayout) convertView
                    .findViewById(R.id.relative_toast_aksi_acp);
            holder.textview_toast_acp = (TextView) convertView
                    .findViewById(R.id.textView_toast_aksi_acp);
            holder.imageview_toast_acp= (ImageView)   convertView
                    .findViewById(R.id.imageView_toast_aksi_acp);
            holder.linear_aksi_approval = (LinearLayout) convertView
                    .findViewById(R.id.linear_aksi_approval);
            holder.relative_toast_approval= (RelativeLayout) convertView
                    .findViewById(R.id.relative_toast_aksi_approval);
            holder.textview_toast_approval = (TextView) convertView
                    .findViewById(R.id.textView_toast_aksi_approval);
            holder.imageview_toast_approval= (ImageView)   convertView
                    .findViewById(R.id.imageView_toast_aksi_approval);
            holder.progressbar_approval = (ProgressBar)  convertView
                    .findViewById(R.id.progressBar_approval);
            holder.linear_detail_approval = (LinearLayout) convertView
                    .findViewById(R.id.linear_detail_approval);
            holder.btn_detail_approval = (Button) convertView
                    .findViewById(R.id.button_detail_approval);
            holder.textview_namagrup = (TextView) convertView
                    .findViewById(R.id.textView_namagrup);
            holder.frame_separator= (FrameLayout) convertView
                    .findViewById(R.id.frame_separator);
            holder.frame_elsa= (FrameLayout) convertView
                    .findViewById(R.id.frame_elsa);
            holder.cardview_kanan = (CardView) convertView
                    .findViewById(R.id.cardview_kanan);
            holder.cardview_kiri = (CardView) convertView
                    .findViewById(R.id.cardview_kiri);

            // The holder rides on the view so later getView calls for this recycled row can reach
            // its child views without findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The separator flag is read again further down: for chat rows it also picks the bubble
        // background and, for incoming rows, whether the sender name and avatar are shown.
        if(!itemDetailsrrayList.get(posisi).getIsVisibleSeparator()){
            holder.frame_separator.setVisibility(View.GONE);
        }else{
            holder.frame_separator.setVisibility(View.VISIBLE);
        }

        // An empty type marks a plain chat message, which is then split into outgoing and incoming
        // by who sent it.
        if (itemDetailsrrayList.get(posisi).getTipe().equals("")) {

            boolean isAdaUserID=false;

            // source IDs of the form "<x>_split_<userid>" belong to the user named after the marker
            try{
                // [\w\W]* matches any characters including line breaks, and matches() must cover
                // the whole ID. The first group is greedy, so with several markers group 1 takes
                // only the text after the last one: "a_split_b_split_42" gives "42". A source ID
                // with no marker leaves isAdaUserID false.
                Pattern regex_ptr = Pattern.compile("[\\w\\W]*[\\_]split[\\_]([\\w\\W]*)");
                // A null source ID throws inside this try and is swallowed by the empty catch,
                // leaving the item treated as not belonging to the user by this test.
                Matcher regex_mtr = regex_ptr.matcher(itemDetailsrrayList.get(posisi).getSourceID());
                if(regex_mtr.matches()) {
                    if (regex_mtr.group(1).equals(Setting_variabel.UserID)) {
                        isAdaUserID = true;
                    }
                }
            } catch (Exception e) { }

            boolean isTcAdaUserID = false;
            // When the company code equals the source ID, ownership is read from the chat code
            // instead. With UserID "7", a chat code such as "G1_S7_x" contains "S7_" and counts as
            // outgoing, while "G1_S17_x" does not contain it and does not count.
            if (itemDetailsrrayList.get(posisi).getKodeCompany().equals(itemDetailsrrayList.get(posisi).getSourceID())) {
                isTcAdaUserID = itemDetailsrrayList.get(posisi).getKodeChat().contains("S" + Setting_variabel.UserID+"_");
            }

            // Any one of the three tests marks the message as the user's own: an exact source ID
            // match, the split-marker match, or the chat-code match for company-sourced items.
            if (itemDetailsrrayList.get(posisi).getSourceID().equals(Setting_variabel.UserID) ||
                    isAdaUserID==true || isTcAdaUserID==true) {
                holder.rel_chat_kanan.setVisibility(View.VISIBLE);
                holder.rel_chat_kiri.setVisibility(View.GONE);
                holder.rel_chat_approval_kiri.setVisibility(View.GONE);
                holder.rel_chat_acp_kiri.setVisibility(View.GONE);

                holder.textview_pesan_kanan.setText(itemDetailsrrayList.get(posisi)
                        .getPesan().toString());

                holder.textview_jam_kanan.setText(itemDetailsrrayList.get(posisi).getCreateDateText());
                holder.textview_status_kanan.setText(itemDetailsrrayList.get(posisi).getStatusText());

                // Without a separator the rounded bubble drawable is used, and with one the other
                // nine-patch variant; which visual shape each resource has depends on the
                // drawables.
                if(!itemDetailsrrayList.get(posisi).getIsVisibleSeparator()){
                    holder.rel_isi_chat_kanan.setBackgroundResource(R.drawable.new_balon_kanan_putih_round_nine);
                }else{
                    holder.rel_isi_chat_kanan.setBackgroundResource(R.drawable.new_balon_kanan_putih_nine);
                }
                // Setting a nine-patch background replaces the view's padding with the drawable's
                // own padding, so the one-pixel padding is set again after each background change.
                holder.rel_isi_chat_kanan.setPadding(1,1,1,1);

                // A KodeIMG that is null, empty or the literal text "null" (any case) makes this a
                // text message; anything else shows the image card and hides the text.
                if(itemDetailsrrayList.get(posisi).getKodeIMG()!=null) {
                    if (itemDetailsrrayList.get(posisi).getKodeIMG().equals("") || itemDetailsrrayList.get(posisi).getKodeIMG().equalsIgnoreCase("null")) {
                        holder.textview_pesan_kanan.setVisibility(View.VISIBLE);
                        holder.imageview_isi_chat_kanan.setVisibility(View.GONE);
                        holder.cardview_kanan.setVisibility(View.GONE);
                        holder.btn_progress.setVisibility(View.GONE);
                    } else {
                        holder.textview_pesan_kanan.setVisibility(View.GONE);
                        holder.imageview_isi_chat_kanan.setVisibility(View.VISIBLE);
                        holder.cardview_kanan.setVisibility(View.VISIBLE);

                        if (itemDetailsrrayList.get(posisi).getPath() != null) {
                            if(!itemDetailsrrayList.get(posisi).getPath().equals("") && !itemDetailsrrayList.get(posisi).getPath().equals("null")) {
                                // The square root of 400 squared is 400, so ukuran is 400 and the
                                // image is resized to 400 by 400 pixels, kept inside that box by
                                // centerInside.
                                int ukuran = (int) Math.ceil(Math.sqrt(400 * 400));

                                // The stored path is relative to the external storage root, the
                                // same form that is written as Path when a preview is saved
                                // further down.
                                File file = new File(Environment.getExternalStorageDirectory(), itemDetailsrrayList.get(posisi).getPath());
                                Picasso.with(mcontext).load(file)
                                        .error(R.drawable.bg_gambar)
                                        .placeholder(R.drawable.bg_gambar)
                                        .transform(new BitmapTransform(400, 400))
                                        .centerInside()
                                        .resize(ukuran, ukuran)
                                        .into(holder.imageview_isi_chat_kanan);


                                // The circular progress button shows only while progress is under
                                // 100 and the status is none of C, S, D or R, compared without
                                // case. With progress 40 and status "P" it shows; with progress 40
                                // and status "s", or with progress 100, it is hidden.
                                if (itemDetailsrrayList.get(posisi).getProgress() < 100 && !itemDetailsrrayList.get(posisi).getStatus().equalsIgnoreCase("C") &&
                                        !itemDetailsrrayList.get(posisi).getStatus().equalsIgnoreCase("S") &&
                                        !itemDetailsrrayList.get(posisi).getStatus().equalsIgnoreCase("D") &&
                                        !itemDetailsrrayList.get(posisi).getStatus().equalsIgnoreCase("R")) {
                                    holder.btn_progress.setVisibility(View.VISIBLE);
                                    holder.btn_progress.setProgress(itemDetailsrrayList.get(posisi).getProgress());

                                    // The listener is set again on every bind, so on a recycled
                                    // row it points at the item now bound at posisi and not at the
                                    // row's earlier item.
                                    holder.btn_progress.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (Setting_variabel.mService != null) {
                                                // Only the upload queue entry for this KodeIMG is
                                                // cancelled, and only when the service exists; the
                                                // local status becomes "C" in either case, so the
                                                // status test above hides the button on the next
                                                // bind.
                                                Setting_variabel.mService.BatalkanAntrianFILE(itemDetailsrrayList.get(posisi).getKodeIMG());
                                            }
                                            itemDetailsrrayList.get(posisi).Status = "C";
                                            // Normal transcript mode is set before the refresh so
                                            // redrawing the cancelled row does not scroll the list
                                            // to the bottom unless the last row is already
                                            // showing.
                                            listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                            notifyDataSetChanged();
                                        }
                                    });

                                } else {
                                    holder.btn_progress.setVisibility(View.GONE);
                                }
                            }else{
                                holder.btn_progress.setVisibility(View.GONE);
                            }
                        }else{
                            holder.btn_progress.setVisibility(View.GONE);
                        }
                    }
                }else{
                    holder.textview_pesan_kanan.setVisibility(View.VISIBLE);
                    holder.imageview_isi_chat_kanan.setVisibility(View.GONE);
                    holder.cardview_kanan.setVisibility(View.GONE);
                    holder.btn_progress.setVisibility(View.GONE);
                }


            } else {
                // For incoming rows the separator flag decides both the sender name label here
                // and, below, the avatar and bubble shape.
                if(!itemDetailsrrayList.get(posisi).getIsVisibleSeparator()){
                    holder.textview_namagrup.setVisibility(View.GONE);
                }else{
                    holder.textview_namagrup.setVisibility(View.VISIBLE);
                }

                // An empty name is shown as "Someone" so the label is never blank.
                String nama= itemDetailsrrayList.get(posisi).getNama().toString();
                if(nama == null || nama.equals("")){
                    nama="Someone";
                }
                holder.textview_namagrup.setText(nama);

                if(!itemDetailsrrayList.get(posisi).getIsVisibleSeparator()){
                    holder.rel_isi_chat_kiri.setBackgroundResource(R.drawable.new_balon_kiri_putih_round_nine);
                    holder.rel_foto.setVisibility(View.GONE);
                }else{
                    holder.rel_isi_chat_kiri.setBackgroundResource(R.drawable.new_balon_kiri_putih_nine);

                    holder.rel_foto.setVisibility(View.VISIBLE);


                    // The square root of 30 squared is 30, so the avatar is resized to 30 by 30
                    // pixels to match the BitmapTransform bounds.
                    int ukuran = (int) Math.ceil(Math.sqrt(30*30));
                    Picasso.with(mcontext).load(itemDetailsrrayList.get(posisi).getFoto())
                            .error(R.drawable.user)
                            .placeholder(R.drawable.user)
                            .transform(new BitmapTransform(30, 30))
                            .centerInside()
                            .resize(ukuran, ukuran)
                            .into(holder.img_foto);
                }
                // Padding is set again after the background change for the same reason as the
                // outgoing bubble: the nine-patch background would otherwise supply its own
                // padding.
                holder.rel_isi_chat_kiri.setPadding(1,1,1,1);

                holder.rel_chat_kiri.setVisibility(View.VISIBLE);
                holder.rel_chat_kanan.setVisibility(View.GONE);
                holder.rel_chat_approval_kiri.setVisibility(View.GONE);
                holder.rel_chat_acp_kiri.setVisibility(View.GONE);

                holder.textview_pesan_kiri.setText(itemDetailsrrayList.get(posisi)
                        .getPesan().toString());
                holder.textview_jam_kiri.setText(itemDetailsrrayList.get(posisi).getCreateDateText());

                // Same rule as for outgoing rows: a null, empty or "null" KodeIMG shows text only
                // and hides every image control, including the view and download buttons.
                if(itemDetailsrrayList.get(posisi).getKodeIMG()!=null) {
                    if (itemDetailsrrayList.get(posisi).getKodeIMG().equals("") || itemDetailsrrayList.get(posisi).getKodeIMG().equalsIgnoreCase("null")) {
                        holder.imageview_isi_chat_kiri.setVisibility(View.GONE);
                        holder.cardview_kiri.setVisibility(View.GONE);
                        holder.textview_pesan_kiri.setVisibility(View.VISIBLE);
                        holder.btn_view.setVisibility(View.GONE);
                        holder.btn_download.setVisibility(View.GONE);
                    } else {
                        holder.imageview_isi_chat_kiri.setVisibility(View.VISIBLE);
                        holder.cardview_kiri.setVisibility(View.VISIBLE);
                        holder.textview_pesan_kiri.setVisibility(View.GONE);

                        // A finished download whose cached file is gone is offered for download again.
                        if (!cek_ada_file_img_atau_tidak_sdcard(itemDetailsrrayList.get(posisi).getKodeIMG())) {
                            itemDetailsrrayList.get(posisi).IsFinishedDownload = false;
                        }
                        // A finished download shows the full cached image with no controls; an
                        // unfinished one shows the download button or its progress, plus a blurred
                        // preview once a preview file exists.
                        if (itemDetailsrrayList.get(posisi).getIsFinishedDownload()) {
                            holder.btn_view.setVisibility(View.GONE);
                            holder.btn_download.setVisibility(View.GONE);

                            // The square root of 500 squared is 500, so the finished image is
                            // cropped to 500 by 500 pixels by centerCrop.
                            int ukuran = (int) Math.ceil(Math.sqrt(500 * 500));

                            if (cek_ada_file_img_atau_tidak_sdcard(itemDetailsrrayList.get(posisi).getKodeIMG())) {

                                if (itemDetailsrrayList.get(posisi).getPath() != null) {
                                    if (!itemDetailsrrayList.get(posisi).getPath().equals("") && !itemDetailsrrayList.get(posisi).getPath().equals("null")) {
                                        // The cache name is KodeIMG plus ".jogo" in the TMP Image
                                        // folder: KodeIMG "ab12" gives "ab12.jogo". The same name
                                        // is built by cek_ada_file_img_atau_tidak_sdcard, by the
                                        // download request and by the preview Target, so all four
                                        // must stay in step. Path is only checked for being set;
                                        // the image itself is read from this cache name.
                                        String filename = itemDetailsrrayList.get(posisi).getKodeIMG() + ".jogo";
                                        File file = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/"+filename);

                                        Picasso.with(mcontext).load(file)
                                                .error(R.drawable.bg_gambar)
                                                .placeholder(R.drawable.bg_gambar)
                                                .transform(new BitmapTransform(500, 500))
                                                .centerCrop()
                                                .resize(ukuran, ukuran)
                                                .into(holder.imageview_isi_chat_kiri);


                                    }
                                }
                            } else {
                                listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                notifyDataSetChanged();
                            }


                        } else { //belum ada atau tidak bisa memuat gambar
                            // The view button stays hidden in every state of this branch; only the
                            // download control and the preview image vary.
                            holder.btn_view.setVisibility(View.GONE);
                            // IsClickedAksi separates the first state, a download button waiting
                            // for a click, from the state after the click, where the same control
                            // shows progress.
                            if (!itemDetailsrrayList.get(posisi).getIsClickedAksi()) {
                                holder.btn_download.setVisibility(View.VISIBLE);

                                holder.btn_download.setProgressListener(new Function1<Boolean, Unit>() {
                                    @Override
                                    public Unit invoke(Boolean aBoolean) {

                                        // The library calls back with true for a click and false
                                        // otherwise; only the click starts a download, and the
                                        // false case only logs when debugging is on.
                                        if (aBoolean) {
                                            //click
                                            if (Setting_variabel.enable_debug) {
                                                System.out.println("KLIK");
                                            }

                                            // Marking the item as clicked before refreshing means
                                            // the next bind takes the progress branch and does not
                                            // arm a second click handler for the same image.
                                            itemDetailsrrayList.get(posisi).IsClickedAksi = true;
                                            listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

                                            String filename = itemDetailsrrayList.get(posisi).getKodeIMG() + ".jogo";
                                            File file = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + filename);

                                            // The request carries the image code, the cache file
                                            // to save into, and the sender, company and group of
                                            // the message; the adapter itself downloads nothing
                                            // and leaves that to whatever handles this message on
                                            // the chat activity's handler.
                                            Argumen_DownloadIMG m=new Argumen_DownloadIMG();
                                            m.KodeIMG=itemDetailsrrayList.get(posisi).getKodeIMG();
                                            m.TargetSimpan=file;
                                            m.UserIDTujuan=itemDetailsrrayList.get(posisi).getSourceID();
                                            m.KodeCompany=itemDetailsrrayList.get(posisi).getKodeCompany();
                                            m.KodeGrup=itemDetailsrrayList.get(posisi).getKodeGrup();

                                            Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                                            Bundle b = new Bundle();
                                            b.putParcelable("Argumen_DownloadIMG", m);
                                            msgObj.setData(b);
                                            // Setting_variabel.chatactivity and its handler_global
                                            // must already be set when the click arrives; each
                                            // request is a new Message with its own Bundle keyed
                                            // by the argument class name.
                                            Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);

                                            notifyDataSetChanged();

                                        } else {
                                            if (Setting_variabel.enable_debug) {
                                                System.out.println("KLIK Cancel");
                                            }
                                        }
                                        return null;
                                    }
                                });
                            } else {
                                // After a click the control mirrors the model's progress until it
                                // reaches 100 or the status becomes "C"; then it hides and the
                                // finished branch takes over on a later bind once
                                // IsFinishedDownload is set.
                                if (itemDetailsrrayList.get(posisi).getProgress()<100 && !itemDetailsrrayList.get(posisi).getStatus().equalsIgnoreCase("C")) {
                                    holder.btn_download.setVisibility(View.VISIBLE);
                                    holder.btn_download.setProgress(itemDetailsrrayList.get(posisi).getProgress());
                                } else {
                                    holder.btn_download.setVisibility(View.GONE);
                                }
                            }


                            // A cache file in this unfinished state holds the low-resolution
                            // preview saved by the Target below, so it is shown blurred with
                            // radius 40 at 400 by 400 until the full download finishes.
                            if (cek_ada_file_img_atau_tidak_sdcard(itemDetailsrrayList.get(posisi).getKodeIMG())) {

                                if (itemDetailsrrayList.get(posisi).getPath() != null) {
                                    if (!itemDetailsrrayList.get(posisi).getPath().equals("") && !itemDetailsrrayList.get(posisi).getPath().equals("null")) {
                                        String filename = itemDetailsrrayList.get(posisi).getKodeIMG() + ".jogo";
                                        File file = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + filename);

                                        Picasso.with(mcontext).load(file)
                                                .error(R.drawable.bg_gambar)
                                                .placeholder(R.drawable.bg_gambar)
                                                .transform(new BlurTransformation(mcontext, 40))
                                                .centerCrop()
                                                .resize(400, 400)
                                                .into(holder.imageview_isi_chat_kiri);


                                    }
                                }
                            } else {

                                // Saves the downloaded preview as PNG under the cache name, then
                                // queues the path update and refreshes. On the next bind the
                                // cached-file branch is taken. When writing the file fails, no
                                // path update is sent and the list is not refreshed.
                                final Target target = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // The Target reads the item through posisi when the bitmap
                                        // arrives, so it writes the file under the code of
                                        // whatever item sits at that position at callback time.
                                        String filename = itemDetailsrrayList.get(posisi).getKodeIMG() + ".jogo";

                                        File file = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + filename);

                                        // try-with-resources closes the stream on both success and
                                        // failure; PNG is lossless, so the quality value 100 has
                                        // no effect, and the bytes are PNG even though the file
                                        // ends in ".jogo".
                                        try (FileOutputStream ostream = new FileOutputStream(file)) {
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                            ostream.flush();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }


                                        // Path is stored in the same storage-relative form that
                                        // the outgoing branch joins with
                                        // getExternalStorageDirectory, so the stored value and the
                                        // cache name point at one file.
                                        Argumen_UpdateImagePath m=new Argumen_UpdateImagePath();
                                        m.KodeIMG=itemDetailsrrayList.get(posisi).getKodeIMG();
                                        m.Path="/ThumbsTalk/TMP Image/" + filename;

                                        Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                                        Bundle b = new Bundle();
                                        b.putParcelable("Argumen_UpdateImagePath", m);
                                        msgObj.setData(b);
                                        Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);


                                        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                        notifyDataSetChanged();
                                    }

                                    // With a Target instead of the ImageView, the error and
                                    // placeholder drawables are handed to these callbacks; with
                                    // empty bodies they never reach the row, which keeps whatever
                                    // image it showed before.
                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {


                                    }
                                };

                                // The image code goes into the query string of the url_online
                                // address; the fetched bitmap goes only to the Target, which saves
                                // it, and is not put straight into the row.
                                Picasso.with(mcontext).load(
                                        "http://"+Setting_variabel.url_online+"?data=" + itemDetailsrrayList.get(posisi).getKodeIMG() + ".jpg/100&mode=0")
                                        .error(R.drawable.bg_gambar)
                                        .placeholder(R.drawable.bg_gambar)
                                        .transform(new BitmapTransform(100, 100))
                                        .centerInside()
                                        .resize(400, 400)
                                        .into(target);
                                // Picasso keeps only a weak reference to a Target, so storing it
                                // in the ImageView's tag keeps it reachable until that view is
                                // tagged again or discarded.
                                holder.imageview_isi_chat_kiri.setTag(target);
                            }
                        }
                    }
                }else{
                    // A null KodeIMG is handled like an empty one: text shown, every image control
                    // hidden.
                    holder.imageview_isi_chat_kiri.setVisibility(View.GONE);
                    holder.cardview_kiri.setVisibility(View.GONE);
                    holder.textview_pesan_kiri.setVisibility(View.VISIBLE);
                    holder.btn_view.setVisibility(View.GONE);
                    holder.btn_download.setVisibility(View.GONE);
                }

            }
        } else if (itemDetailsrrayList.get(posisi).getTipe().equals("ACP")) {
            // The ACP card is the only one of the four containers left visible, so a recycled row
            // from any other type shows only this card.
            holder.rel_chat_acp_kiri.setVisibility(View.VISIBLE);
            holder.rel_chat_kanan.setVisibility(View.GONE);
            holder.rel_chat_approval_kiri.setVisibility(View.GONE);
            holder.rel_chat_kiri.setVisibility(View.GONE);

            holder.textview_pesan_acp_kiri.setText(itemDetailsrrayList.get(posisi)
                    .getPesan().toString());
            holder.textview_jam_acp_kiri.setText(itemDetailsrrayList.get(posisi).getCreateDateText());
            // Concatenating with "" turns a null description into the text "null" instead of
            // throwing.
            holder.textview_deskripsi_acp.setText(""+itemDetailsrrayList.get(posisi).getAcpDeskripsi());

            // AcpAksi 0 shows the accept and decline buttons, 1 shows the accepted notice and 2
            // the rejected notice; any other value leaves both parts as the recycled row last had
            // them.
            if(itemDetailsrrayList.get(posisi).getAcpAksi()==0){
                holder.relative_toast_acp.setVisibility(View.GONE);
                holder.linear_aksi_acp.setVisibility(View.VISIBLE);
            }else if(itemDetailsrrayList.get(posisi).getAcpAksi()==1){
                holder.relative_toast_acp.setVisibility(View.VISIBLE);
                holder.linear_aksi_acp.setVisibility(View.GONE);
                holder.textview_toast_acp.setText("This task has been accepted");
                holder.imageview_toast_acp.setImageResource(R.drawable.ic_check_white_24dp);
            }else if(itemDetailsrrayList.get(posisi).getAcpAksi()==2){
                holder.relative_toast_acp.setVisibility(View.VISIBLE);
                holder.linear_aksi_acp.setVisibility(View.GONE);
                holder.textview_toast_acp.setText("This task has been rejected");
                holder.imageview_toast_acp.setImageResource(R.drawable.ic_close_white_24dp);
            }

            // Accepting updates the model, broadcasts the task package, asks the handler to store
            // the action, and switches this row to the accepted notice at once.
            holder.btn_acp_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model is changed before the refresh so any redraw of this row already
                    // takes the AcpAksi 1 branch.
                    itemDetailsrrayList.get(posisi).AcpAksi=1;
                    if (Setting_variabel.mService != null) {
                        if(Setting_variabel.mService.tcpserverACP!=null) {
                            // Two broadcasts go out: the raw package, then the same package
                            // wrapped in ACPPAK tags with the private code first. Both need the
                            // service and its tcpserverACP; without them nothing is broadcast, but
                            // the local state and the stored action still change.
                            Setting_variabel.mService.tcpserverACP.kirimBroadcast("" + itemDetailsrrayList.get(posisi).getAcpPaket());
                            Setting_variabel.mService.tcpserverACP.kirimBroadcast("<ACPPAK><kode>"+itemDetailsrrayList.get(posisi).getKodePrivat()+"</kode>" +
                                    itemDetailsrrayList.get(posisi).getAcpPaket()+"</ACPPAK>");
                        }
                    }
                    listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    notifyDataSetChanged();

                    Argumen_UpdateAksiACP m=new Argumen_UpdateAksiACP();
                    m.KodeACP=itemDetailsrrayList.get(posisi).getKodePrivat();
                    // Aksi is read back from the model just set, so it is 1 here and 2 in the
                    // decline handler.
                    m.Aksi=itemDetailsrrayList.get(posisi).getAcpAksi();

                    Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                    Bundle b = new Bundle();
                    b.putParcelable("Argumen_UpdateAksiACP", m);
                    msgObj.setData(b);
                    Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);


                    // The holder is updated directly so the notice shows at once, without waiting
                    // for the layout pass that notifyDataSetChanged schedules.
                    holder.relative_toast_acp.setVisibility(View.VISIBLE);
                    holder.linear_aksi_acp.setVisibility(View.GONE);
                    holder.textview_toast_acp.setText("This task has been accepted");
                    holder.imageview_toast_acp.setImageResource(R.drawable.ic_check_white_24dp);
                }
            });
            // Declining broadcasts nothing; it only sets AcpAksi to 2, stores that action through
            // the handler and shows the rejected notice.
            holder.btn_acp_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemDetailsrrayList.get(posisi).AcpAksi=2;
                    listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    notifyDataSetChanged();

                    Argumen_UpdateAksiACP m=new Argumen_UpdateAksiACP();
                    m.KodeACP=itemDetailsrrayList.get(posisi).getKodePrivat();
                    m.Aksi=itemDetailsrrayList.get(posisi).getAcpAksi();

                    Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                    Bundle b = new Bundle();
                    b.putParcelable("Argumen_UpdateAksiACP", m);
                    msgObj.setData(b);
                    Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);


                    holder.relative_toast_acp.setVisibility(View.VISIBLE);
                    holder.linear_aksi_acp.setVisibility(View.GONE);
                    holder.textview_toast_acp.setText("This task has been rejected");
                    holder.imageview_toast_acp.setImageResource(R.drawable.ic_close_white_24dp);
                }
            });
        } else if (itemDetailsrrayList.get(posisi).getTipe().equals("APPROVAL")) {


            // An ELSA_enable value of "1", in any case, hides this frame; any other value shows
            // it.
            if (Setting_variabel.ELSA_enable.equalsIgnoreCase("1")) {
                holder.frame_elsa.setVisibility(View.GONE);
            } else {
                holder.frame_elsa.setVisibility(View.VISIBLE);
            }

            holder.rel_chat_approval_kiri.setVisibility(View.VISIBLE);
            holder.rel_chat_kanan.setVisibility(View.GONE);
            holder.rel_chat_kiri.setVisibility(View.GONE);
            holder.rel_chat_acp_kiri.setVisibility(View.GONE);

            holder.textview_pesan_approval_kiri.setText(itemDetailsrrayList.get(posisi)
                    .getPesan().toString());
            holder.textview_jam_approval_kiri.setText(itemDetailsrrayList.get(posisi).getCreateDateText());

            String subject=itemDetailsrrayList.get(posisi).getApprovalSubject();
            String message=itemDetailsrrayList.get(posisi).getApprovalMessage();

            // Until ApprovalIsUpdate is 1 the details stay hidden behind a progress bar; the
            // AsyncTask's onPostExecute sets it to 1 after reading the remote row. A blank subject
            // is shown as "Approval" and a blank message as "Not available".
            if(itemDetailsrrayList.get(posisi).getApprovalIsUpdate()==1){
                holder.linear_detail_approval.setVisibility(View.VISIBLE);
                holder.progressbar_approval.setVisibility(View.GONE);

                if(subject.trim().equals("")){
                    subject="Approval";
                }
                if(message.trim().equals("")){
                    message="Not available";
                }

                holder.textview_subject_approval.setText(""+subject);
                holder.textview_message_approval.setText(""+message);
            }else{
                holder.linear_detail_approval.setVisibility(View.GONE);
                holder.progressbar_approval.setVisibility(View.VISIBLE);
            }

            // ApprovalAksi 0 shows the action buttons, 1 and 2 the user's own approval or
            // rejection, and 3 and 4 mean the remote row had already been approved or rejected
            // before this user acted, as the notice texts say.
            if(itemDetailsrrayList.get(posisi).getApprovalAksi()==0){
                holder.relative_toast_approval.setVisibility(View.GONE);
                holder.linear_aksi_approval.setVisibility(View.VISIBLE);
            }else if(itemDetailsrrayList.get(posisi).getApprovalAksi()==1){
                holder.relative_toast_approval.setVisibility(View.VISIBLE);
                holder.linear_aksi_approval.setVisibility(View.GONE);
                holder.textview_toast_approval.setText("This item has been approved");
                holder.imageview_toast_approval.setImageResource(R.drawable.ic_check_white_24dp);
            }else if(itemDetailsrrayList.get(posisi).getApprovalAksi()==2){
                holder.relative_toast_approval.setVisibility(View.VISIBLE);
                holder.linear_aksi_approval.setVisibility(View.GONE);
                holder.textview_toast_approval.setText("This item has been rejected");
                holder.imageview_toast_approval.setImageResource(R.drawable.ic_close_white_24dp);
            }else if(itemDetailsrrayList.get(posisi).getApprovalAksi()==3){
                holder.relative_toast_approval.setVisibility(View.VISIBLE);
                holder.linear_aksi_approval.setVisibility(View.GONE);
                holder.textview_toast_approval.setText("Sorry, this item is already approved by another user");
                holder.imageview_toast_approval.setImageResource(R.drawable.ic_check_white_24dp);
            }else if(itemDetailsrrayList.get(posisi).getApprovalAksi()==4){
                holder.relative_toast_approval.setVisibility(View.VISIBLE);
                holder.linear_aksi_approval.setVisibility(View.GONE);
                holder.textview_toast_approval.setText("Sorry, this item is already rejected by another user");
                holder.imageview_toast_approval.setImageResource(R.drawable.ic_close_white_24dp);
            }

            // Approving sets ApprovalAksi to 1, sends a response packet with code "1" through the
            // service when it exists, shows the approved notice and starts the AsyncTask that
            // checks and updates the remote row.
            holder.btn_approval_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean sukses=false;
                    itemDetailsrrayList.get(posisi).ApprovalAksi=1;

                    if (Setting_variabel.mService != null) {
                        // The item's source ID serves as both the topic and the target of the
                        // response packet.
                        String topik=itemDetailsrrayList.get(posisi).getSourceID();
                        Setting_variabel.mService.KirimPaketAPROVRES(topik,
                                Setting_variabel.UserID,
                                itemDetailsrrayList.get(posisi).getSourceID(),
                                "1",
                                itemDetailsrrayList.get(posisi).getKodePrivat(),
                                Setting_variabel.UserLogin,
                                Setting_variabel.NamaPengguna);
                        // sukses only records that the packet was handed to the service; it
                        // decides which branch onPostExecute takes, not whether the remote update
                        // worked.
                        sukses=true;
                    }
                    listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    notifyDataSetChanged();

                    holder.relative_toast_approval.setVisibility(View.VISIBLE);
                    holder.linear_aksi_approval.setVisibility(View.GONE);
                    holder.textview_toast_approval.setText("This item has been approved");
                    holder.imageview_toast_approval.setImageResource(R.drawable.ic_check_white_24dp);

                    // From Honeycomb on, execute() runs every AsyncTask one after another on a
                    // single thread, so the thread pool executor lets this task run alongside
                    // others; older releases fall back to execute().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new Async_Eksekusi_dan_Ambil_Daftar_Approval(itemDetailsrrayList.get(posisi).getKodePrivat(),
                                itemDetailsrrayList,
                                adapter,
                                posisi,
                                "APPROVE",
                                sukses).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new Async_Eksekusi_dan_Ambil_Daftar_Approval(itemDetailsrrayList.get(posisi).getKodePrivat(),
                                itemDetailsrrayList,
                                adapter,
                                posisi,
                                "APPROVE",sukses).execute("");
                    }
                }
            });

            // Declining mirrors approving with ApprovalAksi 2, packet code "2" and status
            // "REJECT".
            holder.btn_approval_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean sukses=false;
                    itemDetailsrrayList.get(posisi).ApprovalAksi=2;

                    if (Setting_variabel.mService != null) {
                        String topik=itemDetailsrrayList.get(posisi).getSourceID();
                        Setting_variabel.mService.KirimPaketAPROVRES(topik,
                                Setting_variabel.UserID,
                                itemDetailsrrayList.get(posisi).getSourceID(),
                                "2",
                                itemDetailsrrayList.get(posisi).getKodePrivat(),
                                Setting_variabel.UserLogin,
                                Setting_variabel.NamaPengguna);
                        sukses=true;
                    }
                    listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    notifyDataSetChanged();

                    holder.relative_toast_approval.setVisibility(View.VISIBLE);
                    holder.linear_aksi_approval.setVisibility(View.GONE);
                    holder.textview_toast_approval.setText("This item has been rejected");
                    holder.imageview_toast_approval.setImageResource(R.drawable.ic_close_white_24dp);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new Async_Eksekusi_dan_Ambil_Daftar_Approval(itemDetailsrrayList.get(posisi).getKodePrivat(),
                                itemDetailsrrayList,
                                adapter,
                                posisi,
                                "REJECT",sukses).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new Async_Eksekusi_dan_Ambil_Daftar_Approval(itemDetailsrrayList.get(posisi).getKodePrivat(),
                                itemDetailsrrayList,
                                adapter,
                                posisi,
                                "REJECT",sukses).execute("");
                    }
                }
            });

            // Details open only for an item with a non-null, non-empty private code; otherwise a
            // short toast shows instead of the dialog.
            holder.btn_detail_approval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemDetailsrrayList.get(posisi).getKodePrivat()!=null){
                        if(!itemDetailsrrayList.get(posisi).getKodePrivat().equals("")){
                            tampil_dialog_detail_approval(itemDetailsrrayList.get(posisi).getKodePrivat());
                        }else{
                            Toast.makeText(mcontext,"Unable to process your request, make sure ELSA has been connected",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mcontext,"Unable to process your request, make sure ELSA has been connected",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Decodes the drawable resource, copies it one pixel narrower and one pixel shorter (a 48 by
     * 48 icon becomes 47 by 47), and tints it with a MULTIPLY color filter, so white pixels take
     * the color and black ones stay black. The color argument is a color resource id passed to
     * getColor, not an ARGB value.
     */
    public static Drawable changeDrawableColor(int idDrawable, int color,Context context) {
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), idDrawable);
        Bitmap mutableBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth() -1, mBitmap.getHeight() -1);
        Paint mPaint = new Paint();
        Canvas mCanvas = new Canvas(mutableBitmap );
        mCanvas.drawBitmap(mutableBitmap, 0, 0, mPaint );
        Drawable mDrawable = new BitmapDrawable(context.getResources(), mutableBitmap);
        mDrawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.MULTIPLY));
        return mDrawable;
    }

    // doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Checks the remote authorization row's current status, writes the user's decision only if the
     * row is still undecided, reads the row back and forwards a local update query through the
     * handler; onPostExecute then sets the model's approval action code or reports failure.
     */
    class Async_Eksekusi_dan_Ambil_Daftar_Approval extends AsyncTask<String, String, String> {
        /**
         * Set true in onPreExecute and false only once the matching query completes, so any path
         * that stops early counts as a failure.
         */
        private boolean gagal;
        /**
         * Decides onPostExecute's branch: false after a successful update or when the row was
         * already decided, true when the update threw.
         */
        private boolean gagalupdate;

        private String transid="";
        private String kode = "";
        private String kodenota;
        private String modul;
        private String messages="Approval";
        private String grouptoauthorize;
        private String authorizedby;
        private String authorizeddate;
        private String status;
        private String createdate;
        private String createby;
        private String keterangan;

        private ArrayList<Model_Chat> itemdetail;
        private Adapter_Chat adapter;
        private int posisi;
        /**
         * Remote status read before the update; null when no row matched, which sets
         * tidakAdaStatus.
         */
        private String status_awal;
        /**
         * True only when the status query itself worked but found no status, which turns the
         * failure toast into the "not found or expired" message.
         */
        private boolean tidakAdaStatus;
        private String status_input;
        /**
         * True when the response packet went through the service; then onPostExecute keeps the
         * clicked action and only writes AuthorizedBy and the local time into the local table.
         */
        private boolean IsSuksesACP;


        /**
         * transid is the item's private code, which keys the remote otorisasi row; status_input is
         * "APPROVE" or "REJECT" and becomes the new status value.
         */
        public Async_Eksekusi_dan_Ambil_Daftar_Approval(String transid, ArrayList<Model_Chat> itemdetail, Adapter_Chat adapter, int posisi, String status_input,boolean sukses){
            this.itemdetail=itemdetail;
            this.transid=transid;
            this.adapter=adapter;
            this.posisi=posisi;
            this.status_input=status_input;
            this.IsSuksesACP=sukses;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting the flags here means a task that throws before reaching any success
            // assignment is reported as failed.
            gagal=true;
            gagalupdate=true;
            tidakAdaStatus=false;
        }

        @Override
        protected String doInBackground(String... message) {
            // The pool thread gets a Looper, but it never loops: the hint at the connection failure
            // is posted to the main thread, where it shows.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            //EKSEKUSI QUERY
            Setting_variabel.CekDisposedAndSTARTSQLELSA();
            try {
                if (isCancelled()) {
                    return null;
                } else {
                    PreparedStatement stmt = null;
                    try {
                        while (Setting_variabel.IsUsahaKonekSQLELSA==true){

                        }

                        String query = "select Status from otorisasi where Kode=?";
                        // The last connection in ListKoneksiSQLELSA is used; with an empty list
                        // the index is -1, the get throws, and the catch below leaves gagal true.
                        stmt = Setting_variabel.ListKoneksiSQLELSA.get(Setting_variabel.ListKoneksiSQLELSA.size()-1).getKoneksiSQL().prepareStatement(query);
                        stmt.setString(1, transid);
                        // A five-second query timeout bounds each remote statement, so a stalled
                        // server ends in the catch instead of blocking the pool thread
                        // indefinitely.
                        stmt.setQueryTimeout(5);
                        ResultSet reader = stmt.executeQuery();
                        // Several matching rows leave the last one's status; none leaves
                        // status_awal null.
                        while (reader.next()) {
                            status_awal=reader.getString(1);
                        }
                        stmt.close();
                        gagal = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            stmt.close();
                        } catch (Exception ex) {

                        }
                    }

                    // tidakAdaStatus is set only after a working query, so a connection error is
                    // not reported as a missing transaction.
                    if(!gagal) {
                        if(status_awal==null){
                            tidakAdaStatus=true;
                        }
                    }


                    // an item already approved or rejected is not updated again
                    if(!status_awal.equalsIgnoreCase("REJECT") && !status_awal.equalsIgnoreCase("APPROVE")){
                        Setting_variabel.CekDisposedAndSTARTSQLELSA();
                        try {
                            while (Setting_variabel.IsUsahaKonekSQLELSA==true){

                            }

                            // The new status and the login name are bound as parameters, while
                            // authorizeddate comes from the database server's getdate(), not from
                            // the device clock.
                            String query = "update otorisasi set status=?,authorizedby=?,authorizeddate=getdate() where Kode=?";
                            stmt = Setting_variabel.ListKoneksiSQLELSA.get(Setting_variabel.ListKoneksiSQLELSA.size()-1).getKoneksiSQL().prepareStatement(query);
                            stmt.setString(1, status_input);
                            stmt.setString(2, Setting_variabel.UserLogin);
                            stmt.setString(3, transid);
                            stmt.setQueryTimeout(5);
                            stmt.execute();
                            stmt.close();
                            gagalupdate=false;
                        } catch (Exception e){
                            gagalupdate=true;

                            // The connection hint is shown only when no connection exists at all;
                            // it is posted to the main looper because a Toast must be shown from a
                            // thread that runs a looper.
                            if (Setting_variabel.ListKoneksiSQLELSA.size() == 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(mcontext, "Connection to ELSA could not be established, make sure you have enter a valid staff's username and password", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            e.printStackTrace();
                            try {
                                stmt.close();
                            } catch (Exception ex) {

                            }
                        }
                    }else{
                        // An already decided row counts as no failure, so the row is still read
                        // back and onPostExecute reports it as decided by someone else (3 or 4).
                        gagalupdate=false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }

            //GET AMBIL DATANYA
            if(gagalupdate==true){ //gagal
                return null;
            }

            Setting_variabel.CekDisposedAndSTARTSQLELSA();
            try {
                PreparedStatement stmt = null;
                try {
                    while (Setting_variabel.IsUsahaKonekSQLELSA==true){

                    }

                    // top 1 limits the read to one row, so at most one local update query is
                    // forwarded per task.
                    String query = "select top 1 kode,kodenota,modul,message,GroupToAuthorize,AuthorizedBy,AuthorizedDate,status,CreateDate,CreateBy,Keterangan from otorisasi where Kode=?";
                    stmt = Setting_variabel.ListKoneksiSQLELSA.get(Setting_variabel.ListKoneksiSQLELSA.size()-1).getKoneksiSQL().prepareStatement(query);
                    stmt.setString(1, transid);
                    stmt.setQueryTimeout(5);
                    ResultSet reader = stmt.executeQuery();
                    while (reader.next()) {
                        Log.i("", "transid:" + reader.getString(1) + " message:" + reader.getString(2));
                        kode = reader.getString(1);
                        kodenota = reader.getString(2);
                        modul = reader.getString(3);
                        messages = reader.getString(4);
                        grouptoauthorize = reader.getString(5);
                        authorizedby = reader.getString(6);
                        authorizeddate = reader.getString(7);
                        status = reader.getString(8);
                        createdate = reader.getString(9);
                        createby = reader.getString(10);
                        keterangan = reader.getString(11);


                        // Values are quoted with escapeSql, so a message "O'Neil" becomes
                        // 'O''Neil'. escapeSql returns null for null, and string concatenation
                        // then writes 'null', which the detail dialog treats the same as a missing
                        // value.
                        Argumen_EksekusiQuery m=new Argumen_EksekusiQuery();
                        m.query="update Approval set Kodenota='"+escapeSql(kodenota)+"',Modul='"+escapeSql(modul)+"',Message='"+escapeSql(messages)+"',"+
                                "GroupToAuthorize='"+escapeSql(grouptoauthorize)+"',AuthorizedBy='"+escapeSql(authorizedby)+"',"+
                                "AuthorizedDate='"+escapeSql(authorizeddate)+"',CreateDateText='"+escapeSql(createdate)+"',"+
                                "CreateBy='"+escapeSql(createby)+"',Keterangan='"+escapeSql(keterangan)+"',IsUpdate=1  where KodeApproval='"+escapeSql(kode)+"' ";

                        // Handler.sendMessage may be called from this pool thread; the message is
                        // handled on the thread of handler_global's looper.
                        Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                        Bundle b = new Bundle();
                        b.putParcelable("Argumen_EksekusiQuery", m);
                        msgObj.setData(b);
                        Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);


                    }
                    stmt.close();
                    gagal = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        stmt.close();
                    } catch (Exception ex) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String res) {
            // With the packet sent through the service the remote outcome is not applied to the
            // model; without it, the row read back decides the action code shown.
            if(!IsSuksesACP){
                if(gagalupdate==false) {
                    // An empty kode means no row was read back, and the model is left as the click
                    // set it.
                    if(!kode.equals("")){
                        itemdetail.get(posisi).ApprovalSubject=messages;
                        itemdetail.get(posisi).ApprovalMessage=keterangan;
                        itemdetail.get(posisi).ApprovalIsUpdate=1;
                        int aksi=0;
                        // A row that was already decided before this update gives 3 for APPROVE
                        // and 4 for REJECT, so the card says another user acted first.
                        if(status_awal.equalsIgnoreCase("REJECT") || status_awal.equalsIgnoreCase("APPROVE")){
                            if(status_awal.equals("APPROVE")){
                                aksi=3;
                            }else if(status_awal.equals("REJECT")){
                                aksi=4;
                            }
                        }else {
                            // For a row this task updated, the status read back gives the code:
                            // OPEN 0, APPROVE 1, REJECT 2; any other value stays 0.
                            if (status.equals("OPEN")) {
                                aksi = 0;
                            } else if (status.equals("APPROVE")) {
                                aksi = 1;
                            } else if (status.equals("REJECT")) {
                                aksi = 2;
                            }
                        }
                        itemdetail.get(posisi).ApprovalAksi=aksi;
                        adapter.notifyDataSetChanged();


                        // The computed action is stored through the handler keyed by the private
                        // code, so the local Approval row matches the card.
                        Argumen_UpdateAksiApproval m=new Argumen_UpdateAksiApproval();
                        m.KodeApproval=itemDetailsrrayList.get(posisi).getKodePrivat();
                        m.Aksi=itemDetailsrrayList.get(posisi).getApprovalAksi();

                        Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                        Bundle b = new Bundle();
                        b.putParcelable("Argumen_UpdateAksiApproval", m);
                        msgObj.setData(b);
                        Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);
                    }
                }else{
                    // A status query that worked but found nothing gives the longer "not found or
                    // expired" toast; every other failure gives the connection hint.
                    if(tidakAdaStatus) {
                        Toast.makeText(mcontext, "Unable to process your request with transaction ID " + transid + ", because not found or expired", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(mcontext, "Unable to process your request, make sure ELSA has been connected", Toast.LENGTH_SHORT).show();
                    }

                    // Resetting the action to 0 brings back the approve and reject buttons, so the
                    // user can try again.
                    itemdetail.get(posisi).ApprovalAksi=0;
                    adapter.notifyDataSetChanged();
                }
            }else{
                if(Setting_variabel.enable_debug) {
                    System.out.println("IsSuksesACP APPROVAL TRUE");
                }
                // HH is the 0–23 hour field, so five minutes past midnight is written as
                // "00:05:...". The time is the device's local time, unlike the server-side
                // getdate() used in the remote update.
                Date today;
                String waktuskrg;
                SimpleDateFormat formatter;

                today = Calendar.getInstance().getTime();
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                waktuskrg = formatter.format(today);

                // Only AuthorizedBy and the device-local time are written locally here; the other
                // columns keep what an earlier forwarded query stored.
                Argumen_EksekusiQuery m2=new Argumen_EksekusiQuery();
                m2.query="update Approval set AuthorizedBy='"+escapeSql(Setting_variabel.UserLogin)+"',AuthorizedDate='"+waktuskrg+"'  where KodeApproval='"+escapeSql(itemDetailsrrayList.get(posisi).getKodePrivat())+"' ";

                Message msgObj2 = Setting_variabel.chatactivity.handler_global.obtainMessage();
                Bundle b2 = new Bundle();
                b2.putParcelable("Argumen_EksekusiQuery", m2);
                msgObj2.setData(b2);
                Setting_variabel.chatactivity.handler_global.sendMessage(msgObj2);


                // The action sent is the one set by the click, 1 or 2, since this branch does not
                // apply the remote result to the model.
                Argumen_UpdateAksiApproval m=new Argumen_UpdateAksiApproval();
                m.KodeApproval=itemDetailsrrayList.get(posisi).getKodePrivat();
                m.Aksi=itemDetailsrrayList.get(posisi).getApprovalAksi();

                Message msgObj = Setting_variabel.chatactivity.handler_global.obtainMessage();
                Bundle b = new Bundle();
                b.putParcelable("Argumen_UpdateAksiApproval", m);
                msgObj.setData(b);
                Setting_variabel.chatactivity.handler_global.sendMessage(msgObj);

            }

        }
    }

    /**
     * True exactly when the cache file for this image code exists; for code "ab12" it tests
     * "ab12.jogo" in the TMP Image folder under external storage, the same file that the bind
     * paths load and the preview Target writes.
     */
    public boolean cek_ada_file_img_atau_tidak_sdcard(String kodeimg){
        boolean status=false;
        String filename = kodeimg + ".jogo";
        File file = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/"+filename);
        //cek
        if (file.exists()) {
            status=true;
        }
        return  status;
    }

    /**
     * The dialog is shown first and its fields are filled afterwards; the views belong to the
     * shown custom view, so the text appears in the open dialog.
     */
    public void tampil_dialog_detail_approval(String kodeapproval){
        LayoutInflater li = LayoutInflater.from(mcontext);
        View promptsView = li.inflate(R.layout.dialog_detail_approval, null);
        MaterialDialog.Builder alertDialogBuilder = new MaterialDialog.Builder(mcontext)
                .title(null)
                .customView(promptsView, true)
                .positiveText("CLOSE");

        // show it
        alertDialogBuilder.show();

        TextView textview_subject=(TextView) promptsView.findViewById(R.id.textView_subject);
        TextView textview_message=(TextView) promptsView.findViewById(R.id.textView_message);
        TextView textview_status=(TextView) promptsView.findViewById(R.id.textView_status);
        TextView textview_group=(TextView) promptsView.findViewById(R.id.textView_group);
        TextView textview_authby=(TextView) promptsView.findViewById(R.id.textView_authby);
        TextView textview_authdate=(TextView) promptsView.findViewById(R.id.textView_authdate);

        Cursor cur = null;
        try {
            // The code is bound as a query argument against the local database in
            // ChatActivity.datasource; the debug line prints the same query with the code inlined
            // only for logging.
            cur = ChatActivity.datasource.mDb.rawQuery("select Message,Keterangan,Aksi,GroupToAuthorize,AuthorizedBy,AuthorizedDate from Approval where KodeApproval=?", new String[]{kodeapproval});
            if (Setting_variabel.enable_debug) {
                System.out.println("select Message,Keterangan,Aksi,GroupToAuthorize,AuthorizedBy,AuthorizedDate from Approval where KodeApproval='" + kodeapproval + "'");
            }
            if (cur != null) {
                // With several matching rows the last one's values stay on screen; with none, the
                // layout's default texts remain.
                while (cur.moveToNext()) {
                    String subject= cur.getString(0);
                    if(subject.trim().equals("")){
                        subject="Approval";
                    }
                    textview_subject.setText(subject);
                    textview_message.setText(cur.getString(1));

                    String status=cur.getString(2);
                    // Aksi 1 and 3 both read as APPROVED and 2 and 4 as REJECTED, so the dialog
                    // does not say who decided first; 0 or any other value reads as OPEN.
                    if(status.equals("1") || status.equals("3")){
                        status="APPROVED";
                    }else if(status.equals("2") || status.equals("4")){
                        status="REJECTED";
                    }else{
                        status="OPEN";
                    }

                    textview_status.setText(status);
                    textview_group.setText(cur.getString(3));

                    String authby= cur.getString(4);
                    // A null column, the text "null" in any case, or an empty string all show as
                    // "Not available".
                    if(authby==null || authby.equalsIgnoreCase("null") || authby.equals("")){
                        authby="Not available";
                    }

                    String authdate=cur.getString(5);
                    if(authdate==null || authdate.equalsIgnoreCase("null") || authdate.equals("")){
                        authdate="Not available";
                    }

                    textview_authby.setText(authby);
                    textview_authdate.setText(authdate);
                }

                // The cursor is closed after the loop on the normal path; the catch below closes
                // it when a read throws.
                if (!cur.isClosed()) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            // On any failure the cursor is closed and a toast appears, while the dialog stays open
            // with whatever fields had already been filled.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            Toast.makeText(mcontext, "Unable to process your request", Toast.LENGTH_LONG).show();
        }
    }
}
