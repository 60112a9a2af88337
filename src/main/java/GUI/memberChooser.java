/*
 * A scrollable picker that lists chats from main.possibleChats as chatItemView rows under a
 * "Choose Members" header, including groups only when takeGroup is true. Tapping a row toggles
 * "Selected" in its info line and adds or removes its chat in the list that getMembersChat
 * returns. allchats and views are parallel lists, so a row's index in views is its chat's index in
 * allchats. While registered as main.newdevlistener, onNewDeviceReceived appends rows for chats
 * that arrive later. onDetachedFromWindow clears that registration only if it still points to this
 * instance.
 */
package GUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.R;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.helpers.chatStuffs;
import com.app.soorya_lp.qiks.helpers.newDeviceListener;

import java.util.ArrayList;

public class memberChooser extends ScrollView implements newDeviceListener{
    LinearLayout layout;
    /**
     * Selected chats in tap order. The contains checks in the click handlers keep out duplicates.
     */
    ArrayList<GroupChat> chats = new ArrayList<>();
    ArrayList<GroupChat> allchats= new ArrayList<>();
    ArrayList<chatItemView> views = new ArrayList<>();
    /**
     * Read only by init and onNewDeviceReceived, so it must be set before init runs.
     */
    Boolean takeGroup = false;

    public void init(){
        Context context = getContext();
        // Each row is laid out full width with a fixed height of 400 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 400);
        layout = new LinearLayout(context);
        // Registers as the single listener for new devices, replacing any earlier one, until it
        // leaves the window.
        main.newdevlistener = this;
        layout.setBackgroundColor(getResources().getColor(R.color.toolbar));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setLayoutParams(layoutParams);
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText("Choose Members");
        tv.setTextColor(getResources().getColor(R.color.chatback));
        tv.setTextSize(20);
        tv.setBackgroundColor(getResources().getColor(R.color.receiver));
        layout.addView(tv);
        // The possibleChats entry is added to allchats after the group check, so allchats keeps
        // the same index as views.
        for(int i=0;i<main.possibleChats.size();i++){
            // Groups are skipped when groups are excluded.
            if(!takeGroup&&main.possibleChats.get(i).isGroup) continue;
            allchats.add(main.possibleChats.get(i));
            // main.view is indexed with the same i as possibleChats, so each row's picture depends
            // on the two lists lining up position by position.
            final Bitmap bitmap = main.view.get(i).getImgBitmap();
            final String groupName = main.possibleChats.get(i).getGroupName();
            ImageView imgview = new ImageView(context);
            imgview.setImageBitmap(bitmap);
            final chatItemView view = new chatItemView(context,imgview, groupName,"");
            views.add(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info text is the only record of whether a row is selected.
                    if(!view.info.getText().equals("Selected")){
                        view.info.setText("Selected");
                        // indexOf finds the row in views, and the same index in allchats is its
                        // chat, because both lists are appended together.
                        if(!chats.contains(allchats.get(views.indexOf(view)))){
                            chats.add(allchats.get(views.indexOf(view)));
                        }
                    } else{
                        if(chats.contains(allchats.get(views.indexOf(view)))){
                            chats.remove(allchats.get(views.indexOf(view)));
                        }
                        view.info.setText("");
                    }
                }
            });
            layout.addView(view);
        }
        // The vertical layout becomes the ScrollView's single child, so all rows scroll together.
        addView(layout);
    }
    public memberChooser(Context context) {
        super(context);
        init();
    }
    /**
     * takeGroup is assigned before init so that the group filter sees the caller's value.
     */
    public memberChooser(Context context,Boolean takeGroup) {
        super(context);
        this.takeGroup = takeGroup;
        init();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(main.newdevlistener==this) main.newdevlistener=null;
    }
    public ArrayList<GroupChat> getMembersChat(){
        return chats;
    }

    @Override
    public void onNewDeviceReceived(GroupChat chat) {
        if(layout==null) return;
        // New chats pass through the same group filter as the rows built in init.
        if(!chat.isGroup||takeGroup){

        // The picture comes from chatStuffs.LoadUserPic, not from main.view as in init.
        final chatItemView view = new chatItemView(getContext(), new chatStuffs().LoadUserPic(chat,getContext()), chat.getGroupName(), "");
        // views and allchats are appended one after the other to keep their indexes paired for the
        // click handler.
        views.add(view);
        allchats.add(chat);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!view.info.getText().equals("Selected")){
                    view.info.setText("Selected");
                    if(!chats.contains(allchats.get(views.indexOf(view)))){
                        chats.add(allchats.get(views.indexOf(view)));
                    }
                } else{
                    if(chats.contains(allchats.get(views.indexOf(view)))){
                        chats.remove(allchats.get(views.indexOf(view)));
                    }
                    view.info.setText("");
                }
            }
        });
        layout.addView(view);
        }
    }
}
