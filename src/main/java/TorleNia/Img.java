/*
 * Shows one image file in a view, decoding only the part that is on screen and letting a
 * two-finger pinch zoom into it. The constructor reads only the image size. The first draw builds
 * a region decoder and starts a background decode of the whole image. Each pinch step becomes a
 * screen rectangle that zoom() maps to image pixels for a new decode. The decode tasks, the touch
 * handler and the draw share the options object, the sample sizes and the bitmap field, and each
 * finished decode triggers a redraw and a search for the smallest sample size that still fits in
 * memory.
 */
package TorleNia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Img extends View {
	private Paint paint;
	private int width, height;
	private Bitmap origBmp;
	private Bitmap imageBmp = null;
	/**
	 * Pointer spread at the start of a pinch, or 0 when no pinch is under way; it is set on the
	 * first two-finger move and cleared once one pointer or fewer is left.
	 */
	private int distance = 0;
	/**
	 * Spread at the last zoom step; the next step needs the spread to differ from it by more than
	 * NO_OF_PIXEL_EXCEED_ZOOM.
	 */
	private int prevDist;
	private BitmapRegionDecoder decoder = null;
	/**
	 * Shared by every decode: at first it only holds the image bounds, and later decodeRegion sets
	 * its sample size before each region decode.
	 */
	private BitmapFactory.Options options=null;
	private DecodeImg decodeImg;
	private int imgWidth,imgHeight;
	/**
	 * Before the first zoom step, a pinch must change the spread by more than this many pixels
	 * from its start.
	 */
	private int NO_OF_PIXEL_EXCEED_ZOOM_START=7;
	private int NO_OF_PIXEL_EXCEED_ZOOM=7;
	
	// Zoom step, in percent of the view width
	private float ZOOM_FACTOR=1.7f;
	/**
	 * Number of zoom steps in, from 0 up to 58, since a 59th step would reach about 100.3 percent.
	 */
	private int ZOOM_COUNT=0;
	/**
	 * Sample size of the first decode, worked out for the full view; it stays 0 until that decode
	 * runs.
	 */
	private int MAX_IN_SAMPLE_SIZE=0;
	/**
	 * Smallest sample size that still decoded the whole image, found by minSampling; it stays 0
	 * until an OutOfMemoryError sets it, and it is used for every later decode.
	 */
	private int MIN_IN_SAMPLE_SIZE=0;
	/**
	 * Pinch center saved when zooming starts, so later steps zoom around the same point.
	 */
	private PointF prevCenter;
	private Context context;
	public Img(Context c, File f) {
		super(c);
		context=c;
		file=f;
		try {
			ins=new FileInputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// Decoding only the bounds loads no pixels, just outWidth and outHeight, which give the
		// image size used to map screen points.
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), options);
		imgWidth=options.outWidth;
		imgHeight=options.outHeight;
		Log.e("ss","imgWidth="+imgWidth+" ,imgHeight="+imgHeight);
		
	}

	/**
	 * Called by zoom() with the region's screen corners just before the new decode starts, so that
	 * the shared options are set for full decoding.
	 */
	private void optimizeImage(PointF p1Screen,PointF p2Screen){
		int width=(int) Math.abs(p1Screen.x-p2Screen.x);
		int height=(int) Math.abs(p1Screen.y-p2Screen.y);
		int t=new Image().calculateInSampleSize(options, width, height);
		Log.e("ss", "insample size="+t+
				"width="+width+
				"height="+height);
		options.inSampleSize = 4;
		options.inJustDecodeBounds=false;
		
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.e("ss", "min samples size=" + new Image().CalculateAppInSampleSize(file));
		// Width and height come from the canvas on each draw, so the first draw sets them before
		// any decode or zoom uses them.
		getContentDimension(canvas);
		if (decoder == null) {
			// a file that could not be opened has nothing to decode
			if (ins == null)
				return;
			try {
				// create a region decoder; it has read the whole stream
				decoder = BitmapRegionDecoder.newInstance(ins, false);
				ins.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				// no decoder: nothing to decode or zoom into
				return;
			}

			// The first decode maps the whole view onto the whole image.
			PointF p1S = new PointF(0f, 0f);
			PointF p2S = new PointF(width, height);
			
			
			PointF p1I= new PointF(0f, 0f);
			PointF p2I = new PointF(imgWidth, imgHeight);
			
			decodeImg=new DecodeImg(p1S, p2S,p1I, p2I);
			decodeImg.execute();
		}
		Log.e(null, "on draw called");
		if (imageBmp != null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Clear canvas (Prevent overlap)
			canvas.drawRGB(10, 20, 45);
			// set color to paint
			paint.setColor(Color.GREEN);
			// Whatever its pixel size, the decoded region is stretched to fill the view; a null
			// source rectangle means the whole bitmap.
			canvas.drawBitmap(imageBmp, null, new Rect(0, 0, width, height), null);
		}
	}

	private void getContentDimension(Canvas c) {
		width = c.getWidth();
		height = c.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int pointerIndex = event.getActionIndex();
		event.getPointerId(pointerIndex);
		int maskedAction = event.getActionMasked();
		PointF center;
		int x, y;
		switch (maskedAction) {

		// A finger going down only logs its position; zooming happens on the moves that follow.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			PointF f = new PointF();
			f.x = event.getX(pointerIndex);
			f.y = event.getY(pointerIndex);
			Log.e("ss", "Pointer at (" + f.x + "," + f.y + ")");
		}
			return true;
		case MotionEvent.ACTION_MOVE:

			// Only a move with two or more pointers can zoom, and the spread is measured between
			// the first and the last pointer.
			if (event.getPointerCount() > 1) {
				x = (int) MotionEventCompat.getX(event, 0);
				y = (int) MotionEventCompat.getY(event, 0);
				int x1 = (int) MotionEventCompat.getX(event,
						event.getPointerCount() - 1);
				int y1 = (int) MotionEventCompat.getY(event,
						event.getPointerCount() - 1);
				PointF p1 = new PointF();
				p1.x = x;
				p1.y = y;
				PointF p2 = new PointF();
				p2.x = x1;
				p2.y = y1;
				int d = calculateDistance(p1, p2);
				center = findCenter(p1, p2);
				// While zoomed in, the saved center is reused, so the zoom point does not drift as
				// the fingers move.
				if(ZOOM_COUNT!=0){
					center=prevCenter;
				}else{
				prevCenter=center;
				}
				// The first move of a pinch only records the baseline spread; the break skips the
				// reset below because two pointers are still down.
				if (distance == 0) {
					distance = d;
					prevDist = d;
					break;
				}
				
				// A step needs a change of more than 7 px since the last step and, before the
				// first step, also more than 7 px from the pinch start. For example, with a start
				// spread of 300, moving to 305 does nothing and moving to 310 zooms one step.
				if ((Math.abs(distance - d) > NO_OF_PIXEL_EXCEED_ZOOM_START || ZOOM_COUNT != 0)
						&& (Math.abs(prevDist - d) > NO_OF_PIXEL_EXCEED_ZOOM)) {

					// Pinching in steps back out one level; at level 0 it moves the center to the
					// middle of the view instead, and zoom(0) then decodes the full view again.
					if (d < prevDist) {
						
						if(ZOOM_COUNT!=0){
							Log.e("ss", "negative zoom");
							ZOOM_COUNT--;
						}else{
							center.x=width/2f;
							center.y=height/2f;
						}

					} else{
						 Log.e("ss", "Positive zoom");
						 // a zoom of 100% or more leaves no region to decode
						 if ((ZOOM_COUNT + 1) * ZOOM_FACTOR < 100)
							 ZOOM_COUNT++;
					}
					// ZOOM_COUNT times 1.7 gives the zoom percent, so 10 steps give about 17.
					zoom(ZOOM_COUNT * ZOOM_FACTOR, center);
					prevDist = d;
					Log.e("ss","starting to zoom by"+ZOOM_COUNT);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			return true;
		}

		// Once at most one pointer remains, the pinch ends and the next two-finger move sets a new
		// baseline.
		if (event.getPointerCount() <= 1) {
			distance = 0;
		}
		return true;
	}


	/**
	 * Turns a zoom percent and a center into a view rectangle that is that percent narrower and
	 * keeps the view's aspect ratio, then starts decoding the matching image rectangle in place of
	 * the running decode.
	 */
	private void zoom(float zoom,PointF center) {
		// no decode was started: the image could not be opened or decoded
		if (decodeImg == null)
			return;
		Log.e("ss", "center=("+center.x+","+center.y+")");
		float ratio = (float) this.height / this.width;
		int x = (int) center.x;
		int y = (int) center.y;
		int nWidth = this.width - ((int) (((double) zoom / 100) * this.width));
		int nHeight = (int) (nWidth * ratio);
		// the region stays inside the view, and so inside the image, near an edge
		x = Math.max(nWidth / 2, Math.min(x, this.width - nWidth / 2));
		y = Math.max(nHeight / 2, Math.min(y, this.height - nHeight / 2));
		
		// With width 1000 and nWidth 800, x is held between 400 and 600, so a center at x=100
		// becomes 400 and the region spans 0 to 800.
		int screenx1 = x - nWidth / 2;
		int screeny1 = y - nHeight / 2;

		int screenx2 = x + nWidth / 2;
		int screeny2 = y + nHeight / 2;

		PointF p1 = getActualImgPoints(screenx1, screeny1);
		PointF p2 = getActualImgPoints(screenx2, screeny2);
		// A cancelled AsyncTask does not run onPostExecute, so only the newest task starts
		// minSampling and the redraw.
		decodeImg.cancel(true);
		decodeImg=new DecodeImg(new PointF(screenx1, screeny1), new PointF(screenx2, screeny2), p1,p2);
		optimizeImage(new PointF(screenx1, screeny1), new PointF(screenx2, screeny2));
		decodeImg.execute();
		// Redraws at once with the current imageBmp; the new decode redraws again when it
		// finishes.
		invalidate();
	}

	/**
	 * Scales a view point to image pixels on each axis: a 4000×3000 image in a 1000×1500 view
	 * gives ratios 4 and 2, so (250, 300) maps to (1000, 600).
	 */
	private PointF getActualImgPoints(int x, int y) {

		PointF p = new PointF();
		Log.e("ss", "canvas height,width="+height+","+width);
		float ratioX = (float) imgWidth / width;
		float ratioY = (float) imgHeight / height;
		Log.e("ss", "ratiox=" +ratioX+" ,ratioY=" +ratioY);
		p.x = (int) ((ratioX * x));
		p.y = (int) ((ratioY * y));
		Log.e("ss","points=("+x+","+y+")to("+p.x+","+p.y+")");
		return p;
	}

	/**
	 * Straight-line distance between the points, truncated to whole pixels.
	 */
	private int calculateDistance(PointF p1, PointF p2) {
		double n = Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2);
		return (int) Math.sqrt(n);
	}

	private PointF findCenter(PointF p1, PointF p2) {
		PointF p = new PointF();
		p.x = (p1.x + p2.x) / 2f;
		p.y = (p1.y + p2.y) / 2f;
		return p;
	}
