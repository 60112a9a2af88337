/*
 * Exercises the FileChooser dialog. One tab is built per kind the Preferences value allows, each a
 * fragment whose root view is a RecyclerView, and choices gathered across tabs come back from
 * getAllSelectedFiles. Installed apps are faked through the shadow package manager, and files are
 * created on emulated external storage. Folder cards open in place, revealing a nested list of
 * their files.
 */
package com.dravania.pokhrel.filechooser;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.soorya_lp.qiks.AppHost;
import com.app.soorya_lp.qiks.Activities.description;
import com.dravania.pokhrel.filechooser.helpers.Preferences;
import com.dravania.pokhrel.filechooser.helpers.StorageUtils;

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
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    /**
     * Creates any missing parent folders and an empty file, and returns it; DirectoryTest shares
     * this helper.
     */
    static File make(String path) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    private static FileChooser show(AppCompatActivity host, Preferences type) {
        FileChooser chooser = new FileChooser();
        chooser.setFileChooserAs(host, type);
        // Shown under "dialog", the same tag the app's own screens use, then idled so the view and
        // pager exist before use.
        chooser.show(host.getSupportFragmentManager(), "dialog");
        AppHost.idle(300);
        return chooser;
    }

    private static FileChooser show(Preferences type) {
        return show(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), type);
    }

    private static ViewPager pager(FileChooser chooser) {
        return (ViewPager) chooser.getView().findViewById(R.id.pager);
    }

    /** Turns to tab i and returns its list once the tab has filled it. */
    private static RecyclerView tab(FileChooser chooser, int i) {
        ViewPager pager = pager(chooser);
        pager.setCurrentItem(i);
        AppHost.idle(300);
        final RecyclerView list = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
        AppHost.waitFor(5000, () -> list.getAdapter() != null);
        AppHost.idle(300);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out, so this helper and row()
     * suit lists short enough to fit on screen.
     */
    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        Collections.sort(names);
        return names;
    }

    private static View row(RecyclerView list, int id, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(id)).getText().toString().equals(name))
                return row;
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Clicks a row and returns the list it opens inside itself. */
    private static RecyclerView open(View row) {
        // Clicking a folder card expands it, and the list of its contents is a RecyclerView inside
        // the card itself.
        row.performClick();
        AppHost.idle(300);
        return (RecyclerView) row.findViewById(R.id.recycler);
    }

    /** Scrolls the list to its end a little at a time, checking each row on screen at every step. */
    private static void scrollThrough(RecyclerView list, Consumer<View> check) {
        // Rows are checked before each 40 px scroll, so the first screen is covered too. The 300
        // steps cap the walk at 12000 px.
        for (int step = 0; step < 300; step++) {
            for (int i = 0; i < list.getChildCount(); i++)
                check.accept(list.getChildAt(i));
            if (!list.canScrollVertically(1))
                return;
            list.scrollBy(0, 40);
            AppHost.idle(20);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static long picassoThreads() {
        // Counts live threads named "Picasso-Dispatcher" so a test can compare before and after
        // and see how many image loaders were started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    private static List<String> picked(FileChooser chooser) {
        List<String> names = new ArrayList<>();
        for (FileSaver file : chooser.getAllSelectedFiles())
            names.add(file.name);
        Collections.sort(names);
        return names;
    }

    /**
     * Flags of 0 give a user app, while FLAG_SYSTEM marks one the APP tab must leave out. A picked
     * app is named from its label plus ".apk", so selecting "Pad" yields "Pad.apk".
     */
    private static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.publicSourceDir = "/data/app/" + pkg + ".apk";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void allShowsSevenTabsAndAppsListsOnlyUserApps() {
        install("org.example.pad", "Pad", 0);
        install("org.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        FileChooser chooser = show(Preferences.ALL);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager(chooser).getAdapter().getCount(); i++)
            titles.add(pager(chooser).getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("APP", "IMAGES", "MUSIC", "VIDEOS", "PDFS", "DOCUMENTS", "ALL"), titles);

        RecyclerView apps = tab(chooser, 0);
        List<String> labels = names(apps, R.id.text);
        assertTrue(labels.contains("Pad"));
        assertTrue(!labels.contains("Sys"));
        View pad = row(apps, R.id.text, "Pad");
        // Clicking an app row toggles it: the first click picks it and shows the select mark, the
        // second drops it and hides the mark.
        pad.performClick();
        assertEquals(Collections.singletonList("Pad.apk"), picked(chooser));
        assertEquals(View.VISIBLE, pad.findViewById(R.id.select).getVisibility());
        pad.performClick();
        assertEquals(Collections.emptyList(), picked(chooser));
        assertEquals(View.GONE, pad.findViewById(R.id.select).getVisibility());
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnMarksAndOpenCards() throws IOException {
        // Sixty apps make the APP list long enough to scroll and recycle rows. The twenty folders,
        // each holding a png and an mp3, do the same for the IMAGES and MUSIC tabs.
        for (int i = 10; i < 70; i++)
            install("org.example.a" + i, "App" + i, 0);
        for (int i = 10; i < 30; i++) {
            make("Roll" + i + "/a.png");
            make("Roll" + i + "/a.mp3");
        }
        FileChooser chooser = show(Preferences.ALL);
        RecyclerView apps = tab(chooser, 0);
        // With one app picked, every row seen while scrolling must show the mark exactly when its
        // own app is picked, so a recycled view must not keep another row's mark.
        apps.getChildAt(0).performClick();
        scrollThrough(apps, row -> assertEquals(picked(chooser).contains(text(row, R.id.text) + ".apk"),
                row.findViewById(R.id.select).getVisibility() == View.VISIBLE));

        // On IMAGES and MUSIC, the first card is opened; every other card met while scrolling must
        // keep its nested list GONE.
        for (int t = 1; t <= 2; t++) {
            RecyclerView cards = tab(chooser, t);
            final String opened = text(cards.getChildAt(0), R.id.header);
            open(cards.getChildAt(0));
            scrollThrough(cards, card -> {
                if (!text(card, R.id.header).equals(opened))
                    assertEquals(View.GONE, card.findViewById(R.id.recycler).getVisibility());
            });
        }
    }

    @Test
    public void imagesListsPictureFoldersAndOpensAGridOfThem() throws IOException {
        make("Pics/a.png");
        make("Pics/b.jpg");
        make("Pics/notes.txt");
        make(".hidden/h.png");
        make("a/b/c/deep.png");
        make("a/b/c/d/deeper.png");
        FileChooser chooser = show(Preferences.ALL);
        RecyclerView folders = tab(chooser, 1);
        // The hidden folder is skipped. The picture three levels down shows its folder as "c",
        // while the one four levels down adds nothing. The card's preview image loads
        // asynchronously, hence the wait.
        assertEquals(Arrays.asList("Pics", "c"), names(folders, R.id.header));
        AppHost.waitFor(3000, () -> ((ImageView) row(folders, R.id.header, "Pics").findViewById(R.id.defining_img)).getDrawable() != null);
        assertNotNull(((ImageView) row(folders, R.id.header, "Pics").findViewById(R.id.defining_img)).getDrawable());

        View pics = row(folders, R.id.header, "Pics");
        RecyclerView grid = open(pics);
        // The grid holds two pictures because notes.txt is left out.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, picked(chooser).size());
        // The card's checkbox picks every picture in the folder, and a second press clears them
        // all.
        pics.findViewById(R.id.checkBox).performClick();
        assertEquals(Arrays.asList("a.png", "b.jpg"), picked(chooser));
        pics.findViewById(R.id.checkBox).performClick();
        assertEquals(Collections.emptyList(), picked(chooser));
    }

    @Test
    public void kindTabsListTheirFoldersAndPickAcrossTabs() throws IOException {
        make("Songs/a.mp3");
        make("Songs/b.m4a");
        make("Songs/c.pdf");
        make("Clips/v.mp4");
        make("Clips/w.mp4");
        make("Clips/x.mp4");
        make("Papers/p.pdf");
        make("Notes/n.txt");
        long picassos = picassoThreads();
        FileChooser chooser = show(Preferences.ALL);
        // Tabs 2 to 5 are MUSIC, VIDEOS, PDFS and DOCUMENTS. c.pdf sits in Songs yet must not show
        // in the music list. One file is picked per tab, and all the picks must add up across
        // tabs.
        String[][] kinds = {{"Songs", "a.mp3", "b.m4a"}, {"Clips", "v.mp4", "w.mp4", "x.mp4"}, {"Papers", "p.pdf"}, {"Notes", "n.txt"}};
        List<String> all = new ArrayList<>();
        for (int t = 0; t < kinds.length; t++) {
            RecyclerView folders = tab(chooser, t + 2);
            View card = row(folders, R.id.header, kinds[t][0]);
            RecyclerView files = open(card);
            List<String> expected = new ArrayList<>(Arrays.asList(kinds[t]).subList(1, kinds[t].length));
            assertEquals(expected, names(files, R.id.dir_name));
            assertEquals(View.VISIBLE, card.findViewById(R.id.checkBox).getVisibility());
            all.add(kinds[t][1]);
            row(files, R.id.dir_name, kinds[t][1]).performClick();
        }
        Collections.sort(all);
        assertEquals(all, picked(chooser));
        // At most the shared Picasso and the one for video frames start, not one per video row.
        assertTrue(picassoThreads() - picassos <= 2);
    }

    @Test
    public void selectAllPicksTheOpenFolderAndDeselectAllDropsIt() throws IOException {
        make("Songs/a.mp3");
        make("Songs/b.wav");
        FileChooser chooser = show(Preferences.ALL);
        View card = row(tab(chooser, 2), R.id.header, "Songs");
        RecyclerView files = open(card);
        // Clicking the same file twice selects and then unselects it, leaving nothing picked
        // before select all.
        row(files, R.id.dir_name, "a.mp3").performClick();
        row(files, R.id.dir_name, "a.mp3").performClick();
        assertEquals(Collections.emptyList(), picked(chooser));
        card.findViewById(R.id.checkBox).performClick();
        assertEquals(Arrays.asList("a.mp3", "b.wav"), picked(chooser));
        assertEquals("Deselect All", ((TextView) card.findViewById(R.id.checkBox)).getText().toString());
        card.findViewById(R.id.checkBox).performClick();
        assertEquals(Collections.emptyList(), picked(chooser));
    }

    @Test
    public void allTabBrowsesTheStorageRootsAndOkCancelReachTheListener() throws IOException {
        make("Docs/x.bin");
        File gone = make("Gone/g.bin").getParentFile();
        FileChooser chooser = show(Preferences.ALL);
        final List<String> events = new ArrayList<>();
        chooser.setDialogEventListener(new FileChooser.DialogEventListener() {
            public void onOkButtonPressed() { events.add("ok"); }
            public void onCancelButtonPressed() { events.add("cancel"); }
        });
        // The ALL tab lists the storage roots by folder name. Opening the external storage root
        // and then Docs reaches x.bin.
        RecyclerView roots = tab(chooser, 6);
        List<String> expected = new ArrayList<>();
        for (File root : StorageUtils.getStorageDirectories(chooser.getActivity()))
            expected.add(root.getName());
        Collections.sort(expected);
        assertEquals(expected, names(roots, R.id.dir_name));
        RecyclerView top = open(row(roots, R.id.dir_name, Environment.getExternalStorageDirectory().getName()));
        RecyclerView docs = open(row(top, R.id.dir_name, "Docs"));
        assertEquals(Collections.singletonList("x.bin"), names(docs, R.id.dir_name));
        row(docs, R.id.dir_name, "x.bin").performClick();
        assertEquals(Collections.singletonList("x.bin"), picked(chooser));
        // A folder removed after it was listed opens empty and closes again.
        new File(gone, "g.bin").delete();
        gone.delete();
        View goneRow = row(top, R.id.dir_name, "Gone");
        // The deleted folder opens with zero entries. Clicking it again closes it and leaves the
        // earlier pick untouched.
        assertEquals(0, open(goneRow).getAdapter().getItemCount());
        goneRow.performClick();
        assertEquals(Collections.singletonList("x.bin"), picked(chooser));

        // OK and Cancel each reach the listener once, in the order pressed.
        chooser.getView().findViewById(R.id.ok).performClick();
        chooser.getView().findViewById(R.id.cancel).performClick();
        assertEquals(Arrays.asList("ok", "cancel"), events);
    }

    @Test
    public void singleKindChoosersShowOneTabOfThatKind() throws IOException {
        make("Pics/a.png");
        make("Songs/a.mp3");
        make("Clips/v.mp4");
        // The upload button on the description screen opens its own chooser under the same tag.
        // Along with the SOUND and VIDEO choosers, each must show one tab titled for its kind,
        // listing only the matching folder.
        description profile = Robolectric.setupActivity(description.class);
        profile.findViewById(com.app.soorya_lp.qiks.R.id.upload).performClick();
        AppHost.idle(300);
        FileChooser fromProfile = (FileChooser) profile.getSupportFragmentManager().findFragmentByTag("dialog");
        Object[][] kinds = {{fromProfile, "IMAGES", "Pics"}, {show(Preferences.SOUND), "MUSIC", "Songs"}, {show(Preferences.VIDEO), "VIDEOS", "Clips"}};
        for (Object[] kind : kinds) {
            FileChooser chooser = (FileChooser) kind[0];
            assertEquals(1, pager(chooser).getAdapter().getCount());
            assertEquals(kind[1], pager(chooser).getAdapter().getPageTitle(0));
            assertEquals(Collections.singletonList(kind[2]), names(tab(chooser, 0), R.id.header));
        }
    }
}
