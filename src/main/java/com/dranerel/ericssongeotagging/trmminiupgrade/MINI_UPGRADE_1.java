/*
 * Builds the view for a fragment that shows two signature images, each loaded from a file named by
 * a stored form value, and gives both ImageViews and their click listeners to the host activity.
 * The host must be a MainTRMMiniUpgrade, because every field and listener goes through a cast of
 * getActivity().
 */
package com.dranerel.ericssongeotagging.trmminiupgrade;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;

import org.json.JSONException;

public class MINI_UPGRADE_1 extends Fragment {
	public MINI_UPGRADE_1() {
	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		new Session(getActivity());
		// Passing false lets the fragment framework attach the view to the container itself.
		View rootView = inflater.inflate(R.layout.mini_upgrade_1, container, false);
		((MainTRMMiniUpgrade) getActivity()).__signTelkom = (ImageView) rootView.findViewById(R.id.signTelkom);
		((MainTRMMiniUpgrade) getActivity()).__signEricsson = (ImageView) rootView.findViewById(R.id.signEricsson);

		try {
            // If either lookup throws a JSONException, neither image is loaded, but the listeners
            // below are still attached.
            String signTelkom = JsonForm.getValue("atp", "value1",
					"signTelkom");
            String signEricsson = JsonForm.getValue("atp", "value1",
					"signEricsson");


            // An empty name leaves the image the layout gives the view.
            if (signTelkom.length() > 0) {
                // The path is the image directory plus the name, so a directory "/x/img" and the
                // name "a.png" give "/x/img/a.png".
                String _path = PhotoProcessing.getImagePath(getActivity()) + File.separator
                        + signTelkom;
                File file = new File(_path);
                // A missing file leaves the view unchanged; a file BitmapFactory cannot decode
                // gives null, which clears the image.
                if (file.exists()) {

                    Bitmap _bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ((MainTRMMiniUpgrade) getActivity()).__signTelkom.setImageBitmap(_bitmap);

                }
            }
            if (signEricsson.length() > 0) {
                String _path = PhotoProcessing.getImagePath(getActivity()) + File.separator
                        + signEricsson;
                File file = new File(_path);
                if (file.exists()) {
                    Bitmap _bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ((MainTRMMiniUpgrade) getActivity()).__signEricsson.setImageBitmap(_bitmap);
                }
            }
        } catch (JSONException e) {
				e.printStackTrace();
		}
		((MainTRMMiniUpgrade) getActivity()).__signTelkom.setOnClickListener(((MainTRMMiniUpgrade) getActivity()).listenerTelkom);
		((MainTRMMiniUpgrade) getActivity()).__signEricsson.setOnClickListener(((MainTRMMiniUpgrade) getActivity()).listenerEricsson);
		// The view is returned whether or not the images loaded.
		return rootView;
	}
}
