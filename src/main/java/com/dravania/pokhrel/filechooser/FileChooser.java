/*
 * Shows a dialog whose ViewPager holds one page per file category, or a single page when a
 * narrower type is set through setFileChooserAs, which has to happen before the view is built
 * because the adapter reads fileType. The adapter hands each page fragment this chooser through
 * setInstance. The shared selected_files list is kept through addFiles, remove and contains, which
 * match entries by their File alone. The OK and Cancel buttons only forward to the
 * DialogEventListener, and refresh empties the selection and then notifies every registered
 * OnRefreshedListener.
 */
package com.dravania.pokhrel.filechooser;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dravania.pokhrel.filechooser.fragments.alls_frag;
import com.dravania.pokhrel.filechooser.fragments.apps_frag;
import com.dravania.pokhrel.filechooser.fragments.documents_frag;
import com.dravania.pokhrel.filechooser.fragments.imgs_frag;
import com.dravania.pokhrel.filechooser.fragments.mainFrag;
import com.dravania.pokhrel.filechooser.fragments.musics_frag;
import com.dravania.pokhrel.filechooser.fragments.pdfs_frag;
import com.dravania.pokhrel.filechooser.fragments.videos_frag;
import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.dravania.pokhrel.filechooser.helpers.SelectType;

import java.util.ArrayList;
import java.util.List;

public class FileChooser extends DialogFragment {

    static String TAG = "File Chooser";
    /**
     * Titles by page position; their order matches the cases in getItem, so ALL shows seven pages
     * under these names.
     */
    private String[] TITLES = {"APP", "IMAGES", "MUSIC", "VIDEOS", "PDFS", "DOCUMENTS", "ALL"};
    private Preferences fileType = Preferences.ALL;
    /**
     * This dialog's view, kept only as long as the dialog itself.
     */
    private View view;
    private Button ok;
    private Button cancel;
    private DialogEventListener listener;
    public List<FileSaver> selected_files = new ArrayList<>();
    /**
     * MULTIPLE lets the list grow; any other value keeps at most one entry in it.
     */
    public SelectType selectType = SelectType.MULTIPLE;
    private List<OnRefreshedListener> listeners = new ArrayList<>();

    /**
     * Must be called before the dialog's view is created, since getCount, getItem and getPageTitle
     * read fileType; context is only stored here.
     */
    public void setFileChooserAs(Context context,Preferences type) {
        this.fileType = type;
        this.context = context;
    }

    private Context context;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        // Window features have to be requested before content is added, which is why this runs
        // before anything is inflated or returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.chooser_layout, container, false);
        // The child fragment manager ties the pages' lifecycle to this dialog rather than to the
        // host activity.
        DemoCollectionPagerAdapter demoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(demoCollectionPagerAdapter);

