/*
 * Turns a record of which required field is still empty into a readable prompt that names the
 * form, and where possible the tab, the user must revisit. setIncompleteForm stores the field key,
 * a sub-form index and an NE/FE flag in the Session. getMessage later reads them back, along with
 * the form type, technology and assignment/activity IDs, and uses those values to pick one
 * key-to-tab table and look the key up. Each private builder creates a fresh JSONObject on every
 * call, mapping field keys to entries of a static tabs array from the matching form class, so
 * nothing is kept between calls. setIncompleteForm must run before getMessage, or getMessage finds
 * no key and no index.
 */
package com.dranerel.ericssongeotagging.form;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.rbsatp.MainATP;
import com.dranerel.ericssongeotagging.rbscapture.MainRBSCapture;
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;
import com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure;
import com.dranerel.ericssongeotagging.rbsinstallation.MainRBSInstallation;
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.trmatp.MainTRMATP;
import com.dranerel.ericssongeotagging.trmconfig.MainTRMConfig;
import com.dranerel.ericssongeotagging.trminstallation.MainTRMInstallation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; all state travels through the Session argument.
 */
public class IncompleteForm {
    /**
     * Records where the missing field is: key is looked up in the builders' tables, subForm
     * selects by position which sub-form table getMessage consults, and nefe is read back as NE
     * when 0 and FE for any other value.
     */
    public static void setIncompleteForm(Session session, String key, int subForm, int nefe) {
        // getMessage reads these same three session names with defaults "", -1 and 0, so renaming
        // one here needs the same change there.
        session.createSessionString("key", key);
        session.createSessionInt("subform", subForm);
        session.createSessionInt("subformnefe", nefe);
    }

