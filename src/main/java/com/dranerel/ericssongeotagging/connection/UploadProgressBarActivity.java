/*
 * Shows one row per running upload from the shared queue and links each row's bar and labels back
 * to its UploadMultipartInfo, so upload threads can update them. Calls arriving from those threads
 * (setProgress, removeProgressBar, sleep_mode) post their view changes with runOnUiThread. When an
 * upload finishes, its row shows a completion message; 20 seconds later a timer task hides it and
 * rebuilds the whole list from the queue's current state. Leaving through the back key or the menu
 * item stores an "isUpload" flag of true in the Session.
 */
package com.dranerel.ericssongeotagging.connection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UploadProgressBarActivity extends Activity {
	LinearLayout layout;
	TextView upload_empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_progressbar);
		
		layout = (LinearLayout) findViewById(R.id.upload_progressbar_layout);
		upload_empty = (TextView) findViewById(R.id.upload_progressbar_layout_blank);
		// Hidden until __showProgressBars finds both lists empty.
		upload_empty.setVisibility(View.GONE);
		__showProgressBars();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.upoad_menu, menu);		    
			
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    // Handle presses on the action bar items
		    switch (item.getItemId()) {
		        case R.id.back_btn:
		        	// Same flag as onBackPressed sets, so either way of leaving records it before
		        	// the screen closes.
		        	Session session = new Session(getApplicationContext());
					session.createSessionBoolean("isUpload", true);	
					
		        	finish();
		            return true;
		        default:
		            return super.onOptionsItemSelected(item);
		    }
		}
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			
			Session session = new Session(getApplicationContext());
			session.createSessionBoolean("isUpload", true);	
		}	
		
		@Override
		protected void onResume() {
			super.onResume();
		}
		
		@SuppressLint("NewApi")
		private void __showProgressBars() {
			
			// Rebuilds from scratch each time, so earlier rows, finished ones included, are
			// dropped.
			layout.removeAllViews();
			
			ArrayList<UploadMultipartInfo> activeConn = UploadMultipartConnectionQueue.getInstance().getActiveConnection();
			ArrayList<UploadMultipartInfo> queueConn = UploadMultipartConnectionQueue.getInstance().getQueueConnection();
			
			// Only running uploads get rows; queued ones only keep the empty message from showing.
			if(activeConn.size() > 0 || queueConn.size() > 0) {				
				layout.setVisibility(View.VISIBLE);
				for(int i = 0; i < activeConn.size(); i++) {
					UploadMultipartInfo info  = activeConn.get(i);
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View upload_holder = inflater.inflate(R.layout.upload, layout, false);
					
					ProgressBar pb = (ProgressBar) upload_holder.findViewById(R.id.progress_bar_upload);
					TextView filename = (TextView) upload_holder.findViewById(R.id.progress_bar_upload_text_filename);
					TextView percentage = (TextView) upload_holder.findViewById(R.id.percentage_text);							
					// Bar units are 1000 bytes plus one, so the max is at least 1. For example,
					// 2,500,000 bytes gives a max of 2501, and a length still at -1 gives 1.
					pb.setMax((int)((info.getFileLength() / 1000)) + 1);
					pb.setProgress((int)(info.getStart() / 1000) + 1);
					
					String[] filename_split = info.getFilename().split("/");
					String filename_text = filename_split[filename_split.length - 1];
					
					// Divides by 1000 at most twice to pick a unit: 2,500,000 bytes becomes 2500
					// KB, then "2.5 MB", while 800 bytes stays "800 B".
					double length = info.getFileLength();
					String satuan = "B";
					double temp = length / 1000;
					if(temp > 1) {
						length = temp;
						temp = length / 1000;
						satuan = "KB";
						if(temp > 1) { 
							length = temp;
							satuan = "MB";
						}
					} 
					
					
					filename.setText(filename_text.replace(".zip", "") + " (" + new DecimalFormat("##.##").format(length) + " " + satuan + ")");
					layout.addView(upload_holder);
					
					// Linking the views and this activity to the info lets setStart and done
					// update this row from the upload thread.
					info.setProgressBar(pb, percentage);
					info.setInfoFilename(filename);
					info.setMainActivity(this);
				}
			} else { 
				upload_empty.setText("Empty Queue");
				layout.setVisibility(View.GONE);
				upload_empty.setVisibility(View.VISIBLE);
			}			
			
		}
		
		/**
		 * Progress is given in bytes; the bar counts in steps of 1000 bytes.
		 */
		public void setProgress(final ProgressBar progressBar, final TextView percentage, final int progress) { 
			 runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// Uses the same +1 offset as the max. For example, progress 1,024,000 of
					// 2,500,000 bytes gives 1025 of 2501, shown as 40% by integer division.
					int p = (progress / 1000) + 1;			
					progressBar.setProgress(p);
					percentage.setText(String.valueOf(((p * 100) / progressBar.getMax())) + "%");
				}
			});
		}
		
		public void removeProgressBar(final ProgressBar progressBar, final TextView infoFilename, final TextView infoPercentage) { 
			runOnUiThread(new Runnable() {			
				@SuppressWarnings("deprecation")
				@Override
				public void run() {			
					progressBar.setVisibility(View.GONE);
					infoFilename.setVisibility(View.GONE);
					// The percentage label carries the completion message because the filename
					// label has just been hidden.
					infoPercentage.setText(infoFilename.getText().toString().replace(".zip", "") + " Submission Complete.");			
					
					NextQueue nextQueue = new NextQueue(infoPercentage);
					Timer timer = new Timer();
					// Each completion gets its own Timer; after 20 seconds NextQueue clears the
					// message and redraws the list.
					timer.schedule(nextQueue, 20000);
				}
			});
		}
		
		@SuppressWarnings("deprecation")
		public void sleep_mode(final ProgressBar progressBar,final boolean status) { 
			runOnUiThread(new Runnable() {				
				@SuppressLint("NewApi")
				@Override
				public void run() {					
					Drawable drawable;
					
					// true selects custom_progress_bar and false selects custom_progress_bar_blue
					// as the bar's background.
					if(status) { 
						drawable = getResources().getDrawable(R.drawable.custom_progress_bar);
					} else {
						drawable = getResources().getDrawable(R.drawable.custom_progress_bar_blue);
					}
					
					progressBar.setBackground(drawable);
				}
				
			});
		}
		
		/**
		 * Timer tasks run off the UI thread, so run() posts its view work back with runOnUiThread.
		 */
		private class NextQueue extends TimerTask { 
			
			TextView infoPercentage;
			
			public NextQueue(TextView infoPercentage) { 
				this.infoPercentage = infoPercentage;				
			}

			@Override
			public void run() {				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(infoPercentage != null) { 
							infoPercentage.setVisibility(View.GONE);
						}						
											
						// By now __remove has taken the finished upload out of the active list, so
						// the redraw leaves it out and shows any upload started since.
						__showProgressBars();
					}
				});
			}			
		}
}
