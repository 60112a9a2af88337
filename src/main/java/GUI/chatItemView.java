/*
 * A chat list row that inflates the chat_item layout and shows a picture copied from a given
 * ImageView, a name and an info line. It also keeps the online flag, the unseen count and the chat
 * id. The info line is shared: while the unseen count is above zero it shows the new-message text,
 * and the status text replaces it only when the count is zero. refreshPropic swaps the picture on
 * the main thread.
 */
package GUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.soorya_lp.qiks.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class chatItemView extends LinearLayout{


    Boolean status = false;
    int unSeen = 0;
    private String LOG_TAG = "chat item view";
    Context context;
    public TextView info;
    public TextView name;
    RelativeLayout msg_count_panel;
    TextView msgCount;
    Bitmap imgBitmap;
    CircleImageView img;
    private String chat_id;
    public chatItemView(Context context, ImageView image, String name, String info) {
        super(context);
        this.context = context;
        // The ImageView must hold a BitmapDrawable. The bitmap is kept so getImgBitmap can hand it
        // to other rows; memberChooser copies it this way.
        imgBitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // The layout is inflated with no parent and added as this row's single child.
        LinearLayout viewLayout =  (LinearLayout)inflater.inflate(R.layout.chat_item, null);
        msg_count_panel = (RelativeLayout)viewLayout.findViewById(R.id.msg_count_panel);
        msgCount = (TextView)viewLayout.findViewById(R.id.msg_count);
        addView(viewLayout);
        img = ((CircleImageView) viewLayout.findViewById(R.id.grp_image));
        img.setImageBitmap(imgBitmap);
        this.name = ((TextView) viewLayout.findViewById(R.id.grp_name));
        this.info = ((TextView) viewLayout.findViewById(R.id.grp_info));
        this.name.setText(name);
        this.info.setText(info);
    }
    public void setOnlineStatus(Boolean status){
        this.status = status;
        // Status text is written only when nothing is unseen, so a "New Messages" line is never
        // overwritten.
        if(status){
            if(unSeen==0) this.info.setText("Online");
        } else {
            if(unSeen==0) this.info.setText("Offine");
        }
    }
    public boolean isOnline(){
        return status;
    }
    public Bitmap getImgBitmap(){
        return imgBitmap;
    }
    public void setUnSeenMsgCount(int count){
        unSeen = count;
        // With a count of 3, the badge panel shows, the info reads "3 New Messages" and the badge
        // reads "3". A count of 0 or less hides the panel.
        if(unSeen>0){
            msg_count_panel.setVisibility(View.VISIBLE);
            this.info.setText(count+" New Messages");
            msgCount.setText(""+count);
        } else msg_count_panel.setVisibility(View.GONE);
        // Reapplying the stored status puts the "Online" or "Offine" text back once the count has
        // dropped to zero. While the count is above zero it changes nothing.
        setOnlineStatus(status);
    }
    public int getUnSeenCount(){
        return unSeen;
    }
    public void setChatId(String chatId){
        Log.e(LOG_TAG,"setting view id"+chatId);
        this.chat_id = chatId;
    }
    public void refreshPropic(final ImageView image){
        Handler mainHandler = new Handler(getContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The drawable is read when the runnable runs on the main thread, not when
                // refreshPropic is called.
                imgBitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
                img.setImageBitmap(imgBitmap);
            }
        };
        mainHandler.post(myRunnable);
    }
    public String getChatId(){
        return chat_id;
    }

}
