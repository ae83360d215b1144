/*
 * Binds a radio group to one keyed entry of the JSON form store, mapping the position of the
 * chosen button to a numeric status and back. The attribute constructor reads the session, the
 * transaction status and the check-in state, then the layout attributes and tag, and decides
 * whether the group is enabled; several form-specific rules run after the transaction rule and can
 * override it. onFinishInflate then selects the button that matches the stored status, and that
 * selection fires onCheckedChanged through the listener set in the constructor. onCheckedChanged
 * stores the status and, for capture groups and for trm atp keys containing "img.", also both
 * value fields, then re-checks every page of the ViewPager; updateData re-applies the enclosure
 * and siu_tcu locks.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.JsonForm;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class TombolRadio extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    /**
     * Tag text of the view, used as the JSON key for this group's status and values in every
     * JsonForm call.
     */
    private String __key;

    public String getKey() {
        return __key;
    }

    public void setKey(String __key) {
        this.__key = __key;
    }


    public String getFormType() {
        return __formType;
    }

    public void setFormType(String __formType) {
        this.__formType = __formType;
    }

    public String getFormModel() {
        return __formModel;
    }

    public void setFormModel(String __formModel) {
        this.__formModel = __formModel;
    }

    public String getValueType() {
        return __valueType;
    }

    public void setValueType(String __valueType) {
        this.__valueType = __valueType;
    }

    /**
     * Read from FormAttrs: __formType names the JsonForm section and selects the status mapping,
     * and __formModel picks the rule set (rbs or trm). The single-argument constructor leaves all
     * three null.
     */
    private String
            __formModel,
            __formType,
            __valueType;
    /**
     * Must be an Activity on the capture and "img." paths, because onCheckedChanged casts it to
     * find the ViewPager through the window.
     */
    private Context __context;
    private Session __session;

    public TombolRadio(Context context) {
        super(context);
        __context = context;
    }

    public TombolRadio(Context context, AttributeSet attrs) {
        super(context, attrs);

        __context = context;
        __session = new Session(context);
        // Stays 0 if getCheckinData throws, so a failed lookup counts as not checked in for the
        // trm atp lock further down.
        int isCheckin = 0;

        // Only a session with form_type "trm" and trm_type "fe" queries the FE code; every other
        // combination queries the NE code.
        if (__session.getSessionString("form_type", "").equalsIgnoreCase("trm")) {
            if (__session.getSessionString("trm_type", "").equalsIgnoreCase("fe")) {
                try {
                    isCheckin = CheckinData.getCheckinData(
                            __session,
                            CheckinData.FE_CODE,
                            CheckinData.CHECKIN_CODE);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    isCheckin = CheckinData.getCheckinData(
                            __session,
                            CheckinData.NE_CODE,
                            CheckinData.CHECKIN_CODE);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                isCheckin = CheckinData.getCheckinData(
                        __session,
                        CheckinData.NE_CODE,
                        CheckinData.CHECKIN_CODE);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Missing session ids fall back to -1L before the transaction status is looked up.
        int status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1L), __session.getSessionLong("activity_id", -1L));

        // Pending, check-in, assign and rejected transactions leave the group editable; any other
        // status disables it.
        if (status == CommonCons.PENDING_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.REJECTED_CODE) {
            this.setEnabled(true);
            for (int i = 0, count = getChildCount(); i < count; i++) {
                if (getChildAt(i) instanceof RadioButton) {
                    getChildAt(i).setEnabled(true);
                }
            }
        } else {
            this.setEnabled(false);
            for (int i = 0, count = getChildCount(); i < count; i++) {
                if (getChildAt(i) instanceof RadioButton) {
                    getChildAt(i).setEnabled(false);
                }
            }
        }

        // Read before the attributes, so the layout must give the group a tag.
        __key = this.getTag().toString();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormAttrs);
        __formType = a.getString(R.styleable.FormAttrs_form_type);
        __formModel = a.getString(R.styleable.FormAttrs_form_model);
        __valueType = a.getString(R.styleable.FormAttrs_value_type);
        a.recycle();

        // Set here so that the selection made later in onFinishInflate reaches onCheckedChanged.
        this.setOnCheckedChangeListener(this);

        // These rules run after the transaction rule and replace its result. For example, a
        // transaction in a locked status with a stored enclosure 0.1 status of 1 ends up enabled
        // again.
        if (__formModel.equalsIgnoreCase("rbs")) {
            if (__formType.equalsIgnoreCase("enclosure")) {
                // Stays -1 when getStatus throws, which falls into the enabled branch because only
                // 0 locks.
                int formStatus = -1;
                try {
                    formStatus = JsonForm.getStatus("enclosure", "status", "0.1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A stored status of 0 on key 0.1 locks every enclosure group built with the rbs
                // model.
                if (formStatus == 0) {
                    this.setEnabled(false);
                    for (int i = 0, count = getChildCount(); i < count; i++) {
                        if (getChildAt(i) instanceof RadioButton) {
                            getChildAt(i).setEnabled(false);
                        }
                    }
                } else {
                    this.setEnabled(true);
                    for (int i = 0, count = getChildCount(); i < count; i++) {
                        if (getChildAt(i) instanceof RadioButton) {
                            getChildAt(i).setEnabled(true);
                        }
                    }
                }
            } else if (__formType.equalsIgnoreCase("siu_tcu")) {
                int formStatus = -1;

                try {
                    // Same rule as enclosure, but it is driven by the status of key a.1.1.1 in the
                    // siu_tcu section.
                    formStatus = JsonForm.getStatus("siu_tcu", "status", "a.1.1.1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (formStatus == 0) {
                    this.setEnabled(false);
                    for (int i = 0, count = getChildCount(); i < count; i++) {
                        if (getChildAt(i) instanceof RadioButton) {
                            getChildAt(i).setEnabled(false);
                        }
                    }
                } else {
                    this.setEnabled(true);
                    for (int i = 0, count = getChildCount(); i < count; i++) {
                        if (getChildAt(i) instanceof RadioButton) {
                            getChildAt(i).setEnabled(true);
                        }
                    }
                }
            } else if (__formType.equalsIgnoreCase("installation")) {
                int formStatus = -1;

                try {
                    formStatus = JsonForm.getStatus("installation", "status", "3.a.1.1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only these five installation keys follow the status of 3.a.1.1; other
                // installation groups keep the transaction decision.
                String[] array = {"3.a.1.1", "3.a.1.2", "3.a.1.3", "3.a.1.4", "3.a.1.5"};
                List<String> list = Arrays.asList(array);

                if (list.contains(__key)) {
                    if (formStatus == 0) {
                        this.setEnabled(false);
                        for (int i = 0, count = getChildCount(); i < count; i++) {
                            if (getChildAt(i) instanceof RadioButton) {
                                getChildAt(i).setEnabled(false);
                            }
                        }
                    } else {
                        this.setEnabled(true);
                        for (int i = 0, count = getChildCount(); i < count; i++) {
                            if (getChildAt(i) instanceof RadioButton) {
                                getChildAt(i).setEnabled(true);
                            }
                        }
                    }
                }
            }
        } else if (__formModel.equalsIgnoreCase("trm")) {
            if (__formType.equalsIgnoreCase("atp")) {
                // Without a check-in, the listed atp keys are disabled. With one, the same keys
                // are enabled even if the transaction rule disabled them, and keys not in the list
                // keep the transaction decision.
                if (isCheckin == 0) {
                    if (__key.equalsIgnoreCase("2.1") ||
                            __key.equalsIgnoreCase("2.2") ||
                            __key.equalsIgnoreCase("5.1.b") ||
                            __key.equalsIgnoreCase("5.1.c") ||
                            __key.equalsIgnoreCase("6.2.a") ||
                            __key.equalsIgnoreCase("6.2.b") ||
                            __key.equalsIgnoreCase("6.2.d") ||
                            __key.equalsIgnoreCase("6.3") ||
                            __key.equalsIgnoreCase("6.4") ||
                            __key.equalsIgnoreCase("7.1.b") ||
                            __key.equalsIgnoreCase("7.1.d") ||
                            __key.equalsIgnoreCase("7.2.b") ||
                            __key.equalsIgnoreCase("7.2.c") ||
                            __key.equalsIgnoreCase("7.2.d") ||
                            __key.equalsIgnoreCase("7.3.b") ||
                            __key.equalsIgnoreCase("7.3.c") ||
                            __key.equalsIgnoreCase("7.4.b") ||
                            __key.equalsIgnoreCase("7.4.c")) {
                        this.setEnabled(false);
                        for (int i = 0, count = getChildCount(); i < count; i++) {
                            if (getChildAt(i) instanceof RadioButton) {
                                getChildAt(i).setEnabled(false);
                            }
                        }
                    }
                } else {
                    if (__key.equalsIgnoreCase("2.1") ||
                            __key.equalsIgnoreCase("2.2") ||
                            __key.equalsIgnoreCase("5.1.b") ||
                            __key.equalsIgnoreCase("5.1.c") ||
                            __key.equalsIgnoreCase("6.2.a") ||
                            __key.equalsIgnoreCase("6.2.b") ||
                            __key.equalsIgnoreCase("6.2.d") ||
                            __key.equalsIgnoreCase("6.3") ||
                            __key.equalsIgnoreCase("6.4") ||
                            __key.equalsIgnoreCase("7.1.b") ||
                            __key.equalsIgnoreCase("7.1.d") ||
                            __key.equalsIgnoreCase("7.2.b") ||
                            __key.equalsIgnoreCase("7.2.c") ||
                            __key.equalsIgnoreCase("7.2.d") ||
                            __key.equalsIgnoreCase("7.3.b") ||
                            __key.equalsIgnoreCase("7.3.c") ||
                            __key.equalsIgnoreCase("7.4.b") ||
                            __key.equalsIgnoreCase("7.4.c")) {
                        this.setEnabled(true);
                        for (int i = 0, count = getChildCount(); i < count; i++) {
                            if (getChildAt(i) instanceof RadioButton) {
                                getChildAt(i).setEnabled(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores all three parameters and works from the group's own __formType. Unlike the
     * constructor, it does not check __formModel, and form types other than enclosure and siu_tcu
     * leave the enabled state unchanged. Once the group has been inflated, the child loops here do
     * reach the buttons.
     */
    public void updateData(String formType, String valueType, String key) {
        if (__formType.equalsIgnoreCase("enclosure")) {
            int formStatus = -1;

            try {
                // Stays -1 if getStatus throws, so the group is enabled in that case.
                formStatus = JsonForm.getStatus("enclosure", "status", "0.1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (formStatus == 0) {
                this.setEnabled(false);
                for (int i = 0, count = getChildCount(); i < count; i++) {
                    if (getChildAt(i) instanceof RadioButton) {
                        getChildAt(i).setEnabled(false);
                    }
                }
            } else {
                this.setEnabled(true);
                for (int i = 0, count = getChildCount(); i < count; i++) {
                    if (getChildAt(i) instanceof RadioButton) {
                        getChildAt(i).setEnabled(true);
                    }
                }
            }
        } else if (__formType.equalsIgnoreCase("siu_tcu")) {
            int formStatus = -1;

            try {
                formStatus = JsonForm.getStatus("siu_tcu", "status", "a.1.1.1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (formStatus == 0) {
                this.setEnabled(false);
                for (int i = 0, count = getChildCount(); i < count; i++) {
                    if (getChildAt(i) instanceof RadioButton) {
                        getChildAt(i).setEnabled(false);
                    }
                }
            } else {
                this.setEnabled(true);
                for (int i = 0, count = getChildCount(); i < count; i++) {
                    if (getChildAt(i) instanceof RadioButton) {
                        getChildAt(i).setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both start at 3, so a checkedId that matches no child (for example -1 after the check is
        // cleared) leaves idx at 3, no table matches, and status 3 is stored.
        int status = 3;
        int idx = 3;
        // Counts every child of the group, not only radio buttons, and this count chooses between
        // the two-option and three-option tables below.
        int count = group.getChildCount();

        for (int i = 0; i < count; i++) {
            if (group.getChildAt(i).getId() == checkedId) {
                idx = i;
                break;
            }
        }

        // For capture groups the position is the status: first 0, second 1, third 2.
        if (__formType.equalsIgnoreCase("capture")) {
            if (idx == 0) {
                status = 0;
            } else if (idx == 1) {
                status = 1;
            } else if (idx == 2) {
                status = 2;
            }
        } else {
            if (__formModel.equalsIgnoreCase("trm")) {
                if (__formType.equalsIgnoreCase("atp")) {
                    // Key 8.3 has two options that map to 1 and 2, so it never stores 0.
                    if (__key.equalsIgnoreCase("8.3")) {
                        if (idx == 0) {
                            status = 1;
                        } else if (idx == 1) {
                            status = 2;
                        }
                    } else if (__key.equalsIgnoreCase("7.5.a")) {
                        if (idx == 0) {
                            status = 1;
                        } else if (idx == 1) {
                            status = 2;
                        } else if (idx == 2) {
                            status = 0;
                        }
                    } else if (__key.contains("img.")) {
                        if (idx == 0) {
                            status = 0;
                        } else if (idx == 1) {
                            status = 1;
                        } else if (idx == 2) {
                            status = 2;
                        }
                    } else {
                        // Default three-option table: first 1, second 2, third 0. With any other
                        // count the table is first 1 and second 0. For example, a three-button
                        // group with its third button picked stores 0.
                        if (count == 3) {
                            if (idx == 0) {
                                status = 1;
                            } else if (idx == 1) {
                                status = 2;
                            } else if (idx == 2) {
                                status = 0;
                            }
                        } else {
                            if (idx == 0) {
                                status = 1;
                            } else if (idx == 1) {
                                status = 0;
                            }
                        }
                    }
                } else if (__formType.equalsIgnoreCase("installation")) {
                    // Installation key 3 uses the same two-option table as atp 8.3, giving 1 and
                    // 2.
                    if (__key.equalsIgnoreCase("3")) {
                        if (idx == 0) {
                            status = 1;
                        } else if (idx == 1) {
                            status = 2;
                        }
                    } else {
                        if (count == 3) {
                            if (idx == 0) {
                                status = 1;
                            } else if (idx == 1) {
                                status = 2;
                            } else if (idx == 2) {
                                status = 0;
                            }
                        } else {
                            if (idx == 0) {
                                status = 1;
                            } else if (idx == 1) {
                                status = 0;
                            }
                        }
                    }
                } else {
                    // Every other trm form type uses the default tables, chosen by child count.
                    if (count == 3) {
                        if (idx == 0) {
                            status = 1;
                        } else if (idx == 1) {
                            status = 2;
                        } else if (idx == 2) {
                            status = 0;
                        }
                    } else {
                        if (idx == 0) {
                            status = 1;
                        } else if (idx == 1) {
                            status = 0;
                        }
                    }
                }
            } else {
                // Every model other than trm uses the same default tables.
                if (count == 3) {
                    if (idx == 0) {
                        status = 1;
                    } else if (idx == 1) {
                        status = 2;
                    } else if (idx == 2) {
                        status = 0;
                    }
                } else {
                    if (idx == 0) {
                        status = 1;
                    } else if (idx == 1) {
                        status = 0;
                    }
                }
            }
        }

        try {
            // The status is written first on every path, before any value fields are touched.
            JsonForm.storeData(__formType, "status", __key, status);

            if (__formType.equalsIgnoreCase("capture")) {
                // Status 0 marks both values "na". Status 1 clears them only when value1 still
                // holds the "na" or "nn" marker, so a real entry survives. Status 2 stores "nn"
                // and "Not Needed".
                if (status == 0) {
                    JsonForm.storeData(__formType, "value1", __key, "na");
                    JsonForm.storeData(__formType, "value2", __key, "na");
                } else if (status == 1) {
                    String val = JsonForm.getValue(__formType, "value1", __key);

                    if (val.equals("na") || val.equals("nn")) {
                        JsonForm.storeData(__formType, "value1", __key, "");
                        JsonForm.storeData(__formType, "value2", __key, "");
                    }
                } else if (status == 2) {
                    JsonForm.storeData(__formType, "value1", __key, "nn");
                    JsonForm.storeData(__formType, "value2", __key, "Not Needed");
                }

                // Reaches the pager through the Activity's content view, then runs
                // JsonForm.checkAllChild on each page the ViewPager currently holds.
                ViewPager viewPager = (ViewPager) ((Activity) __context).getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.pager);
                int vc = viewPager.getChildCount();
                for (int i = 0; i < vc; i++) {
                    View v = viewPager.getChildAt(i);
                    JsonForm.checkAllChild(v);
                }
            } else if (__formType.equalsIgnoreCase("atp") && __formModel.equalsIgnoreCase("trm") && __key.contains("img.")) {
                if (status == 0) {
                    JsonForm.storeData(__formType, "value1", __key, "na");
                    JsonForm.storeData(__formType, "value2", __key, "na");
                } else if (status == 1) {
                    String val = JsonForm.getValue(__formType, "value1", __key);

                    if (val.equals("na") || val.equals("nn")) {
                        JsonForm.storeData(__formType, "value1", __key, "");
                        JsonForm.storeData(__formType, "value2", __key, "");
                    }
                } else if (status == 2) {
                    JsonForm.storeData(__formType, "value1", __key, "nn");
                    JsonForm.storeData(__formType, "value2", __key, "Not Needed");
                }

                ViewPager viewPager = (ViewPager) ((Activity) __context).getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.pager);
                int vc = viewPager.getChildCount();
                for (int i = 0; i < vc; i++) {
                    View v = viewPager.getChildAt(i);
                    JsonForm.checkAllChild(v);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onFinishInflate() {
        try {
            // Reverses the mapping in onCheckedChanged. Toggling a button makes the group report
            // the change, so onCheckedChanged writes the same status back and, for capture and
            // "img." keys, also the value fields and the page check. A status with no matching
            // case, such as 3 or 2 on a two-option group, selects nothing.
            int status = JsonForm.getStatus(__formType, "status", __key);
            int count = getChildCount();

            if (__formType.equalsIgnoreCase("capture")) {
                if (status == 0) {
                    // Each selected child must be a RadioButton, because the child at the chosen
                    // index is cast before toggle.
                    RadioButton rb = (RadioButton) getChildAt(0);
                    rb.toggle();
                } else if (status == 1) {
                    RadioButton rb = (RadioButton) getChildAt(1);
                    rb.toggle();
                } else if (status == 2) {
                    RadioButton rb = (RadioButton) getChildAt(2);
                    rb.toggle();
                }
            } else {
                if (__formModel.equalsIgnoreCase("trm")) {
                    if (__formType.equalsIgnoreCase("atp")) {
                        if (__key.equalsIgnoreCase("8.3")) {
                            if (status == 1) {
                                RadioButton rb = (RadioButton) getChildAt(0);
                                rb.toggle();
                            } else if (status == 2) {
                                RadioButton rb = (RadioButton) getChildAt(1);
                                rb.toggle();
                            }
                        } else if (__key.equalsIgnoreCase("7.5.a")) {
                            if (status == 1) {
                                RadioButton rb = (RadioButton) getChildAt(0);
                                rb.toggle();
                            } else if (status == 2) {
                                RadioButton rb = (RadioButton) getChildAt(1);
                                rb.toggle();
                            } else if (status == 0) {
                                RadioButton rb = (RadioButton) getChildAt(2);
                                rb.toggle();
                            }
                        } else if (__key.contains("img.")) {
                            if (status == 0) {
                                RadioButton rb = (RadioButton) getChildAt(0);
                                rb.toggle();
                            } else if (status == 1) {
                                RadioButton rb = (RadioButton) getChildAt(1);
                                rb.toggle();
                            } else if (status == 2) {
                                RadioButton rb = (RadioButton) getChildAt(2);
                                rb.toggle();
                            }
                        } else {
                            // Two-button groups map status 0 to the second button and 1 to the
                            // first. Larger groups map 0 to the third, 1 to the first and 2 to the
                            // second.
                            if (count == 2) {
                                if (status == 0) {
                                    RadioButton rb = (RadioButton) getChildAt(1);
                                    rb.toggle();
                                } else if (status == 1) {
                                    RadioButton rb = (RadioButton) getChildAt(0);
                                    rb.toggle();
                                }
                            } else {
                                if (status == 0) {
                                    RadioButton rb = (RadioButton) getChildAt(2);
                                    rb.toggle();
                                } else if (status == 1) {
                                    RadioButton rb = (RadioButton) getChildAt(0);
                                    rb.toggle();
                                } else if (status == 2) {
                                    RadioButton rb = (RadioButton) getChildAt(1);
                                    rb.toggle();
                                }
                            }
                        }
                    } else if (__formType.equalsIgnoreCase("installation")) {
                        // Inverse of the key 3 table: status 1 selects the first button, 2 the
                        // second, and 0 selects nothing.
                        if (__key.equalsIgnoreCase("3")) {
                            if (status == 1) {
                                RadioButton rb = (RadioButton) getChildAt(0);
                                rb.toggle();
                            } else if (status == 2) {
                                RadioButton rb = (RadioButton) getChildAt(1);
                                rb.toggle();
                            }
                        } else {
                            if (count == 2) {
                                if (status == 0) {
                                    RadioButton rb = (RadioButton) getChildAt(1);
                                    rb.toggle();
                                } else if (status == 1) {
                                    RadioButton rb = (RadioButton) getChildAt(0);
                                    rb.toggle();
                                }
                            } else {
                                if (status == 0) {
                                    RadioButton rb = (RadioButton) getChildAt(2);
                                    rb.toggle();
                                } else if (status == 1) {
                                    RadioButton rb = (RadioButton) getChildAt(0);
                                    rb.toggle();
                                } else if (status == 2) {
                                    RadioButton rb = (RadioButton) getChildAt(1);
                                    rb.toggle();
                                }
                            }
                        }
                    } else {
                        if (count == 2) {
                            if (status == 0) {
                                RadioButton rb = (RadioButton) getChildAt(1);
                                rb.toggle();
                            } else if (status == 1) {
                                RadioButton rb = (RadioButton) getChildAt(0);
                                rb.toggle();
                            }
                        } else {
                            if (status == 0) {
                                RadioButton rb = (RadioButton) getChildAt(2);
                                rb.toggle();
                            } else if (status == 1) {
                                RadioButton rb = (RadioButton) getChildAt(0);
                                rb.toggle();
                            } else if (status == 2) {
                                RadioButton rb = (RadioButton) getChildAt(1);
                                rb.toggle();
                            }
                        }
                    }
                } else {
                    // Same inverse default tables as the trm branch, chosen by child count.
                    if (count == 2) {
                        if (status == 0) {
                            RadioButton rb = (RadioButton) getChildAt(1);
                            rb.toggle();
                        } else if (status == 1) {
                            RadioButton rb = (RadioButton) getChildAt(0);
                            rb.toggle();
                        }
                    } else {
                        if (status == 0) {
                            RadioButton rb = (RadioButton) getChildAt(2);
                            rb.toggle();
                        } else if (status == 1) {
                            RadioButton rb = (RadioButton) getChildAt(0);
                            rb.toggle();
                        } else if (status == 2) {
                            RadioButton rb = (RadioButton) getChildAt(1);
                            rb.toggle();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The constructor's locks ran before the buttons were added; the buttons follow the group.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(isEnabled());
        }
        // The base class is called only after the selection and the enabled states have been
        // applied.
        super.onFinishInflate();
    }
}