    /**
     * The result takes one of two shapes: the quoted form name alone when the key is absent from
     * the chosen table, or the form name followed by the tab title the table maps the key to.
     */
    public static String getMessage(Session session) {
        String msg = "";
        String detail = "";
        String key;
        String formName = "";
        String formType;
        String nefeSTR = "";
        int itcType;
        int indexTab;
        long teknologi;
        // Starts as an empty object, so an index with no matching case still gives a valid, empty
        // table for the has() check instead of null.
        JSONObject jsonObject = new JSONObject();

        // Defaults to -1 when nothing was stored; no switch below has a case for it, so the lookup
        // runs against the empty table and formName stays empty, giving a message with empty
        // quotes.
        indexTab = session.getSessionInt("subform", -1);
        // Picks the technology-specific key sets in the ATP, installation and capture builders; a
        // value matching no TECH_*_ID constant leaves the ATP and installation tables with only
        // their common keys.
        teknologi = session.getSessionLong("technology", -1);
        // The ITC type comes from the database for the current assignment and activity, passing -1
        // for any ID missing from the session; it is fetched before the form-type check, so TRM
        // calls query it too though only the RBS branch reads it.
        itcType = TransactionDB.getItcType(session.getSessionLong("assignment_id", -1), session.getSessionLong("activity_id", -1));
        key = session.getSessionString("key", "");
        // Only a form_type equal to "rbs" in any letter case takes the RBS branch; everything
        // else, including the empty default, is handled as TRM.
        formType = session.getSessionString("form_type", "");

        // Every builder and getString declare JSONException, and each can only be thrown before
        // msg is assigned, so a caught exception always leaves the method returning the empty
        // string msg started with.
        try {
            if (formType.equalsIgnoreCase("rbs")) {
                // In the first branch below itcType is 0, so getJsonRBSCapture there builds the
                // full key set.
                if (itcType == CommonCons.ITC_NEW) {
                    // For the new-install ITC type the RBS form has six sub-forms in this order,
                    // so index 0 is Configuration; other ITC types use the three-entry list below,
                    // where index 0 is ATP. The same stored index therefore names a different form
                    // by ITC type: index 1 is ATP Form here but Installation Checklist there.
                    switch (indexTab) {
                        case 0:
                            formName = "Configuration";
                            jsonObject = getJsonRBSConfig();
                            break;
                        case 1:
                            formName = "ATP Form";
                            jsonObject = getJsonRBSATP(teknologi);
                            break;
                        case 2:
                            jsonObject = getJsonRBSInstallation(teknologi);
                            formName = "Installation Checklist";
                            break;
                        case 3:
                            jsonObject = getJsonRBSSiuTcu();
                            formName = "Siu Tcu";
                            break;
                        case 4:
                            jsonObject = getJsonRBSCapture(itcType, teknologi);
                            formName = "Photo & Capture";
                            break;
                        case 5:
                            jsonObject = getJsonRBSEnclosure();
                            formName = "Enclosure";
                            break;
                    }
                    // The tab title is added only when the key is in the chosen table; an unknown
                    // key still yields a message naming the form. Example: key "2.3" with index 0
                    // finds MainRBSConfig.tabs[1], so the message holds "Configuration" plus that
                    // tab's title.
                    if (jsonObject.has(key)) {
                        detail = jsonObject.getString(key);
                        msg = "Periksa kembali form \"" + formName + "\"" + ", tab \"" + detail + "\"";
                    } else {
                        msg = "Periksa kembali form \"" + formName + "\"";
                    }
                } else {
                    // Only three sub-forms exist outside the new-install ITC type; index 3 or
                    // above matches no case, leaving the empty table and empty form name.
                    switch (indexTab) {
                        case 0:
                            formName = "ATP Form";
                            jsonObject = getJsonRBSATP(teknologi);
                            break;
                        case 1:
                            jsonObject = getJsonRBSInstallation(teknologi);
                            formName = "Installation Checklist";
                            break;
                        case 2:
                            jsonObject = getJsonRBSCapture(itcType, teknologi);
                            formName = "Photo & Capture";
                            break;
                    }
                    // Same lookup as the new-install branch; only the message prefix differs.
                    if (jsonObject.has(key)) {
                        detail = jsonObject.getString(key);
                        msg = "Pada form \"" + formName + "\"" + ", tab \"" + detail + "\"";
                    } else {
                        msg = "Pada form \"" + formName + "\"";
                    }
                }
            } else {//TRM
                // Comes from the value setIncompleteForm stored; a missing value defaults to 0 and
                // reads as NE, and every non-zero value reads as FE.
                int nefe = session.getSessionInt("subformnefe", 0);
                if (nefe == 0) {
                    nefeSTR = " NE";
                } else {
                    nefeSTR = " FE";
                }
                // TRM order is Configuration, ATP, Installation, Capture for indexes 0 to 3. Only
                // the ATP builder receives nefe; the capture table holds both _ne and _fe image
                // keys whatever nefe is.
                switch (indexTab) {
                    case 0:
                        formName = "Configuration";
                        jsonObject = getJsonTRMConfig();
                        break;
                    case 1:
                        formName = "ATP Form";
                        jsonObject = getJsonTRMATP(nefe);
                        break;
                    case 2:
                        jsonObject = getJsonTRMInstallation();
                        formName = "Instalation";
                        break;
                    case 3:
                        jsonObject = getJsonTRMCapture();
                        formName = "Capture";
                        break;
                }
                // The NE or FE suffix goes inside the quoted form name, so index 1 with nefe 1
                // produces the form name "ATP Form FE".
                if (jsonObject.has(key)) {
                    detail = jsonObject.getString(key);
                    msg = "Pada form \"" + formName + nefeSTR + "\"" + ", tab \"" + detail + "\"";
                } else {
                    msg = "Pada form \"" + formName + nefeSTR + "\"";
                }
            }
        } catch (JSONException e) {
            // Only the stack trace is printed; the caller gets the empty msg and cannot tell a
            // JSON failure from an empty lookup.
            e.printStackTrace();
        }

        // Never null: msg starts as an empty string and is only ever replaced by concatenated
        // text.
        return msg;
    }
    /**
     * Maps TRM ATP field keys to MainTRMATP.tabs titles. A common set is always added, then one
     * block chosen by the enodebType read from JsonForm under "atp"/"value1". Only "mlcn" in any
     * letter case selects the MLCN block; any other value, including the "0.0" default, selects
     * the other one. The blocks send sections 4, 5 and 7 to different tabs, e.g. 4.1.a goes to
     * tabs[2] for MLCN but tabs[3] otherwise.
     */
    private static JSONObject getJsonTRMATP(int nefe) throws JSONException {
        JSONObject object = new JSONObject();
        String enodebType;
        if (nefe == 0) {
            enodebType = JsonForm.getValue("atp", "value1", "0.0");
        } else {
            enodebType = JsonForm.getValue("atp", "value1", "0.0");
        }
        //0
        for (int x = 1; x <= 5; x++) {
            // Keys are built by string concatenation, so x = 3 gives "0.1.3"; subsections 0.1, 0.2
            // and 0.3 all map to tabs[0].
            object.put("0.1" + "." + x, MainTRMATP.tabs[0]);
        }
        for (int x = 1; x <= 5; x++) {
            object.put("0.2" + "." + x, MainTRMATP.tabs[0]);
        }
        for (int x = 1; x <= 4; x++) {
            object.put("0.3" + "." + x, MainTRMATP.tabs[0]);
        }
        //1
        for (int x = 1; x <= 2; x++) {
            // Sections 1, 2 and 3 all point to tabs[1]; tabs[2] and tabs[3] are used only by the
            // 4.1.a and 4.1.b keys of the MLCN and non-MLCN blocks.
            object.put("1" + "." + x, MainTRMATP.tabs[1]);
        }
        //2
        for (int x = 1; x <= 2; x++) {
            object.put("2" + "." + x, MainTRMATP.tabs[1]);
        }
        //3
        for (int x = 1; x <= 6; x++) {
            object.put("3" + "." + x, MainTRMATP.tabs[1]);
        }
        //4
        for (int x = 2; x <= 3; x++) {
            // Only 4.2 and 4.3 are common; 4.1.a, 4.1.b and 4.4 upward come from the enodebType
            // block.
            object.put("4" + "." + x, MainTRMATP.tabs[4]);
        }
        //7
        object.put("7.5.b.2.7", MainTRMATP.tabs[14]);
        //5
        object.put("5" + "." + "1.a", MainTRMATP.tabs[7]);
        object.put("5" + "." + "1.b", MainTRMATP.tabs[7]);
        object.put("5" + "." + "1.c", MainTRMATP.tabs[7]);
        object.put("5" + "." + "2.a", MainTRMATP.tabs[8]);
        object.put("5" + "." + "2.b", MainTRMATP.tabs[8]);
        object.put("5" + "." + "2.c", MainTRMATP.tabs[8]);
        object.put("5" + "." + "2.d", MainTRMATP.tabs[8]);
        object.put("5" + "." + "3.a", MainTRMATP.tabs[8]);
        object.put("5" + "." + "3.b", MainTRMATP.tabs[8]);
        // The loop runs once and adds only "5.4"; 5.5 and 5.6 come from the enodebType block.
        for (int x = 4; x <= 4; x++) {
            object.put("5" + "." + x, MainTRMATP.tabs[8]);
        }
        //6
        object.put("6" + "." + "1.a", MainTRMATP.tabs[11]);
        object.put("6" + "." + "1.b", MainTRMATP.tabs[11]);
        object.put("6" + "." + "1.c", MainTRMATP.tabs[11]);
        object.put("6" + "." + "1.d", MainTRMATP.tabs[11]);
        object.put("6" + "." + "1.e", MainTRMATP.tabs[11]);
        object.put("6" + "." + "2.a", MainTRMATP.tabs[11]);
        object.put("6" + "." + "2.b", MainTRMATP.tabs[11]);
        object.put("6" + "." + "2.c", MainTRMATP.tabs[11]);
        object.put("6" + "." + "2.d", MainTRMATP.tabs[11]);
        object.put("6" + "." + "2.e", MainTRMATP.tabs[11]);
        object.put("6" + "." + "3", MainTRMATP.tabs[11]);
        object.put("6" + "." + "4", MainTRMATP.tabs[11]);
        //7
        object.put("7" + "." + "1.a", MainTRMATP.tabs[12]);
        object.put("7" + "." + "1.b", MainTRMATP.tabs[12]);
        object.put("7" + "." + "1.c", MainTRMATP.tabs[12]);
        object.put("7" + "." + "1.d", MainTRMATP.tabs[12]);
        object.put("7" + "." + "1.e", MainTRMATP.tabs[12]);
        object.put("7" + "." + "2.a", MainTRMATP.tabs[12]);
        object.put("7" + "." + "2.b", MainTRMATP.tabs[12]);
        object.put("7" + "." + "2.c", MainTRMATP.tabs[12]);
        object.put("7" + "." + "2.d", MainTRMATP.tabs[12]);
        object.put("7" + "." + "2.e", MainTRMATP.tabs[12]);
        object.put("7" + "." + "3.a", MainTRMATP.tabs[12]);
        object.put("7" + "." + "3.b", MainTRMATP.tabs[12]);
        object.put("7" + "." + "3.c", MainTRMATP.tabs[12]);
        object.put("7" + "." + "3.d", MainTRMATP.tabs[12]);
        object.put("7" + "." + "3.e", MainTRMATP.tabs[12]);
        object.put("7" + "." + "4.a", MainTRMATP.tabs[12]);
        object.put("7" + "." + "4.b", MainTRMATP.tabs[12]);
        object.put("7" + "." + "4.c", MainTRMATP.tabs[12]);
        object.put("7" + "." + "4.d", MainTRMATP.tabs[12]);
        object.put("7" + "." + "5.a", MainTRMATP.tabs[13]);
        // 7.6 and 7.7 share tabs[17], while 7.9 and 7.10 get tabs[19] and tabs[20]; the 7.8 keys
        // exist only in the MLCN block.
        object.put("7" + "." + "6", MainTRMATP.tabs[17]);
        object.put("7" + "." + "7", MainTRMATP.tabs[17]);
        object.put("7" + "." + "9", MainTRMATP.tabs[19]);
        object.put("7" + "." + "10", MainTRMATP.tabs[20]);
        //8
        object.put("8" + "." + "1", MainTRMATP.tabs[21]);
        object.put("8" + "." + "2", MainTRMATP.tabs[21]);

        // put replaces any value already under a key, but every key added in either block is
        // absent from the common set, so neither block overwrites a common entry.
        if (enodebType.equalsIgnoreCase("mlcn")) { //MLCN
            //4
            object.put("4" + "." + "1.a", MainTRMATP.tabs[2]);
            object.put("4" + "." + "1.b", MainTRMATP.tabs[2]);
            // The MLCN set stops at 4.7; the non-MLCN set runs to 4.11 on tabs[6].
            for (int x = 4; x <= 7; x++) {
                object.put("4" + "." + x, MainTRMATP.tabs[5]);
            }
            //5
            for (int x = 5; x <= 6; x++) {
                object.put("5" + "." + x, MainTRMATP.tabs[9]);
            }
            //7
            object.put("7" + "." + "5.b.2.3", MainTRMATP.tabs[13]);
            // Seventeen lettered keys, 7.8.a through 7.8.q, all map to tabs[18].
            object.put("7" + "." + "8.a", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.b", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.c", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.d", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.e", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.f", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.g", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.h", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.i", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.j", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.k", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.l", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.m", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.n", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.o", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.p", MainTRMATP.tabs[18]);
            object.put("7" + "." + "8.q", MainTRMATP.tabs[18]);
        } else {//Non MLCN
            //4
            object.put("4" + "." + "1.a", MainTRMATP.tabs[3]);
            object.put("4" + "." + "1.b", MainTRMATP.tabs[3]);
            for (int x = 4; x <= 11; x++) {
                object.put("4" + "." + x, MainTRMATP.tabs[6]);
            }
            //5
            for (int x = 5; x <= 6; x++) {
                object.put("5" + "." + x, MainTRMATP.tabs[10]);
            }
            //7
            for (int x = 1; x <= 9; x++) {
                object.put("7.5.b.0" + "." + x, MainTRMATP.tabs[16]);
            }
            // The loops cover x = 1 to 9 and these two puts add the .0 keys, giving 7.5.b.0.0 to
            // 7.5.b.0.9 and 7.5.b.1.0 to 7.5.b.1.9, twenty keys in all on tabs[16].
            object.put("7.5.b.0" + "." + 0, MainTRMATP.tabs[16]);
            object.put("7.5.b.1" + "." + 0, MainTRMATP.tabs[16]);
            for (int x = 1; x <= 9; x++) {
                object.put("7.5.b.1" + "." + x, MainTRMATP.tabs[16]);
            }
            // Here 7.5.b.2.1 and 7.5.b.2.5 go to tabs[16], while the MLCN block adds 7.5.b.2.3 on
            // tabs[13] and 7.5.b.2.7 is common on tabs[14].
            object.put("7.5.b.2.1", MainTRMATP.tabs[16]);
            object.put("7.5.b.2.5", MainTRMATP.tabs[16]);
        }
        return object;
    }
    /**
     * Values here are literal image-group numbers rather than tab titles, so the message detail
     * shows a number, e.g. "12" for "img.12.1_fe". Groups 1 to 8 have plain keys, groups 9 to 16
     * carry an _ne suffix and groups 9 to 15 an _fe suffix, so an _fe key for image 16 gives a
     * message without a tab.
     */
    private static JSONObject getJsonTRMCapture() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("img.1.1", "1");
        object.put("img.1.2", "1");
        object.put("img.2.1", "2");
        object.put("img.2.2", "2");
        object.put("img.3.1", "3");
        object.put("img.3.2", "3");
        object.put("img.3.3", "3");
        object.put("img.4.1", "4");
        object.put("img.4.2", "4");
        object.put("img.5.1", "5");
        object.put("img.5.2", "5");
        object.put("img.6.1", "6");
        object.put("img.6.2", "6");
        object.put("img.7.1", "7");
        object.put("img.7.2", "7");
        object.put("img.8.1", "8");
        object.put("img.8.2", "8");
        // The _ne and _fe keys of one image map to the same group number, so the detail alone does
        // not tell NE from FE; the suffix on the form name does.
        object.put("img.9.1_ne", "9");
        object.put("img.9.2_ne", "9");
        object.put("img.10.1_ne", "10");
        object.put("img.10.2_ne", "10");
        object.put("img.11.1_ne", "11");
        object.put("img.11.2_ne", "11");
        object.put("img.12.1_ne", "12");
        object.put("img.12.2_ne", "12");
        object.put("img.13.1_ne", "13");
        object.put("img.13.2_ne", "13");
        object.put("img.14.1_ne", "14");
        object.put("img.14.2_ne", "14");
        object.put("img.15.1_ne", "15");
        object.put("img.15.2_ne", "15");
        object.put("img.16.1_ne", "16");
        object.put("img.16.2_ne", "16");

        object.put("img.9.1_fe", "9");
        object.put("img.9.2_fe", "9");
        object.put("img.10.1_fe", "10");
        object.put("img.10.2_fe", "10");
        object.put("img.11.1_fe", "11");
        object.put("img.11.2_fe", "11");
        object.put("img.12.1_fe", "12");
        object.put("img.12.2_fe", "12");
        object.put("img.13.1_fe", "13");
        object.put("img.13.2_fe", "13");
        object.put("img.14.1_fe", "14");
        object.put("img.14.2_fe", "14");
        object.put("img.15.1_fe", "15");
        object.put("img.15.2_fe", "15");

        return object;
    }
    /**
     * Maps TRM configuration keys to MainTRMConfig.tabs, with section N on tabs[N-1] for sections
     * 1 to 5. Sections 3, 4 and 5 also have a bare section-number key such as "4" besides their
     * numbered sub-keys.
     */
    private static JSONObject getJsonTRMConfig() throws JSONException {
        JSONObject object = new JSONObject();
        //1
        object.put("1.1", MainTRMConfig.tabs[0]);
        object.put("1.2.1", MainTRMConfig.tabs[0]);
        object.put("1.2.2", MainTRMConfig.tabs[0]);
        object.put("1.3", MainTRMConfig.tabs[0]);
        object.put("1.4", MainTRMConfig.tabs[0]);
        object.put("1.5", MainTRMConfig.tabs[0]);

        //2
        object.put("2.1", MainTRMConfig.tabs[1]);
        object.put("2.2.1", MainTRMConfig.tabs[1]);
        object.put("2.2.2", MainTRMConfig.tabs[1]);
        object.put("2.2.3.1", MainTRMConfig.tabs[1]);
        object.put("2.2.3.2", MainTRMConfig.tabs[1]);
        object.put("2.2.4.1", MainTRMConfig.tabs[1]);
        object.put("2.2.4.2", MainTRMConfig.tabs[1]);
        object.put("2.2.5", MainTRMConfig.tabs[1]);
        object.put("2.2.6", MainTRMConfig.tabs[1]);
        object.put("2.2.7", MainTRMConfig.tabs[1]);
        object.put("2.3", MainTRMConfig.tabs[1]);

        //3
        object.put("3", MainTRMConfig.tabs[2]);
        // Adds 3.1 through 3.13; with the bare "3" key that makes fourteen keys for tabs[2].
        for (int x = 1; x <= 13; x++) {
            object.put("3" + "." + x, MainTRMConfig.tabs[2]);
        }
        //4
        object.put("4", MainTRMConfig.tabs[3]);

        for (int x = 1; x <= 5; x++) {
            object.put("4" + "." + x, MainTRMConfig.tabs[3]);
        }

        //5
        object.put("5", MainTRMConfig.tabs[4]);
        for (int x = 1; x <= 2; x++) {
            object.put("5" + "." + x, MainTRMConfig.tabs[4]);
        }
        return object;
    }
    /**
     * Key-to-tab table for the TRM installation form. Sections 1 and 2 are split across four tabs
     * each by letter: 1.a-1.d go to tabs[1-4] and 2.a-2.d to tabs[5-8]. Sections 3 and 4 share
     * tabs[9].
     */
    private static JSONObject getJsonTRMInstallation() throws JSONException {
        JSONObject object = new JSONObject();
        for (int x = 1; x <= 7; x++) {
            object.put("0" + "." + x, MainTRMInstallation.tabs[0]);
        }
        // Each entry is the field count of one lettered subsection: 1.a has 5, 1.b has 6, 1.c has
        // 7 and 1.d has 4.
        int[] section1 = {5, 6, 7, 4}; // 1.a-1.d
        for (int i = 0; i < 4; i++) {
            for (int x = 1; x <= section1[i]; x++) {
                // The (char) cast keeps 'a' + i a letter; without it the int sum would be
                // concatenated as a number, giving "1.98.1" instead of "1.b.1". Example: i = 2
                // gives 'c', keys 1.c.1 to 1.c.7, all on tabs[3].
                object.put("1." + (char) ('a' + i) + "." + x, MainTRMInstallation.tabs[1 + i]);
            }
        }
        // Section 2 is written out per letter rather than through a count array; 2.a and 2.c have
        // eight fields, and 2.b and 2.d have three.
        for (int x = 1; x <= 8; x++) {
            object.put("2" + ".a." + x, MainTRMInstallation.tabs[5]);
        }
        for (int x = 1; x <= 3; x++) {
            object.put("2" + ".b." + x, MainTRMInstallation.tabs[6]);
        }
        for (int x = 1; x <= 8; x++) {
            object.put("2" + ".c." + x, MainTRMInstallation.tabs[7]);
        }
        for (int x = 1; x <= 3; x++) {
            object.put("2" + ".d." + x, MainTRMInstallation.tabs[8]);
        }
        // Sections 3 and 4 are single bare keys with no sub-fields.
        object.put("3", MainTRMInstallation.tabs[9]);
        object.put("4", MainTRMInstallation.tabs[9]);
        return object;
    }
    /**
     * Key-to-tab table for the RBS configuration form. Each numbered section maps to the tab one
     * below it, e.g. section 3 to tabs[2]. Section 9 has no keys, so section 10 maps to tabs[8] and
     * section 11 to tabs[9].
     */
    private static JSONObject getJsonRBSConfig() throws JSONException {
        JSONObject object = new JSONObject();
        //1
        object.put("1.1", MainRBSConfig.tabs[0]);
        object.put("1.2.1", MainRBSConfig.tabs[0]);
        object.put("1.2.2", MainRBSConfig.tabs[0]);
        //2
        object.put("2.1", MainRBSConfig.tabs[1]);
        object.put("2.2", MainRBSConfig.tabs[1]);
        object.put("2.3", MainRBSConfig.tabs[1]);
        object.put("2.4", MainRBSConfig.tabs[1]);
        object.put("2.5", MainRBSConfig.tabs[1]);
        object.put("2.6", MainRBSConfig.tabs[1]);
        object.put("2.7", MainRBSConfig.tabs[1]);
        object.put("2.8", MainRBSConfig.tabs[1]);
        object.put("2.9", MainRBSConfig.tabs[1]);
        object.put("2.10", MainRBSConfig.tabs[1]);
        //3
        object.put("3.1.a", MainRBSConfig.tabs[2]);
        // Section 3 mixes key depths: lettered keys such as 3.1.a, deeper 3.1.x.a and 3.1.8.x.1
        // paths, a 3.2.i group and the bare 3.2 and 3.3 keys, all on tabs[2].
        object.put("3.1.1.a", MainRBSConfig.tabs[2]);
        object.put("3.1.2.a", MainRBSConfig.tabs[2]);
        object.put("3.1.3.a", MainRBSConfig.tabs[2]);
        object.put("3.1.4", MainRBSConfig.tabs[2]);
        object.put("3.1.4.0.1", MainRBSConfig.tabs[2]);
        object.put("3.1.4.0.2", MainRBSConfig.tabs[2]);
        object.put("3.1.4.0.3", MainRBSConfig.tabs[2]);
        object.put("3.1.6.1", MainRBSConfig.tabs[2]);
        object.put("3.1.7.1", MainRBSConfig.tabs[2]);
        object.put("3.1.8.1.1", MainRBSConfig.tabs[2]);
        object.put("3.1.8.2.1", MainRBSConfig.tabs[2]);
        object.put("3.1.8.3.1", MainRBSConfig.tabs[2]);
        object.put("3.2", MainRBSConfig.tabs[2]);
        object.put("3.2.2.1", MainRBSConfig.tabs[2]);
        object.put("3.2.1", MainRBSConfig.tabs[2]);
        object.put("3.2.3", MainRBSConfig.tabs[2]);
        object.put("3.2.4", MainRBSConfig.tabs[2]);
        object.put("3.2.5", MainRBSConfig.tabs[2]);
        object.put("3.2.6", MainRBSConfig.tabs[2]);
        object.put("3.2.i.1", MainRBSConfig.tabs[2]);
        object.put("3.2.i.2", MainRBSConfig.tabs[2]);
        object.put("3.3", MainRBSConfig.tabs[2]);
        object.put("3.3.1", MainRBSConfig.tabs[2]);
        object.put("3.3.2", MainRBSConfig.tabs[2]);

        //4
        object.put("4.1", MainRBSConfig.tabs[3]);
        object.put("4.2", MainRBSConfig.tabs[3]);
        object.put("4.3", MainRBSConfig.tabs[3]);
        object.put("4.1.1", MainRBSConfig.tabs[3]);
        object.put("4.2.1", MainRBSConfig.tabs[3]);
        object.put("4.2.2", MainRBSConfig.tabs[3]);
        object.put("4.2.3", MainRBSConfig.tabs[3]);
        //5
        object.put("5.1", MainRBSConfig.tabs[4]);
        object.put("5.1.1", MainRBSConfig.tabs[4]);
        object.put("5.1.2", MainRBSConfig.tabs[4]);
        //6
        object.put("6.1", MainRBSConfig.tabs[5]);
        object.put("6.2", MainRBSConfig.tabs[5]);
        //7
        object.put("7.1", MainRBSConfig.tabs[6]);
        object.put("7.2", MainRBSConfig.tabs[6]);
        //8
        object.put("8.1", MainRBSConfig.tabs[7]);
        //10
        object.put("10.1.1", MainRBSConfig.tabs[8]);
        // Section 10 holds only 10.1.1, 10.2.1 and 10.6.1; any other 10.x key is not found and
        // gives a message without a tab.
        object.put("10.2.1", MainRBSConfig.tabs[8]);
        object.put("10.6.1", MainRBSConfig.tabs[8]);
        //11
        for (int x = 1; x <= 14; x++) {
            // Keys 11.1 through 11.14, all on tabs[9], the last tab this table uses.
            object.put("11" + "." + x, MainRBSConfig.tabs[9]);
        }
        return object;
    }
    /**
     * Maps RBS ATP keys to MainATP.tabs, with each section number equal to its tab index. Sections
     * 0 and 1 are always present, and the technology then adds one group of four sections. GSM
     * adds 2, 5, 8 and 11, WCDMA adds 3, 6, 9 and 12, and LTE adds 4, 7, 10 and 13. A teknologi
     * matching none of the three constants returns only sections 0 and 1.
     */
    private static JSONObject getJsonRBSATP(long teknologi) throws JSONException {
        JSONObject object = new JSONObject();
        for (int x = 1; x <= 3; x++) {
            object.put("0" + "." + x, MainATP.tabs[0]);
        }
        for (int x = 1; x <= 2; x++) {
            object.put("1" + "." + x, MainATP.tabs[1]);
        }
        if (teknologi == CommonCons.TECH_GSM_ID) {
            //2
            for (int x = 1; x <= 6; x++) {
                object.put("2" + "." + x, MainATP.tabs[2]);
            }
            //5
            for (int x = 1; x <= 4; x++) {
                object.put("5" + "." + x, MainATP.tabs[5]);
            }
            //8
            object.put("8.1.1", MainATP.tabs[8]);
            // Section 8 has one 8.1.1 key plus 8.2.1 to 8.2.3.
            for (int x = 1; x <= 3; x++) {
                object.put("8" + ".2." + x, MainATP.tabs[8]);
            }
            //11
            object.put("11.1.1", MainATP.tabs[11]);
            object.put("11.2.1", MainATP.tabs[11]);
            object.put("11.3.1", MainATP.tabs[11]);

        } else if (teknologi == CommonCons.TECH_WCDMA_ID) {
            //3
            for (int x = 1; x <= 6; x++) {
                object.put("3" + "." + x, MainATP.tabs[3]);
            }
            //6
            for (int x = 1; x <= 4; x++) {
                // Section 6 has two subsections, 6.1.1 to 6.1.4 and 6.2.1 to 6.2.5, both on
                // tabs[6].
                object.put("6.1" + "." + x, MainATP.tabs[6]);
            }
            for (int x = 1; x <= 5; x++) {
                object.put("6.2" + "." + x, MainATP.tabs[6]);
            }
            //9
            for (int x = 1; x <= 9; x++) {
                // 9.1 runs to nine fields and 9.2 to four, all on tabs[9].
                object.put("9.1" + "." + x, MainATP.tabs[9]);
            }
            for (int x = 1; x <= 4; x++) {
                object.put("9.2" + "." + x, MainATP.tabs[9]);
            }
            //12
            object.put("12.1.1", MainATP.tabs[12]);
            // WCDMA's section 12 has four x.1 keys, where GSM's section 11 and LTE's section 13
            // have three.
            object.put("12.2.1", MainATP.tabs[12]);
            object.put("12.3.1", MainATP.tabs[12]);
            object.put("12.4.1", MainATP.tabs[12]);
        } else if (teknologi == CommonCons.TECH_LTE_ID) {
            //4
            for (int x = 1; x <= 6; x++) {
                object.put("4" + "." + x, MainATP.tabs[4]);
            }
            //7
            for (int x = 1; x <= 8; x++) {
                object.put("7" + "." + x, MainATP.tabs[7]);
            }
            //10
            for (int x = 1; x <= 3; x++) {
                // 10.1 has three fields and 10.2 four, both on tabs[10].
                object.put("10.1" + "." + x, MainATP.tabs[10]);
            }
            for (int x = 1; x <= 4; x++) {
                object.put("10.2" + "." + x, MainATP.tabs[10]);
            }
            //13
            object.put("13.1.1", MainATP.tabs[13]);
            object.put("13.2.1", MainATP.tabs[13]);
            object.put("13.3.1", MainATP.tabs[13]);
        }
        return object;
    }
    /**
     * Maps RBS installation checklist keys to MainRBSInstallation.tabs. Sections 0 to 2 and the
     * 3.a.1 and 4.4 keys are common. GSM adds 3.a.* keys on tabs 11, 13 and 14, while WCDMA and
     * LTE add the same 3.b.* keys on tabs 11 and 15. A teknologi matching none of the three gets
     * only the common keys.
     */
    private static JSONObject getJsonRBSInstallation(long teknologi) throws JSONException {
        JSONObject object = new JSONObject();
        //0
        object.put("0.3", MainRBSInstallation.tabs[0]);
        //1
        object.put("1.1.1", MainRBSInstallation.tabs[0]);
        // The 0.3 key and subsections 1.1 and 1.2 share tabs[0].
        object.put("1.1.2", MainRBSInstallation.tabs[0]);
        for (int x = 1; x <= 3; x++) {
            object.put("1.2." + x, MainRBSInstallation.tabs[0]);
        }
        //2
        object.put("2.1.1", MainRBSInstallation.tabs[1]);
        // From 2.1 to 2.10 each subsection has its own tab equal to its second number, so 2.1.1
        // goes to tabs[1] and the 2.10.x keys to tabs[10].
        object.put("2.2.1", MainRBSInstallation.tabs[2]);
        object.put("2.3.1", MainRBSInstallation.tabs[3]);
        object.put("2.4.1", MainRBSInstallation.tabs[4]);
        object.put("2.5.1", MainRBSInstallation.tabs[5]);
        for (int x = 1; x <= 3; x++) {
            object.put("2.6." + x, MainRBSInstallation.tabs[6]);
        }
        for (int x = 1; x <= 10; x++) {
            object.put("2.7." + x, MainRBSInstallation.tabs[7]);
        }
        for (int x = 1; x <= 7; x++) {
            object.put("2.8." + x, MainRBSInstallation.tabs[8]);
        }
        for (int x = 1; x <= 9; x++) {
            object.put("2.9." + x, MainRBSInstallation.tabs[9]);
        }
        for (int x = 1; x <= 7; x++) {
            object.put("2.10." + x, MainRBSInstallation.tabs[10]);
        }
        // 3.a.1.1 to 3.a.1.5 go to tabs[12] for every technology, including WCDMA and LTE, whose
        // other section-3 keys use the 3.b prefix.
        for (int x = 1; x <= 5; x++) {
            object.put("3.a.1." + x, MainRBSInstallation.tabs[12]);
        }
        // Only GSM gets the two 3.a.0 keys and two fifteen-field groups, 3.a.2.1 on tabs[13] and
        // 3.a.2.2 on tabs[14].
        if (teknologi == CommonCons.TECH_GSM_ID) {
            object.put("3.a.0.1.1", MainRBSInstallation.tabs[11]);
            object.put("3.a.0.2.1", MainRBSInstallation.tabs[11]);
            for (int x = 1; x <= 15; x++) {
                object.put("3.a.2.1." + x, MainRBSInstallation.tabs[13]);
            }
            for (int x = 1; x <= 15; x++) {
                object.put("3.a.2.2." + x, MainRBSInstallation.tabs[14]);
            }
        } else if (teknologi == CommonCons.TECH_WCDMA_ID) {
            // WCDMA and LTE receive identical keys and tabs.
            object.put("3.b.0.1.1", MainRBSInstallation.tabs[11]);
            for (int x = 1; x <= 4; x++) {
                object.put("3.b.1.1." + x, MainRBSInstallation.tabs[15]);
            }
        } else if (teknologi == CommonCons.TECH_LTE_ID) {
            object.put("3.b.0.1.1", MainRBSInstallation.tabs[11]);
            for (int x = 1; x <= 4; x++) {
                object.put("3.b.1.1." + x, MainRBSInstallation.tabs[15]);
            }
        }
        // 4.4.0 to 4.4.13 share tabs[19]; the loop starts at 1, so 4.4.0 is put separately.
        object.put("4.4.0", MainRBSInstallation.tabs[19]);
        for (int x = 1; x <= 13; x++) {
            object.put("4.4." + x, MainRBSInstallation.tabs[19]);
        }
        return object;
    }
    /**
     * Key-to-tab table for the RBS capture form. For itcType 1 only the 7.i images exist, mapped
     * to tabs 2-5, four images per tab. Otherwise the same 7.i keys map to tabs 19-22, and images
     * 1-7, 17, 18 and 23 take the other tabs. Images 17, 18 and 23 sit three tabs lower in the LTE
     * set (teknologi 2).
     */
    private static JSONObject getJsonRBSCapture(int itcType, long teknologi) throws JSONException {
        JSONObject object = new JSONObject();
        if (itcType == CommonCons.ITC_UPGRADE) {
            //7.i
            object.put("img.7.i.1", MainRBSCapture.tabs[2]);
            // Images come in groups of four per tab, so img.7.i.10 falls in the third group:
            // tabs[4] in this branch and tabs[21] in the full set.
            object.put("img.7.i.2", MainRBSCapture.tabs[2]);
            object.put("img.7.i.3", MainRBSCapture.tabs[2]);
            object.put("img.7.i.4", MainRBSCapture.tabs[2]);
            object.put("img.7.i.5", MainRBSCapture.tabs[3]);
            object.put("img.7.i.6", MainRBSCapture.tabs[3]);
            object.put("img.7.i.7", MainRBSCapture.tabs[3]);
            object.put("img.7.i.8", MainRBSCapture.tabs[3]);
            object.put("img.7.i.9", MainRBSCapture.tabs[4]);
            object.put("img.7.i.10", MainRBSCapture.tabs[4]);
            object.put("img.7.i.11", MainRBSCapture.tabs[4]);
            object.put("img.7.i.12", MainRBSCapture.tabs[4]);
            object.put("img.7.i.13", MainRBSCapture.tabs[5]);
            object.put("img.7.i.14", MainRBSCapture.tabs[5]);
            object.put("img.7.i.15", MainRBSCapture.tabs[5]);
            object.put("img.7.i.16", MainRBSCapture.tabs[5]);
        } else {
            // Worked example: for LTE img17Tab is 28, so img.17 maps to tabs[28], img.18 to
            // tabs[29] and img.23 to tabs[34]; for any other teknologi the same keys go to
            // tabs[31], tabs[32] and tabs[37].
            int img17Tab = teknologi == CommonCons.TECH_LTE_ID ? 28 : 31; // img.17's page; the LTE set has no a_7i_10-12
            //1
            object.put("img.1.1", MainRBSCapture.tabs[0]);
            // Images 1, 2 and 3 each have seven shots, split four then three over two adjacent
            // tabs; e.g. img.2.5 lands on tabs[3].
            object.put("img.1.2", MainRBSCapture.tabs[0]);
            object.put("img.1.3", MainRBSCapture.tabs[0]);
            object.put("img.1.4", MainRBSCapture.tabs[0]);
            object.put("img.1.5", MainRBSCapture.tabs[1]);
            object.put("img.1.6", MainRBSCapture.tabs[1]);
            object.put("img.1.7", MainRBSCapture.tabs[1]);
            //2
            object.put("img.2.1", MainRBSCapture.tabs[2]);
            object.put("img.2.2", MainRBSCapture.tabs[2]);
            object.put("img.2.3", MainRBSCapture.tabs[2]);
            object.put("img.2.4", MainRBSCapture.tabs[2]);
            object.put("img.2.5", MainRBSCapture.tabs[3]);
            object.put("img.2.6", MainRBSCapture.tabs[3]);
            object.put("img.2.7", MainRBSCapture.tabs[3]);
            //3
            object.put("img.3.1", MainRBSCapture.tabs[4]);
            object.put("img.3.2", MainRBSCapture.tabs[4]);
            object.put("img.3.3", MainRBSCapture.tabs[4]);
            object.put("img.3.4", MainRBSCapture.tabs[4]);
            object.put("img.3.5", MainRBSCapture.tabs[5]);
            object.put("img.3.6", MainRBSCapture.tabs[5]);
            object.put("img.3.7", MainRBSCapture.tabs[5]);
            //4
            object.put("img.4.1", MainRBSCapture.tabs[12]);
            // Images 4 to 7 take tabs 12 to 15, one tab per image; no key in this branch maps to
            // tabs 6 to 11 or 16 to 18.
            object.put("img.4.2", MainRBSCapture.tabs[12]);
            object.put("img.4.3", MainRBSCapture.tabs[12]);
            object.put("img.4.4", MainRBSCapture.tabs[12]);
            //5
            object.put("img.5.1", MainRBSCapture.tabs[13]);
            object.put("img.5.2", MainRBSCapture.tabs[13]);
            object.put("img.5.3", MainRBSCapture.tabs[13]);
            //6
            object.put("img.6.1", MainRBSCapture.tabs[14]);
            object.put("img.6.2", MainRBSCapture.tabs[14]);
            object.put("img.6.3", MainRBSCapture.tabs[14]);
            object.put("img.6.4", MainRBSCapture.tabs[14]);
            //7
            object.put("img.7.1", MainRBSCapture.tabs[15]);
            object.put("img.7.2", MainRBSCapture.tabs[15]);
            object.put("img.7.3", MainRBSCapture.tabs[15]);
            object.put("img.7.4", MainRBSCapture.tabs[15]);
            //7.i
            object.put("img.7.i.1", MainRBSCapture.tabs[19]);
            // Same four-per-tab grouping as the upgrade branch, moved from tabs 2 to 5 to tabs 19
            // to 22.
            object.put("img.7.i.2", MainRBSCapture.tabs[19]);
            object.put("img.7.i.3", MainRBSCapture.tabs[19]);
            object.put("img.7.i.4", MainRBSCapture.tabs[19]);
            object.put("img.7.i.5", MainRBSCapture.tabs[20]);
            object.put("img.7.i.6", MainRBSCapture.tabs[20]);
            object.put("img.7.i.7", MainRBSCapture.tabs[20]);
            object.put("img.7.i.8", MainRBSCapture.tabs[20]);
            object.put("img.7.i.9", MainRBSCapture.tabs[21]);
            object.put("img.7.i.10", MainRBSCapture.tabs[21]);
            object.put("img.7.i.11", MainRBSCapture.tabs[21]);
            object.put("img.7.i.12", MainRBSCapture.tabs[21]);
            object.put("img.7.i.13", MainRBSCapture.tabs[22]);
            object.put("img.7.i.14", MainRBSCapture.tabs[22]);
            object.put("img.7.i.15", MainRBSCapture.tabs[22]);
            object.put("img.7.i.16", MainRBSCapture.tabs[22]);
            //17
            object.put("img.17.1", MainRBSCapture.tabs[img17Tab]);
            object.put("img.17.2", MainRBSCapture.tabs[img17Tab]);
            //18
            object.put("img.18.1", MainRBSCapture.tabs[img17Tab + 1]);
            object.put("img.18.2", MainRBSCapture.tabs[img17Tab + 1]);
            //23
            object.put("img.23.1", MainRBSCapture.tabs[img17Tab + 6]);
            // img.23 sits six tabs after img.17 in both the LTE and the other layout.
            object.put("img.23.2", MainRBSCapture.tabs[img17Tab + 6]);
            object.put("img.23.3", MainRBSCapture.tabs[img17Tab + 6]);
        }
        return object;
    }
    /**
     * Maps Siu Tcu keys to MainRBSSiuTcu.tabs; these keys start with a letter, e.g. "a.3.2.4".
     * Section a spans two tabs, with a.1.1, a.1.2 and a.2 on tabs[0] and a.3.1 and a.3.2 on
     * tabs[1]. Sections b, c and d take tabs 2, 3 and 4.
     */
    private static JSONObject getJsonRBSSiuTcu() throws JSONException {
        JSONObject object = new JSONObject();
        //a
        for (int x = 1; x <= 4; x++) {
            object.put("a" + ".1.1." + x, MainRBSSiuTcu.tabs[0]);
        }
        for (int x = 1; x <= 4; x++) {
            object.put("a" + ".1.2." + x, MainRBSSiuTcu.tabs[0]);
        }
        for (int x = 1; x <= 3; x++) {
            object.put("a" + ".2." + x, MainRBSSiuTcu.tabs[0]);
        }
        for (int x = 1; x <= 4; x++) {
            object.put("a" + ".3.1." + x, MainRBSSiuTcu.tabs[1]);
        }
        for (int x = 1; x <= 4; x++) {
            object.put("a" + ".3.2." + x, MainRBSSiuTcu.tabs[1]);
        }
        //b
        for (int x = 1; x <= 2; x++) {
            object.put("b" + "." + x, MainRBSSiuTcu.tabs[2]);
        }
        //c
        for (int x = 1; x <= 3; x++) {
            object.put("c" + "." + x, MainRBSSiuTcu.tabs[3]);
        }
        //d
        for (int x = 1; x <= 3; x++) {
            object.put("d" + "." + x, MainRBSSiuTcu.tabs[4]);
        }
        return object;
    }
    /**
     * Maps enclosure keys to MainRBSEnclosure.tabs, with section N on tabs[N] for sections 0 to 5.
     * Section 4 has the single key "4.1". Section 2 is the largest, with 2.1.1 to 2.1.20, 2.2.1 to
     * 2.2.4 and 2.3.1 to 2.3.8.
     */
    private static JSONObject getJsonRBSEnclosure() throws JSONException {
        JSONObject object = new JSONObject();
        //0
        for (int x = 1; x <= 3; x++) {
            object.put("0" + "." + x, MainRBSEnclosure.tabs[0]);
        }
        //1
        for (int x = 1; x <= 5; x++) {
            // Concatenation runs left to right starting from a String, so the int 1 is appended as
            // text: x = 5 gives "1.1.5", not an arithmetic sum.
            object.put("1" + "." + 1 + "." + x, MainRBSEnclosure.tabs[1]);
        }
        //2
        for (int x = 1; x <= 20; x++) {
            object.put("2" + "." + 1 + "." + x, MainRBSEnclosure.tabs[2]);
        }
        for (int x = 1; x <= 4; x++) {
            object.put("2" + "." + 2 + "." + x, MainRBSEnclosure.tabs[2]);
        }
        for (int x = 1; x <= 8; x++) {
            object.put("2" + "." + 3 + "." + x, MainRBSEnclosure.tabs[2]);
        }
        //3
        for (int x = 1; x <= 9; x++) {
            // Section 3 has three subsections of nine, seven and five fields, all on tabs[3].
            object.put("3" + "." + 1 + "." + x, MainRBSEnclosure.tabs[3]);
        }
        for (int x = 1; x <= 7; x++) {
            object.put("3" + "." + 2 + "." + x, MainRBSEnclosure.tabs[3]);
        }
        for (int x = 1; x <= 5; x++) {
            object.put("3" + "." + 3 + "." + x, MainRBSEnclosure.tabs[3]);
        }
        //4
        object.put("4" + "." + 1, MainRBSEnclosure.tabs[4]);
        //5
        for (int x = 1; x <= 3; x++) {
            object.put("5" + "." + x, MainRBSEnclosure.tabs[5]);
        }
        return object;
    }
}
