/*
 * Receives Uris that other apps share and sends them to the chats the user picks. SEND_MULTIPLE
 * brings a list, and any other action brings a single stream extra. A dialog holding a
 * memberChooser shows the chats; Ok hands the same Uri list to chatStuffs once for each chosen
 * chat, and Cancel sends nothing. getFileNameByUri turns a file or content Uri into a filesystem
 * path.
 */
package com.app.soorya_lp.qiks.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.helpers.chatStuffs;

import java.util.ArrayList;

import GUI.memberChooser;

/**
 * Receives files shared from other apps and sends them to the chats the user picks.
 */
public class ActionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Final so the Ok listener can still read the list after onCreate has returned.
        final ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))
            uris.addAll(intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        else
            uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final memberChooser mem = new memberChooser(this, true);
        alertDialog.setView(mem);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each selected chat gets its own chatStuffs call with the full Uri list, so three
                // chats mean three sends of every file.
                for (GroupChat chat : mem.getMembersChat())
                    new chatStuffs().sendMsgFromExternalApp(ActionActivity.this, uris, chat);
                // Both buttons end the activity, so it lives only as long as the dialog.
                finish();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * The path of the file behind a file:// Uri, or behind a content:// Uri from its MediaStore
     * DATA column.
     */
    public static String getFileNameByUri(Context context, Uri uri) {
        // A file Uri already carries the path; any other scheme is asked for the MediaStore DATA
        // column.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            // An empty cursor or a null cursor leaves path null. getColumnIndexOrThrow throws when
            // the provider has no DATA column.
            if (cursor.moveToFirst())
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            cursor.close();
        }
        return path;
    }
}
