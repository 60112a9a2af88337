/*
 * A chat message bubble. setUpComponents inflates the sender or receiver layout depending on
 * isSending, gives the message and preview containers rounded backgrounds in the bubble colour,
 * and fills in the avatar, the text and a TextProgressView. For file messages, setProgress drives
 * the bar and the info line until 100, then shows a preview: a thumbnail for image names, an app
 * icon for other files. setFilePath makes a tap open the file through a FileProvider content URI,
 * with a MIME type picked from the extension. isSending and setBackColor take effect only if set
 * before setUpComponents, and the progress and preview methods work only after it.
 */
package GUI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravania.pokhrel.filechooser.helpers.UTILS;
import com.app.soorya_lp.qiks.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class my_view extends LinearLayout {
    /**
     * Bubble colour, read only in setUpComponents for the container backgrounds and the progress
     * bar's background.
     */
    private int color;
    private ImageView descriptiveImage;
    public String filePath;
    public CircleImageView img;
    private Bitmap imgBitmap;
    public TextView msg,info;
    private TextProgressView textProgressView;
    private int progress = 0;
    private Boolean isFile = false;
    /**
     * Chooses the sender or receiver layout, and the "Sending" or "Downloaded" wording in
     * setProgress.
     */
    public Boolean isSending = false;

    public void setUpComponents(ImageView img,String msg,String info,  Boolean prev,Boolean isFile){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout viewLayout;
        if(isSending){
             viewLayout =  (LinearLayout)inflater.inflate(R.layout.msg_sender, null);
        } else viewLayout =  (LinearLayout)inflater.inflate(R.layout.msg_receiver, null);

        this.img = ((CircleImageView) viewLayout.findViewById(R.id.grp_image));
        // When prev is true, the avatar is hidden but keeps its space, because INVISIBLE views
        // still take part in layout. Otherwise the bitmap is copied from the given ImageView,
        // which must hold a BitmapDrawable.
        if(!prev) {
            imgBitmap = ((BitmapDrawable)img.getDrawable()).getBitmap();
            this.img.setImageBitmap(imgBitmap);
        }else{
            this.img.setVisibility(INVISIBLE);

        }
        LinearLayout msgContent = (LinearLayout)viewLayout.findViewById(R.id.msgContent);
        LinearLayout descriptiveImageContainer = (LinearLayout)viewLayout.findViewById(R.id.descriptiveImgContainer);
        // setBackground exists only from API 16 (JELLY_BEAN), so older versions use
        // setBackgroundDrawable. Each container gets its own drawable, since getShape builds a new
        // one on every call.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
            msgContent.setBackgroundDrawable(getShape(color));
            descriptiveImageContainer.setBackgroundDrawable(getShape(color));
        } else{
            msgContent.setBackground(getShape(color));
            descriptiveImageContainer.setBackground(getShape(color));
        }
            textProgressView = (TextProgressView) viewLayout.findViewById(R.id.textProgress);
            this.msg = ((TextView) viewLayout.findViewById(R.id.grp_name));
            // File names are kept to a single line.
            if(isFile) this.msg.setMaxLines(1);
            this.info = ((TextView) viewLayout.findViewById(R.id.grp_info));
            this.descriptiveImage = (ImageView) viewLayout.findViewById(R.id.descriptiveImg);
            this.msg.setText(msg);
            this.info.setText(info);


            // The bar's background takes the bubble colour, so only the filled part, drawn in the
            // progress colour, stands out.
            textProgressView.setBackgroundColor(color);
            addView(viewLayout);
    }
    private Context context;
    private Paint paint;
    public my_view(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
    }
    /**
     * Progress 0 shows pending, 100 resets the bar and shows the preview; a NullPointerException
     * before setUpComponents is swallowed.
     */
    public void setProgress(int prog,int speed){
        try{
            if(prog==0){
               info.setText("Pending.....");
            } else{
                // For example, 40% at 120 KB/s while sending fills 40% of the bar and shows
                // "Sending: 40% at:120KB/s".
                textProgressView.setProgress(prog);
                if (isSending) info.setText("Sending: " + prog + "% at:" + speed + "KB/s");
                else info.setText("Downloaded: " + prog + "% at:" + speed + "KB/s");
                if (prog == 100) {
                    // At 100 the bar is emptied and completion text replaces the percentage.
                    textProgressView.setProgress(0);
                    if (isSending)
                        info.setText("Sending Completed");
                    else info.setText("Downloaded Completed");
                    info.setTextColor(Color.WHITE);
                    // setDescriptiveImage reads filePath, so setFilePath must come first. Without
                    // it, the NullPointerException is swallowed and the preview container stays
                    // hidden.
                    setDescriptiveImage();
                    ((LinearLayout) descriptiveImage.getParent()).setVisibility(VISIBLE);
                }
            }
        } catch(NullPointerException e){

        }
    }
    public void setBackColor(int color){
        this.color = color;
    }
    public void setFilePath(String path){
        isFile = true;
        this.filePath = path;
        // Each call replaces the click listener. The listener reads the filePath field when
        // clicked, so the latest path is the one opened.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    openFile(context,new File(filePath));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    // Raised by startActivity when no installed app handles the intent's data and
                    // type.
                    Toast.makeText(context, "No app can open this file", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    public void setProgressColor(int color){
        // textProgressView exists only after setUpComponents.
        textProgressView.setProgressColor(color);
    }

    public void openFile(Context context, File url) throws IOException {
        // A content URI from the app's FileProvider, read-only for the app that opens it: a file://
        // URI in an Intent is refused from Android 7 on.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", url);

        // The type is picked from the name's last extension only, so "a.docs.txt" is text.
        String extension = url.getName();
        extension = extension.toLowerCase();
        extension = extension.substring(Math.max(0, extension.lastIndexOf('.')));
        // The checks below use contains and the first match wins, so ".docx" is already caught by
        // ".doc" and ".mpeg" by ".mpg" or ".mpeg".
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Pick the intent (mime) type by comparing the file name with known extensions,
        // so Android knows what application to use to open the file
        if (extension.contains(".doc") || extension.contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (extension.contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (extension.contains(".ppt") || extension.contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (extension.contains(".xls") || extension.contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (extension.contains(".zip") || extension.contains(".rar")) {
            // Archive file
            intent.setDataAndType(uri, extension.contains(".rar") ? "application/x-rar-compressed" : "application/zip");
        } else if (extension.contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (extension.contains(".wav") || extension.contains(".mp3")) {
            // Audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (extension.contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (extension.contains(".jpg") || extension.contains(".jpeg") || extension.contains(".png")) {
            // Image file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (extension.contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (extension.contains(".3gp") || extension.contains(".mpg") || extension.contains(".mpeg") || extension.contains(".mpe") || extension.contains(".mp4") || extension.contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else if (extension.contains(".apk")) {
            // APK file
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // A wildcard type lets any app that accepts generic content be offered.
            intent.setDataAndType(uri, "*/*");
        }

        // NEW_TASK allows starting from a non-Activity context, and the read grant lets the
        // receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
    public void setDescriptiveImage(){
        String lowerPath = filePath.toLowerCase();
        // Names are matched by their lowercase ending. Matching images get a 100 dp square,
        // centre-cropped thumbnail that bypasses Picasso's memory cache, so the file is read fresh
        // from disk each time.
        if(lowerPath.endsWith("jpg")||lowerPath.endsWith("jpeg")||lowerPath.endsWith("gif")||lowerPath.endsWith("png")
                ){
            Picasso.with(context)
                    .load(new File(filePath))
                    .centerCrop()
                    .resize((int)UTILS.dipToPixels(context,100),(int)UTILS.dipToPixels(context,100))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(descriptiveImage);
        } else{
            // Other files show an app icon through UTILS.setAppIconForFile.
            UTILS.setAppIconForFile(getContext(),new File(filePath),descriptiveImage);
        }
    }

    public GradientDrawable getShape(int color) {
        GradientDrawable shape = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, so the corners are 8 pixels at any screen
        // density.
        shape.setCornerRadius(8);
        shape.setColor(color);
        return shape;
    }

}
