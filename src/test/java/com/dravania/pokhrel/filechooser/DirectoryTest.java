/*
 * Checks that Directory fills a LinearLayout with one row per entry of a folder on emulated
 * external storage, expanding folder rows in place when clicked. Files come from
 * FileChooserTest.make. Rows are located by the text of their file_name or dir_name view, and
 * expansion state is read from the resource id the arrow icon was created from.
 */
package com.dravania.pokhrel.filechooser;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravania.pokhrel.filechooser.helpers.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dravania.pokhrel.filechooser.FileChooserTest.make;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    private static LinearLayout box() {
        // The container lives in a set-up AppCompatActivity so that rows inflate against a themed
        // context.
        return new LinearLayout(Robolectric.setupActivity(AppCompatActivity.class));
    }

    /**
     * File rows and folder rows carry their names under different ids, so both are tried.
     */
    private static View name(View row) {
        View name = row.findViewById(R.id.file_name);
        return name != null ? name : row.findViewById(R.id.dir_name);
    }

    private static List<String> names(LinearLayout box) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++)
            names.add(((TextView) name(box.getChildAt(i))).getText().toString());
        Collections.sort(names);
        return names;
    }

    /**
     * Only the box's direct children are searched; nested rows must be looked up in the folder's
     * own container.
     */
    private static View row(LinearLayout box, String name) {
        for (int i = 0; i < box.getChildCount(); i++)
            if (name(box.getChildAt(i)) != null && ((TextView) name(box.getChildAt(i))).getText().toString().equals(name))
                return box.getChildAt(i);
        throw new AssertionError(name + " is not listed");
    }

    private static int arrow(View folderRow) {
        return shadowOf(((ImageView) folderRow.findViewById(R.id.explore_btn)).getDrawable()).getCreatedFromResId();
    }

    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void allFillsARowPerEntryAndAClickedRowIsSelected() throws IOException {
        File trip = make("Trip/notes.txt").getParentFile();
        make("Trip/Day1/a.png");
        make("Trip/Day1/Beach/b.jpg");
        File gone = make("Trip/Gone/g.txt").getParentFile();
        LinearLayout box = box();
        // ALL lists a single level: the folders and the file directly inside Trip, but not Beach
        // or any deeper file.
        Directory directory = new Directory(box.getContext(), trip.getPath(), box, Preferences.ALL);
        assertEquals(Arrays.asList("Day1", "Gone", "notes.txt"), names(box));

        // dir_show is the clickable part of a folder row. Its parent is the container where the
        // folder's entries appear once it is opened.
        View day = row(box, "Day1").findViewById(R.id.dir_show);
        day.performClick();
        assertEquals(Color.GREEN, colour(day));
        assertEquals(new File(trip, "Day1").getAbsolutePath(), directory.getSelectedPath());
        assertEquals(R.drawable.arrow_down, arrow(day));
        LinearLayout dayEntries = (LinearLayout) day.getParent();
        row(dayEntries, "a.png");
        View beach = row(dayEntries, "Beach").findViewById(R.id.dir_show);
        beach.performClick();
        row((LinearLayout) beach.getParent(), "b.jpg");
        // A second click collapses Beach, and its arrow returns to the closed icon.
        beach.performClick();
        assertEquals(R.drawable.arrow, arrow(beach));

        View notes = row(box, "notes.txt");
        notes.findViewById(R.id.file_name).performClick();
        // Selecting the file clears the folder's green background, so only one row is selected at
        // a time and getSelectedPath follows it.
        assertEquals(Color.TRANSPARENT, colour(day));
        assertEquals(Color.GREEN, colour(notes));
        assertEquals(new File(trip, "notes.txt").getAbsolutePath(), directory.getSelectedPath());

        // A folder removed after it was listed opens with nothing below it.
        new File(gone, "g.txt").delete();
        gone.delete();
        View goneRow = row(box, "Gone").findViewById(R.id.dir_show);
        goneRow.performClick();
        // The folder no longer exists, yet it still switches to the open arrow and simply lists
        // nothing.
        assertEquals(R.drawable.arrow_down, arrow(goneRow));
    }

    @Test
    public void imagesFillsThePicturesAtMostThreeFoldersBelow() throws IOException {
        File album = make("Album/a.png").getParentFile();
        make("Album/b.txt");
        make("Album/1/2/3/c.jpg");
        make("Album/1/2/3/4/d.gif");
        LinearLayout box = box();
        // IMAGES lists pictures rather than folders: b.txt is dropped, c.jpg three folders down is
        // kept, and d.gif four folders down is left out.
        new Directory(box.getContext(), album.getPath(), box, Preferences.IMAGES);
        assertEquals(Arrays.asList("a.png", "c.jpg"), names(box));
    }
}
