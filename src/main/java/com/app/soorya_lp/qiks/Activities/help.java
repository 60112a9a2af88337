/*
 * A help screen of collapsible sections: each heading toggles its panel between VISIBLE and GONE,
 * and Up closes the screen.
 */
package com.app.soorya_lp.qiks.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.app.soorya_lp.qiks.R;

public class help extends AppCompatActivity {
    private TextView help_how_to_use,help_create_or_join;
    private TextView help_stream_media;
    private TextView help_send_file;
    private TextView help_create_group;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_help);
       help_how_to_use=(TextView)findViewById(R.id.use_help);
        help_create_or_join=(TextView)findViewById(R.id.create_join);
        help_stream_media=(TextView)findViewById(R.id.stream_media);
        help_send_file=(TextView)findViewById(R.id.send_file);
        help_create_group=(TextView)findViewById(R.id.create_group);

        // Each panel starts in the visibility the layout gives it, and the first click flips that
        // state.
        setListeners(help_how_to_use,R.id.how_to_use_panel);
        setListeners(help_create_or_join,R.id.help_create_join_panel);
        setListeners(help_stream_media,R.id.help_stream_media_panel);
        setListeners(help_send_file,R.id.help_send_file_panel);
        setListeners(help_create_group,R.id.help_create_group_panel);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back to main as it was, which started this screen.
        finish();
        return true;
    }
    /**
     * The panel is looked up by id on every click, so the id must exist in activity_help or the
     * click throws. Any state other than VISIBLE, INVISIBLE included, counts as hidden and becomes
     * VISIBLE.
     */
    private void setListeners(View vw, final int content){
        vw.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                View v1=help.this.findViewById(content);
                if(v1.getVisibility()== View.VISIBLE){
                    v1.setVisibility(View.GONE);
                }else{
                    v1.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