private File file;
private InputStream ins;


	/**
	 * Runs on the background thread, picking the sample size and decoding the image rectangle into
	 * imageBmp. The screen size matters only on the first call, which computes MAX_IN_SAMPLE_SIZE
	 * from it; every later call uses MIN_IN_SAMPLE_SIZE.
	 */
	private void decodeRegion(PointF p1Screen, PointF p2Screen,PointF p1Img,PointF p2Img) {
		// Calculate the width
		int width = (int) Math.abs(p1Screen.x - p2Screen.x);
		// Calculate the height
		int height = (int) Math.abs(p1Screen.y - p2Screen.y);
		if (this.MAX_IN_SAMPLE_SIZE == 0) {
			this.MAX_IN_SAMPLE_SIZE = new Image().calculateInSampleSize(options, width, height);
			Log.e("ss", "insample size="+this.MAX_IN_SAMPLE_SIZE+
					"width="+width+
					"height="+height);
			options.inSampleSize = this.MAX_IN_SAMPLE_SIZE;
		} else {
			options.inSampleSize = MIN_IN_SAMPLE_SIZE;
		}

		options.inJustDecodeBounds = false;
		imageBmp = decoder.decodeRegion(
				new Rect((int)p1Img.x, (int)p1Img.y,
						(int)p2Img.x, (int)p2Img.y),
						options);
	}

	/**
	 * Decodes the whole image at MAX_IN_SAMPLE_SIZE minus 1, minus 2 and so on, down to 0, until
	 * an OutOfMemoryError; the size just above the failing one becomes MIN_IN_SAMPLE_SIZE, so with
	 * MAX 8 and a failure at 3 it is 4. If no size fails, MIN stays 0, and once MIN is set, later
	 * runs exit at once.
	 */
	private class minSampling extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			int samplesize=MAX_IN_SAMPLE_SIZE;
			
			while(MIN_IN_SAMPLE_SIZE==0 && samplesize!=0){
				samplesize--;
				try {
					BitmapFactory.Options op=new BitmapFactory.Options();
					op.inSampleSize=samplesize;
					op.inJustDecodeBounds=false;
					// only tries whether this sample size fits in memory: the shown bitmap stays
					decoder.decodeRegion(
							new Rect(0, 0,
									imgWidth, imgHeight),
									op);
					
				} catch (OutOfMemoryError e) {
					MIN_IN_SAMPLE_SIZE=samplesize+1;
					Log.e("ss", "min sampling=="+MIN_IN_SAMPLE_SIZE);
					break;
				}
			}
		
			
			
			return null;
		}
		
	}
	/**
	 * Holds one request's screen and image corners and decodes that region off the UI thread.
	 */
	private class DecodeImg extends AsyncTask<Void, Void, Void> {
		private PointF p1S, p2S, p1I, p2I;

		public DecodeImg(PointF p1Screen, PointF p2Screen,PointF p1Img,PointF p2Img) {
			this.p1S=p1Screen;
			this.p2S=p2Screen;
			this.p1I=p1Img;
			this.p2I=p2Img;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			decodeRegion(p1S,p2S,p1I,p2I);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread: keeps the new bitmap, starts the minimum sample search and
			// redraws.
			origBmp = imageBmp;
			new minSampling().execute();
			invalidate();
			super.onPostExecute(result);
		}

	}
}