        ok = (Button)view.findViewById(R.id.ok);
        cancel= (Button)view.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener has to be set through setDialogEventListener before either button is
                // pressed, as it is called here without a null check.
                listener.onOkButtonPressed();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelButtonPressed();
            }
        });

        return view;

    }

    /**
     * A File already in the list is ignored in both modes. In single mode, with [a] selected,
     * adding b leaves [b], while adding a again changes nothing.
     */
    public void addFiles(FileSaver file){

        if (!contains(file)){
            if(selectType == SelectType.MULTIPLE)
                selected_files.add(file);
            else {
                selected_files.clear();
                selected_files.add(file);
            }
        }

    }

    /**
     * Hands out the live list, so changes made by the caller change the selection itself.
     */
    public List<FileSaver> getAllSelectedFiles(){
        return selected_files;
    }

    /**
     * Removes at most one entry, the first whose File equals the given one whatever its name;
     * File.equals compares abstract paths.
     */
    public void remove(FileSaver file){

        for (int i=0; i<selected_files.size(); i++) {
            FileSaver selectedFile = selected_files.get(i);
            if (file.file.equals(selectedFile.file)) {
                selected_files.remove(i);
                break;
            }
        }
    }

    public Boolean contains(FileSaver file){
        Boolean contains = false;
        for (int i=0; i<selected_files.size(); i++){
            FileSaver selectedFile = selected_files.get(i);
            if (file.file.equals(selectedFile.file)){
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * The selection is cleared before listeners run, so they all see it empty; they are called in
     * the order they were added.
     */
    public void refresh(){
        selected_files.clear();
        for (OnRefreshedListener listener : listeners){
            listener.onRefreshed();
        }
    }

    /**
     * Adds rather than replaces, so registering the same listener twice makes refresh call it
     * twice.
     */
    public void setOnRefreshedListener(OnRefreshedListener listener){
        listeners.add(listener);
    }
    public void setDialogEventListener(DialogEventListener listener){
        this.listener = listener;
    }

    /**
     * Lets the inner adapter pass the enclosing chooser to its fragments, since this inside the
     * adapter would mean the adapter.
     */
    public FileChooser getInstance(){
        return this;
    }

    public interface OnRefreshedListener{
        void onRefreshed();
    }

    public interface DialogEventListener{
        void onOkButtonPressed();
        void onCancelButtonPressed();
    }

    public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {


        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            mainFrag fragment;
            // IMAGES, SOUND and VIDEO yield one fixed fragment whatever i is; any other type, ALL
            // included, picks by position, and as only ALL has more than one page, the rest get
            // the apps page at position 0.
            switch (fileType){
                case IMAGES: fragment = new imgs_frag();break;
                case SOUND: fragment = new musics_frag();break;
                case VIDEO: fragment = new videos_frag();break;
                default: {
                    switch (i) {
                        case 0: {
                            fragment = new apps_frag();
                        }
                        break;
                        case 1: {
                            fragment = new imgs_frag();
                        }
                        break;
                        case 2: {
                            fragment = new musics_frag();
                        }
                        break;
                        case 3: {
                            fragment = new videos_frag();
                        }
                        break;
                        case 4: {
                            fragment = new pdfs_frag();
                        }
                        break;
                        case 5: {
                            fragment = new documents_frag();
                        }
                        break;
                        case 6: {
                            fragment = new alls_frag();
                        }
                        break;
                        // Positions outside 0 to 6 fall back to the apps page.
                        default:
                            fragment = new apps_frag();
                    }
                }
            }

            Log.e(TAG,"count="+i);
            // Every fragment gets the chooser here, including ones the state adapter re-creates
            // after dropping them.
            fragment.setInstance(getInstance());
            return fragment;
        }

        @Override
        public int getCount() {
            // ALL gives 7 pages, every other type exactly 1.
            return (fileType==Preferences.ALL)?TITLES.length: 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String title;

            // Each fixed type reuses the TITLES entry naming the same category as the fragment
            // getItem picks for it.
            switch (fileType){
                case IMAGES: title = TITLES[1];break;
                case SOUND: title = TITLES[2];break;
                case VIDEO: title = TITLES[3];break;
                default: title = TITLES[position];
            }

            return title;
        }
    }

        /**
         * Divides the full display width, not the dialog's, by cellWidth minus 5: a 1080-pixel
         * width with cellWidth 185 gives 1080 / 180 = 6 columns, the remainder dropped. cellWidth
         * must not be 5, or the integer division throws.
         */
        public static int getGridCount(Context context,int cellWidth){
        int width;
        Point size = new Point();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Display.getSize exists from Honeycomb on; older releases fall back to getWidth.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            w.getDefaultDisplay().getSize(size);

            width = size.x;

        }else{
            Display d = w.getDefaultDisplay();
            width = d.getWidth();
        }
        int count = width / (cellWidth - 5);
        Log.e(TAG,"width if view: "+width+" count: "+count+" proposed widht: "+cellWidth);
        return count;
    }

}
