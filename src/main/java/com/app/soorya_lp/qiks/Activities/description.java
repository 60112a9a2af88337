/*
 * Edits the device profile: a name, a picture path and three reminder and notification flags.
 * onCreate fills the form from main.devInfo when it and its name are non-null; otherwise it uses
 * main.name with every box checked. The picture button opens an image-only chooser dialog, and the
 * dialog's OK callback stores the first chosen file's path in img_loc and previews it. OK builds a
 * new dev_info from the form and passes it to connections.setDeviceInfo before closing; Cancel
 * closes without saving.
 */
package com.app.soorya_lp.qiks.Activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravania.pokhrel.filechooser.FileChooser;
import com.dravania.pokhrel.filechooser.FileSaver;
import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.app.soorya_lp.qiks.R;
import com.app.soorya_lp.qiks.helpers.dev_info;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import ips.connections;

import java.io.File;
import java.util.List;

public class description extends AppCompatActivity {
    ImageView proPic;
    EditText name;
    EditText maxFileSize;
    CheckBox remind_file;
    CheckBox remind_stream;
    CheckBox show_notification;
    Button ok;
    Button cancel;
    /**
     * Absolute path of the picture, copied into dev_info on OK. It starts as the saved image path
     * or null, so a profile without a picture keeps image null.
     */
    String img_loc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_description);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();
        proPic=(ImageView)findViewById(R.id.proPic);
        name=(EditText)findViewById(R.id.name);
        maxFileSize=(EditText)findViewById(R.id.max_file_size);
        remind_file=(CheckBox)findViewById(R.id.remind_file);
        remind_stream=(CheckBox)findViewById(R.id.remind_stream);
        show_notification=(CheckBox)findViewById(R.id.notification);
        ok=(Button)findViewById(R.id.ok_btn);
        cancel=(Button)findViewById(R.id.cancel_btn);
        if(main.devInfo!=null){
            // The saved profile is used only when its name is non-null. With a null name, its
            // image and flags are ignored and the defaults below apply.
            if(main.devInfo.name!=null) {
                name.setText(main.devInfo.name);
                if (main.devInfo.image != null) {
                    img_loc = main.devInfo.image;
                    // Loads straight from the file with the memory cache off for both reading and
                    // storing, so a picture replaced at the same path is reloaded. A failed load
                    // shows the gallery drawable.
                    Picasso.with(this).load(new File(main.devInfo.image)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).error(R.drawable.gallery).resize(300,300).into(proPic);
                    proPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                remind_file.setChecked(main.devInfo.remind_file);
                remind_stream.setChecked(main.devInfo.remind_stream);
                show_notification.setChecked(main.devInfo.show_notification);
            }else{
                name.setText(main.name);
                remind_file.setChecked(true);
                remind_stream.setChecked(true);
                show_notification.setChecked(true);
        }
        }else{
            name.setText(main.name);
            remind_file.setChecked(true);
            remind_stream.setChecked(true);
            show_notification.setChecked(true);
        }
        ok.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Builds a fresh dev_info instead of changing main.devInfo, so every field comes
                // from the form. The picture is the last one chosen, or the one loaded at start.
                dev_info devInfo=new dev_info();
                devInfo.name=name.getText().toString();
                devInfo.image=img_loc;
                devInfo.remind_file=remind_file.isChecked();
                devInfo.remind_stream=remind_stream.isChecked();
                devInfo.show_notification=show_notification.isChecked();
                connections.setDeviceInfo(getApplicationContext(),devInfo);
                description.this.finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                description.this.finish();
            }
        });
        View upload=findViewById(R.id.upload);
        upload.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Removes any fragment tagged "dialog" in the same transaction that shows the new
                // chooser, so repeated taps leave a single chooser. addToBackStack lets Back close
                // it.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                final FileChooser chooser=new FileChooser();
                FileChooser.DialogEventListener listener=new FileChooser.DialogEventListener(){
                    @Override
                    public void onOkButtonPressed() {
                        Toast.makeText(getApplicationContext(),"selected"+chooser.getAllSelectedFiles().size(),Toast.LENGTH_LONG).show();
                        List<FileSaver> files=chooser.getAllSelectedFiles();
                        // With no selection, img_loc and the preview stay as they were; with
                        // several files selected, only the first is used.
                        if(files.size()>0){
                            img_loc=files.get(0).file.getAbsolutePath();
                            Picasso.with(getApplicationContext()).load(files.get(0).file).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).error(R.drawable.gallery).into(proPic);
                            proPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        chooser.dismiss();
                    }

                    @Override
                    public void onCancelButtonPressed() {
                        chooser.dismiss();
                    }
                };
                // Limits the chooser to images and attaches the listener before the dialog is
                // shown.
                chooser.setFileChooserAs(getApplicationContext(), Preferences.IMAGES);
                chooser.setDialogEventListener(listener);
                chooser.show(ft,"dialog");

            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

}
