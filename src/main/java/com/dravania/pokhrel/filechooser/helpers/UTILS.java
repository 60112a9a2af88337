/*
 * Sorts files by their lowercased filename extension and shows a 40 dp icon for each in an
 * ImageView through Picasso. getFileType maps a File to one Preferences category, and
 * isFileCompatible tests a file against a single category using the same extension groups.
 * getIconFromName and setAppIconForFile both pick a bundled drawable by extension, but
 * setAppIconForFile shows the real image content, or a video frame, instead. Video frames go
 * through VideoRequestHandler on a separate Picasso kept in a static field, which is built on the
 * first video call. The fixed icon sizes come from dipToPixels.
 */
package com.dravania.pokhrel.filechooser.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dravania.pokhrel.filechooser.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

/**
 * Holds only static helpers; its one piece of state is videoPicasso.
 */
public class UTILS {

    /**
     * The one Picasso that loads video frames, built on first use; each Picasso runs threads of
     * its own for as long as the app does.
     */
    private static Picasso videoPicasso;

    /**
     * Returns true only when the extension falls in the group for the given type: IMAGES, VIDEO,
     * SOUND or PDF. Any other type, ALL and DOCS included, gives false, as does an unknown
     * extension. For example, "Clip.MP4" with VIDEO gives true, and with ALL gives false.
     */
    public static Boolean isFileCompatible(File file,Preferences type)
    {
        // Only the name is read, so the file need not exist, and lowercasing lets "A.PNG" and
        // "a.png" match alike.
        String filename=file.getName().toLowerCase();
        // The same extension groups are repeated in getFileType, getIconFromName and
        // setAppIconForFile, so a change to one list has to be copied to the others or categories
        // and icons will disagree.
        if(filename.endsWith(".jpg")||filename.endsWith(".jpeg")||filename.endsWith(".gif")||filename.endsWith(".png"))
        {
            if(type==Preferences.IMAGES)
                return true;
        } else if(filename.endsWith(".mp4")||filename.endsWith(".flv")||filename.endsWith(".3gp")||filename.endsWith(".avi")||filename.endsWith(".mpeg")||filename.endsWith(".mkv"))
        {
            if(type==Preferences.VIDEO)
                return true;
        } else if(filename.endsWith(".mp3")||filename.endsWith(".wav")||filename.endsWith(".m4a"))
        {
            if(type==Preferences.SOUND)
                return true;
        } else if(filename.endsWith(".pdf"))
        {
            if(type==Preferences.PDF)
                return true;
        }
        return false;
    }
    /**
     * Gives each file exactly one category by testing the groups in a fixed order, where the first
     * match wins and anything unmatched is FILE.
     */
    public static Preferences getFileType(File file)
    {
        Preferences type;
        String filename=file.getName().toLowerCase();
         // The directory test runs first, so a folder named "trip.jpg" is FOLDER, not IMAGES. A
         // path that does not exist is not a directory, so it falls through to the extension
         // tests.
         if(file.isDirectory())
        {
            type=Preferences.FOLDER;
        } else if(filename.endsWith(".jpg")||filename.endsWith(".jpeg")||filename.endsWith(".gif")||filename.endsWith(".png"))
        {
            type=Preferences.IMAGES;
        } else if(filename.endsWith(".mp4")||filename.endsWith(".flv")||filename.endsWith(".3gp")||filename.endsWith(".avi")||filename.endsWith(".mpeg")||filename.endsWith(".mkv"))
        {
            type=Preferences.VIDEO;
        } else if(filename.endsWith(".mp3")||filename.endsWith(".wav")||filename.endsWith(".m4a"))
        {
            type=Preferences.SOUND;
        } else if(filename.endsWith(".pdf"))
        {
            type=Preferences.PDF;
        }
        else if(filename.endsWith(".doc")||filename.endsWith(".docx")||filename.endsWith(".xls")||filename.endsWith("xlsx")||filename.endsWith(".ppt")||filename.endsWith(".pptx")||filename.endsWith(".txt")||filename.endsWith(".html"))
        {
            // Office, text and HTML names land here, and none of them ever pass isFileCompatible,
            // which has no DOCS group.
            type=Preferences.DOCS;
        } else
        {
            // Catches every other name, including ones with no extension such as "README".
            type=Preferences.FILE;
        }
        return type;
    }


