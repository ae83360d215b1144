package com.dranerel.ericssongeotagging;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzEncDebugTest {
	@Test
	public void dbg() throws Exception {
		MainRBSEnclosure form = RBSEnclosureTest.open();
		System.out.println("DBG enc0 " + JsonForm.getJsonForm().getJSONObject("enclosure"));
		List<View> pages = AppFlow.pages(form);
		TextView t = (TextView) pages.get(1).findViewWithTag("1.1.1");
		t.setText("x");
		System.out.println("DBG after set " + JsonForm.getValue("enclosure", "value1", "1.1.1") + " " + t.getClass());
		RBSEnclosureTest.fill(pages.get(1), "");
		System.out.println("DBG after fill " + JsonForm.getValue("enclosure", "value1", "1.1.1"));
		CompoundButton na = (CompoundButton) form.findViewById(R.id.enclosure_btn);
		System.out.println("DBG na " + na + " checked " + na.isChecked());
		na.setChecked(true);
		TextView t2 = AppFlow.widget(form, "1.1.1", EditTeks.class);
		System.out.println("DBG t2 same=" + (t2 == t) + " en=" + t2.isEnabled() + " text=" + t2.getText() + " st=" + JsonForm.getStatus("enclosure", "status", "0.1"));
	}
}
