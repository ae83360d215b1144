/*
 * Static helpers that load photos from disk at reduced size, stamp them with coordinates and a
 * timestamp, and save them as JPEGs. process drives the main path. It reads the EXIF orientation
 * and decodes the file, downsampling through decodeFile when a side exceeds IMAGE_MAX_SIZE. It
 * then rotates the pixels upright, passes the result to createWaterMark and overwrites the same
 * file. The resizeImage overloads decode a file for display, sized from a view's layout params or
 * from a fixed 250-pixel bound, and getImagePath gives the per-assignment, per-activity folder for
 * photos.
 */
package com.dranerel.ericssongeotagging.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.ImageView;

import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.adapter.Gambar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class PhotoProcessing {
	
	/**
	 * Largest side, in pixels, that process decodes without downsampling, and the bound decodeFile
	 * scales toward; resizeImage(String) shadows it with a local 250.
	 */
	static int IMAGE_MAX_SIZE = 640;
	
	/**
	 * Returns a copy of src with lat, lon and the current date-time drawn as red bold text near
	 * the top-left corner, one line each. Any exception or out-of-memory error during the copy or
	 * drawing gives null instead of propagating.
	 */
	public static Bitmap createWaterMark(Bitmap src, String lat, String lon) {
		int x = 20;
        int y = 20;
        int size = 15;

        Bitmap result;
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            // Drawing goes onto a new bitmap of the same size and config, so src itself is not
            // drawn on.
            result = Bitmap.createBitmap(w, h, src.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(src, 0, 0, null);
            
            Paint paint = new Paint();
            paint.setTextSize(size);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setColor(Color.rgb(255, 0, 0));
            paint.setAntiAlias(true);
            
            Date d = new Date(System.currentTimeMillis());
            // The stamp uses the default locale's date-time format.
            DateFormat df = DateFormat.getDateTimeInstance();
            
            
            // y is the text baseline, so with size 15 the three lines sit at 20, 40 and 60, each
            // 20 pixels apart.
            canvas.drawText(lat, x, y, paint);
            canvas.drawText(lon, x, 40, paint);
            canvas.drawText(df.format(d), x, 60, paint);
        }
        catch (IllegalArgumentException e) {
            result = null;
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            result = null;
            e.printStackTrace();
        }
        catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        
        return result;
	}
	
	/**
	 * Decodes imagePath scaled to about the view's layout size. A bounds-only pass reads the photo
	 * size without allocating pixels, and the sample factor is the smaller whole-number ratio, so
	 * both sides stay at least as large as the target. Example: a 2000x1500 photo for a 200x200
	 * view gives min(10, 7) = 7, which the decoder rounds down to 4, yielding 500x375.
	 */
	public static Bitmap resizeImage(ImageView imageView, String imagePath){
		Bitmap bitmap = null;
		
		int targetW = imageView.getLayoutParams().width;
		int targetH = imageView.getLayoutParams().height;
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, option);
		
		int photoW = option.outWidth;
		int photoH = option.outHeight;
		
		if(photoW!=0&&photoH!=0){
			int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
			
			option.inJustDecodeBounds = false;
			option.inSampleSize = scaleFactor;
			option.inPurgeable = true;
			
			bitmap = BitmapFactory.decodeFile(imagePath, option);
		}
		
		return bitmap;
	}
	
	/**
	 * Same sizing as the ImageView overload, with the target size read from the Gambar's layout
	 * params.
	 */
	public static Bitmap resizeImage(Gambar imageView, String imagePath){
		Bitmap bitmap = null;
		
		int targetW = imageView.getLayoutParams().width;
		int targetH = imageView.getLayoutParams().height;
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, option);
		
		int photoW = option.outWidth;
		int photoH = option.outHeight;
		
		if(photoW!=0&&photoH!=0){
			int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
			
			option.inJustDecodeBounds = false;
			option.inSampleSize = scaleFactor;
			option.inPurgeable = true;
			
			bitmap = BitmapFactory.decodeFile(imagePath, option);
		}
		
		return bitmap;
	}
	
	/**
	 * Writes bmp as a quality-100 JPEG to filename, replacing any existing file. The whole image
	 * is encoded in memory before any bytes are written; a failed write throws.
	 */
	public static void writeToFile(Bitmap bmp, String filename) throws IOException {
		File f = new File(filename);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();  
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
		byte[] bitmapdata = bos.toByteArray();  
		
		FileOutputStream fos = new FileOutputStream(f);
		
		fos.write(bitmapdata);
		fos.flush();
		fos.close();
	}
	
	/**
	 * Rewrites filename in place as an upright, watermarked JPEG and returns the bitmap that was
	 * saved, or null when the photo cannot be read or written.
	 */
	public static Bitmap process(String filename, String lat, String lon){
		Bitmap response = null;
		
		try {
			// Orientation is read from the original file first, because the file is overwritten at
			// the end with a JPEG built from already-rotated pixels.
			ExifInterface oldExif = new ExifInterface(filename);
			
			FileInputStream fis = new FileInputStream(filename);
			
			byte[] data = org.apache.commons.io.IOUtils.toByteArray(fis);
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			
			// Only the bounds are decoded from the in-memory bytes, to choose the decode path; the
			// pixels are decoded from the file afterwards.
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			fis.close();
			
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Photos within 640x640 are decoded at full size; larger ones take decodeFile's
			// sampled decode, so 4000x3000 comes back as 1000x750.
			if(width <= IMAGE_MAX_SIZE && height <= IMAGE_MAX_SIZE)
				response = BitmapFactory.decodeFile(filename);
			else
				response = decodeFile(filename);
			if(response == null)
				return null;
			
			// The tag defaults to 1 (normal), so a photo without orientation data gets no
			// rotation; mirrored orientations also fall to the default case.
			int orientation = oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		    Matrix matrix = new Matrix();
		    switch (orientation) {
		    case ExifInterface.ORIENTATION_ROTATE_90:
		        matrix.postRotate(90);
		        break;
		    case ExifInterface.ORIENTATION_ROTATE_180:
		        matrix.postRotate(180);
		        break;
		    case ExifInterface.ORIENTATION_ROTATE_270:
		        matrix.postRotate(270);
		        break;
		    case ExifInterface.ORIENTATION_NORMAL:
		    default:
		    	matrix.postRotate(0);
		    }
		    
			// Bakes the rotation into the pixels by copying through the matrix with filtering; a
			// 90 or 270 turn swaps width and height.
			response = Bitmap.createBitmap(response, 0, 0, 
			        response.getWidth(), response.getHeight(), matrix, true);
			
			response = createWaterMark(response, lat, lon);
			
			FileOutputStream out = null;
			
		    // Overwrites the original photo in place; any IOException along the way makes the
		    // method return null.
		    out = new FileOutputStream(filename);
		    response.compress(Bitmap.CompressFormat.JPEG, 100, out);
		    out.flush();
			out.close();
		} catch (IOException e) {
			response = null;
		}
		
		return response;
	}
	
	//decodes image and scales it to reduce memory consumption
    private static Bitmap decodeFile(String filename){
    	File f = new File(filename);
    	
    	Bitmap b = null;
    	try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;

            int width=o.outWidth, height=o.outHeight;
            if(width> IMAGE_MAX_SIZE ||height> IMAGE_MAX_SIZE){
            	if(width > height){
            		// Landscape: the short-side target is scaled from the bound and padded by 8,
            		// and the sample is ceil(height / target). Example: 4000x3000 gives
            		// 640*3000/4000 = 480, then 488, ceil(3000/488) = 7, which the decoder rounds
            		// down to 4 for 1000x750.
            		int max_height = (IMAGE_MAX_SIZE * height) / width;
            		max_height = max_height + 8;
            		scale = (int)Math.ceil((float)height * 1f/(float)max_height);
            	}else{
            		// Portrait or square: the target width is reduced by 8 instead. Example:
            		// 3000x4000 gives 480, then 472, ceil(3000/472) = 7, again decoded with 4 to
            		// 750x1000.
            		int max_width = (IMAGE_MAX_SIZE * width) / height;
            		max_width = max_width - 8;
            		scale = (int)Math.ceil((float)width * 1f/(float)max_width);
            	}
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is opened because the bounds pass already read the first one to its
            // end.
            FileInputStream fis1 = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis1, null, o2);
            fis1.close();
        } catch (IOException e) {
        }
        return b;
    }
    
 /* decodes image and scales it to reduce memory consumption */
    
    public static Bitmap resizeImage(String filename) {

        File f = new File(filename);

        Bitmap b = null;
        // This local 250 shadows the class field, so this decode aims at small previews rather
        // than process's 640, with the same arithmetic as decodeFile. Example: 1000x800 gives
        // 250*800/1000 = 200, then 208, ceil(800/208) = 4, decoding to 250x200.
        int IMAGE_MAX_SIZE = 250;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;

            int width = o.outWidth, height = o.outHeight;
            if (width > IMAGE_MAX_SIZE || height > IMAGE_MAX_SIZE) {
                if (width > height) {
                    int max_height = (IMAGE_MAX_SIZE * height) / width;
                    max_height = max_height + 8;
                    scale = (int) Math.ceil((float) height * 1f
                            / (float) max_height);
                } else {
                    int max_width = (IMAGE_MAX_SIZE * width) / height;
                    max_width = max_width - 8;
                    scale = (int) Math.ceil((float) width * 1f
                            / (float) max_width);
                }
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream fis1 = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis1, null, o2);
            fis1.close();
        } catch (IOException e) {
        }
        return b;
    }
	
	/**
	 * Returns the folder geotagging/<assignment_id>-<activity_id> under external storage, with the
	 * ids taken from the session, creating it if missing. Example: assignment 12 and activity 5
	 * give .../geotagging/12-5; a missing id falls back to -1, giving -1--1.
	 */
	public static String getImagePath(Context context){
		Session session = new Session(context);
		
		long assignment_id = session.getSessionLong("assignment_id", -1);
		long activity_id = session.getSessionLong("activity_id", -1);
		
		String combination = assignment_id + "-" + activity_id;
		
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + combination + File.separator);
		if(!path.exists())
			path.mkdirs();
		
		return path.getAbsolutePath();
	}

}
