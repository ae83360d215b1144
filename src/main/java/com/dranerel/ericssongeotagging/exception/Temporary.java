/*
 * Acts as a short-lived routing screen: on each resume it reads integer extras from the launching
 * intent, records in the session whether the form is the "fe" or "ne" variant, loads the default
 * JSON form for the stored form id, then starts one of six target activities chosen by the form
 * code and finishes itself. A missing intent, missing extras or an unknown code finishes it
 * without starting anything, so it never stays open past one resume.
 */
package com.dranerel.ericssongeotagging.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;
import com.dranerel.ericssongeotagging.trmatp.MainTRMATP;
import com.dranerel.ericssongeotagging.trmcapture.MainTRMCapture;
import com.dranerel.ericssongeotagging.trmconfig.MainTRMConfig;
import com.dranerel.ericssongeotagging.trminstallation.MainTRMInstallation;
import com.dranerel.ericssongeotagging.trmminiupgrade.MainTRMMiniUpgrade;

import java.io.IOException;

import org.json.JSONException;

public class Temporary extends Activity {
    /**
     * Values of the KEY extra that pick the target activity; onResume compares them one by one, so
     * a new code needs its own branch there.
     */
    public static int CONFIG_CODE = 0;
    public static int ATP_CODE = 1;
    public static int INSTALLATION_CODE = 2;
    public static int CAPTURE_CODE = 3;
    public static int SIGNATURE_CODE = 4;
    public static int MINI_UPGRADE_CODE = 40;
    /**
     * Names of the extras read from the launching intent.
     */
    public static String KEY = "FORM_CODE";
    public static String KEY_NF = "FORM_NF";
    /**
     * Values of the KEY_NF extra; NE is also the default when the extra is absent.
     */
    public static int NE = 69;
    public static int FE = 70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp_layout);
    }

    @Override
    public void onResume(){
        super.onResume();
        Session session = new Session(getApplicationContext());
        Intent intent = getIntent();
        if(intent != null){
            Bundle b = intent.getExtras();
            if(b != null) {
                // Only 70 stores "fe"; a missing extra or any other number, e.g. 3, stores "ne".
                int nf = b.getInt(KEY_NF,NE);
                if(nf == FE) {
                    session.createSessionString("trm_type", "fe");
                } else {
                    session.createSessionString("trm_type","ne");
                }
                // The stored form_id is used, with -1 when it is absent. A draft that cannot be
                // read is shown and opens nothing; a JSON failure is only printed, and the target
                // activity still starts.
                try {
                    JsonForm.initDefaultJsonForm(getApplicationContext(), session.getSessionInt("form_id",-1));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getInt returns 0 when KEY is absent, which equals CONFIG_CODE, so extras without
                // a form code open the configuration screen.
                int code = b.getInt(KEY);
                if(code == CONFIG_CODE){
                    Intent i = new Intent(getApplicationContext(),MainTRMConfig.class);
                    startActivity(i);
                    // Finishing right after starting the target removes this routing screen from
                    // the back stack.
                    finish();
                } else if(code == ATP_CODE){
                    Intent i = new Intent(getApplicationContext(),MainTRMATP.class);
                    startActivity(i);
                    finish();
                } else if(code == INSTALLATION_CODE){
                    Intent i = new Intent(getApplicationContext(),MainTRMInstallation.class);
                    startActivity(i);
                    finish();
                } else if(code == CAPTURE_CODE){
                    Intent i = new Intent(getApplicationContext(),MainTRMCapture.class);
                    startActivity(i);
                    finish();
                } else if(code == SIGNATURE_CODE){
                    Intent i = new Intent(getApplicationContext(),SignatureActivity.class);
                    startActivity(i);
                    finish();
                } else if(code == MINI_UPGRADE_CODE) {
                    Intent i = new Intent(getApplicationContext(),MainTRMMiniUpgrade.class);
                    startActivity(i);
                    finish();
                }else{
                    // An unknown code, e.g. 5, starts nothing and just closes this screen.
                    finish();
                }
            }else{
                finish();
            }
        }else{
            finish();
        }
    }
}
