package com.dranerel.ericssongeotagging.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Full-screen pad where one signature is drawn with a finger. Save writes it as a PNG into the
 * current assignment's image folder (PhotoProcessing.getImagePath) and finishes with RESULT_OK and
 * the extra "fname", the bare file name such as "sign_1400000000000.png". Clear starts over, and
 * Back finishes with RESULT_CANCELED and no data.
 */
public class Signature extends Activity {
	
	private SignatureView __signatureView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// signature_dialog is an empty container; the drawing view fills it.
		ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.signature_dialog, null);
		__signatureView = new SignatureView(this);
		__signatureView.setBackgroundResource(R.drawable.signature_view_background);
		root.addView(__signatureView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sign_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			__save();
			return true;
		case R.id.action_clear:
			__signatureView.clear();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * An empty pad is not saved. On a write error the pad stays open so the user can try again.
	 */
	private void __save() {
		if (!__signatureView.isSigned()) {
			Toast.makeText(getApplicationContext(), "Please sign before saving", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String fname = "sign_" + System.currentTimeMillis() + ".png";
		File file = new File(PhotoProcessing.getImagePath(getApplicationContext()), fname);
		Bitmap bitmap = __signatureView.getBitmap();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("PNG compression failed");
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Failed to save signature", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
		}
		
		Intent result = new Intent();
		result.putExtra("fname", fname);
		setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * Black 5px round-capped strokes following the finger. The background set on the view is
	 * part of the saved picture.
	 */
	private static class SignatureView extends View {
		private Path __path = new Path();
		private Paint __paint = new Paint();
		private boolean __signed = false;
		
		public SignatureView(Context context) {
			super(context);
			__paint.setAntiAlias(true);
			__paint.setColor(Color.BLACK);
			__paint.setStyle(Paint.Style.STROKE);
			__paint.setStrokeJoin(Paint.Join.ROUND);
			__paint.setStrokeCap(Paint.Cap.ROUND);
			__paint.setStrokeWidth(5f);
		}
		
		public boolean isSigned() {
			return __signed;
		}
		
		public void clear() {
			__path.reset();
			__signed = false;
			invalidate();
		}
		
		/**
		 * Snapshot of the view as shown, background included.
		 */
		public Bitmap getBitmap() {
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			draw(canvas);
			return bitmap;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(__path, __paint);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				__path.moveTo(x, y);
				// A tap with no movement still leaves a dot.
				__path.lineTo(x + 0.5f, y);
				__signed = true;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Points batched since the last event keep fast strokes smooth.
				for (int i = 0; i < event.getHistorySize(); i++) {
					__path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				__path.lineTo(x, y);
				break;
			default:
				return false;
			}
			
			invalidate();
			return true;
		}
	}
}