    /**
     * Scales a dp value by the display density; for example, 40 dp at density 2.0 gives 80.0.
     * Callers cast the result to int, which truncates it.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
    /**
     * Chooses an icon from the name string alone and never reads the file. The extension tests run
     * in order, the first match picks a bundled drawable, and anything unmatched gets blank_file.
     * Every icon is resized to a 40 dp square, and Picasso's memory cache is neither read nor
     * written.
     */
    public static void getIconFromName(Context context,String filename,ImageView imageView)
    {
        filename=filename.toLowerCase();

        if(filename.endsWith(".jpg")||filename.endsWith(".jpeg")||filename.endsWith(".gif")||filename.endsWith(".png"))
        {
            // Only this branch adds centerCrop. The int cast truncates the size: 40 dp at density
            // 1.33 is 53.2, which becomes 53 px.
            Picasso.with(context).load(R.drawable.gallery).centerCrop().resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        }
        else if(filename.endsWith(".mp4")||filename.endsWith(".flv")||filename.endsWith(".3gp")||filename.endsWith(".avi")||filename.endsWith(".mpeg")||filename.endsWith(".mkv"))
        {
            Picasso.with(context).load(R.drawable.video).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        }
        else if(filename.endsWith(".mp3")||filename.endsWith(".wav")||filename.endsWith(".m4a"))
        {
            Picasso.with(context).load(R.drawable.music).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        }
        else if(filename.endsWith(".pdf"))
        {
            Picasso.with(context).load(R.drawable.pdf).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else if(filename.endsWith(".xls")||filename.endsWith(".xlsx"))
        {
            Picasso.with(context).load(R.drawable.xlsx).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else if(filename.endsWith(".ppt")||filename.endsWith(".pptx"))
        {
            Picasso.with(context).load(R.drawable.ppt).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else if(filename.endsWith(".doc")||filename.endsWith(".docx"))
        {
            Picasso.with(context).load(R.drawable.word).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else if(filename.endsWith(".txt")||filename.endsWith(".html"))
        {
            Picasso.with(context).load(R.drawable.editor).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else if(filename.endsWith(".apk"))
        {
            Picasso.with(context).load(R.drawable.android).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else if(filename.endsWith(".jar"))
        {
            Picasso.with(context).load(R.drawable.jar).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else if(filename.endsWith(".zip"))
        {
            Picasso.with(context).load(R.drawable.zip).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else
        {
            Picasso.with(context).load(R.drawable.blank_file).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        }

    }
    /**
     * Lets a Picasso turn a URI with the "video" scheme into a bitmap made from a frame of the
     * file at that URI's path. It takes effect only once it is added through Picasso.Builder, as
     * setAppIconForFile does.
     */
    public static class VideoRequestHandler extends RequestHandler {
        /**
         * setAppIconForFile reads this same field to build its URIs, so the scheme it writes and
         * the one matched here stay the same string.
         */
        public String SCHEME_VIDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            // Comparing from the constant's side gives false, not an exception, when a URI has no
            // scheme.
            return (SCHEME_VIDEO.equals(scheme));
        }

        @Override
        public Result load(Request data, int arg1) throws IOException {
            // MINI_KIND asks for a small frame; the second load argument is not used.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bm, Picasso.LoadedFrom.DISK);
        }
    }
    /**
     * Shows an icon for a file on disk: images show their own content, videos show a frame, and
     * other types get the same drawables as getIconFromName. For a directory nothing is loaded, so
     * the view keeps whatever it showed before.
     */
    public static void setAppIconForFile(Context context,File file,ImageView imageView)
    {
        if(!file.isDirectory())
        {
            String filename=file.getName().toLowerCase();
            if(filename.endsWith(".jpg")||filename.endsWith(".jpeg")||filename.endsWith(".gif")||filename.endsWith(".png"))
            {
                // Loads the image file itself, cropped to a 40 dp square; because the memory cache
                // is skipped, each call decodes the file again.
                Picasso.with(context).load(file).centerCrop().resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            }
            else if(filename.endsWith(".mp4")||filename.endsWith(".flv")||filename.endsWith(".3gp")||filename.endsWith(".avi")||filename.endsWith(".mpeg")||filename.endsWith(".mkv"))
            {

                // The shared Picasso.with instance is not given this handler. A separate instance
                // with the handler registered is therefore built once and kept.
                VideoRequestHandler videoRequestHandler=new VideoRequestHandler();
                // A new handler is made on every call, but only the one from the first video call
                // is registered, and later ones just supply the scheme string. The application
                // context is used because this instance lives in a static field beyond any one
                // Activity.
                if (videoPicasso == null)
                    videoPicasso = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(videoRequestHandler).build();
                // Unlike the other branches, this load is neither resized nor kept out of the
                // memory cache. If the thumbnail load fails, the video drawable is shown instead.
                // The path goes in encoded, so a name with "#", "?" or "%" reads back as the same path.
                videoPicasso.load(new Uri.Builder().scheme(videoRequestHandler.SCHEME_VIDEO).path(file.getAbsolutePath()).build()).error(R.drawable.video).into(imageView);

            }
            else if(filename.endsWith(".mp3")||filename.endsWith(".wav")||filename.endsWith(".m4a"))
            {
                // The branches from here on follow getIconFromName's list in the same order.
                Picasso.with(context).load(R.drawable.music).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            }
            else if(filename.endsWith(".pdf"))
            {
                Picasso.with(context).load(R.drawable.pdf).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            } else if(filename.endsWith(".xls")||filename.endsWith(".xlsx"))
            {
                Picasso.with(context).load(R.drawable.xlsx).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            } else if(filename.endsWith(".ppt")||filename.endsWith(".pptx"))
            {
                Picasso.with(context).load(R.drawable.ppt).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            } else if(filename.endsWith(".doc")||filename.endsWith(".docx"))
            {
                Picasso.with(context).load(R.drawable.word).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            } else if(filename.endsWith(".txt")||filename.endsWith(".html"))
            {
                Picasso.with(context).load(R.drawable.editor).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            } else if(filename.endsWith(".apk"))
            {
                Picasso.with(context).load(R.drawable.android).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            } else if(filename.endsWith(".jar"))
            {
                Picasso.with(context).load(R.drawable.jar).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            } else if(filename.endsWith(".zip"))
            {
                Picasso.with(context).load(R.drawable.zip).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            } else
            {
                Picasso.with(context).load(R.drawable.blank_file).resize((int) dipToPixels(context, 40.0f),(int) dipToPixels(context, 40.0f)).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
            }
        }
    }

}
