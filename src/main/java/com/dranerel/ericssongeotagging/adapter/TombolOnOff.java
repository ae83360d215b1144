/*
 * Binds an on/off switch to one entry of the JSON form store, where the checked state means the
 * item is not applicable. Toggling the switch writes marker values and a status for that entry,
 * then runs JsonForm.checkAllChild on every page held by the ViewPager found under the root view.
 * The attribute constructor reads the form section, the value field and the tag key, and restores
 * the checked state from the stored value before it attaches itself as the listener.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.form.JsonForm;

import org.json.JSONException;

public class TombolOnOff extends Switch implements CompoundButton.OnCheckedChangeListener {

    /**
     * Filled from the FormAttrs layout attributes and the view tag by the attribute constructor;
     * the single-argument constructor leaves them null until the setters are called.
     */
    private String __formType, __formModel, __valueType, __key;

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

    public TombolOnOff(final Context context) {
        super(context);
    }

    public TombolOnOff(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Checked shows N/A and unchecked shows OK, which matches the "na" marker that
        // onCheckedChanged stores for the checked state.
        this.setTextOn("N/A");
        this.setTextOff("OK");

        // The layout must also set a tag, and its text becomes the key.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormAttrs);
        __formType = a.getString(R.styleable.FormAttrs_form_type);
        __formModel = a.getString(R.styleable.FormAttrs_form_model);
        __valueType = a.getString(R.styleable.FormAttrs_value_type);
        a.recycle();
        __key = this.getTag().toString();

        try {
            // Only an exact "na" in the value field restores the checked state; any other stored
            // value leaves the switch off.
            if (JsonForm.getValue(__formType, __valueType, __key).equals("na")) {
                this.setChecked(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is attached after the restore, so the setChecked(true) above does not fire
        // onCheckedChanged or rewrite the store.
        this.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked stores "na" in both value fields and status 0; unchecked empties both fields and
        // stores status 1.
        if (isChecked) {
            try {
                JsonForm.storeData(__formType, __valueType, __key, "na");
                JsonForm.storeData(__formType, "value2", __key, "na");
                JsonForm.storeData(__formType, "status", __key, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JsonForm.storeData(__formType, __valueType, __key, "");
                JsonForm.storeData(__formType, "value2", __key, "");
                JsonForm.storeData(__formType, "status", __key, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ViewPager viewPager = (ViewPager) getRootView().findViewById(R.id.pager);
        int vc = viewPager.getChildCount();
        for (int i = 0; i < vc; i++) {
            View v = viewPager.getChildAt(i);
            JsonForm.checkAllChild(v);
        }
    }

}
