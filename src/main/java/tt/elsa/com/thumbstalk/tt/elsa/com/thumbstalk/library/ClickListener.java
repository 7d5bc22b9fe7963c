package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library;

import android.view.View;

public interface ClickListener {
    /*Interface untuk mendaftar (meminta ijin pada user), bahwa jika ada user melakukan aksi klik pada
    adapter, maka lakukan apa? (akan dilakukan pada controller dari fragment/activity pada class
    recycleradapter

    bikin object interface ini, siapa yang bisa melakukan apa jika diklik/longklik
    */

    void onClick(View view, int position);

    /**
     * Long-press counterpart of onClick; it gets the same view and item position.
     */
    void onLongClick(View view, int position);
}
