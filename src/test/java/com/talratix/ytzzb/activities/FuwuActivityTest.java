/*
 * Tests the service listings and offering a new service, using XianfengCase's helpers. services()
 * opens the list for a "fanwei" scope and waits for the expected row count: scope 1 gives 4 rows,
 * scope 2 gives 3, and scope 0 gives 5, or 6 after an offer. The submit form is filled field by
 * field, and its street and community are chosen from drop-down windows. Validation is checked in
 * order: title, then street, then community.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.XianfengCase;

import org.junit.Test;

public class FuwuActivityTest extends XianfengCase {

    private static FuwuXiangmuListActivity services(int fanwei, int count) throws Exception {
        storeCommunity();
        // The list's scope is set only by the "fanwei" extra.
        FuwuXiangmuListActivity screen = start(FuwuXiangmuListActivity.class, new Intent().putExtra("fanwei", fanwei));
        waitFor(count + " services", () -> rows(screen.mListView).size() == count);
        return screen;
    }

    private static void fill(FuwuSubmitActivity form, String title) {
        int[] fields = {R.id.fuwusubmit_title, R.id.fuwusubmit_name, R.id.fuwusubmit_tel, R.id.fuwusubmit_fuwutime,
                R.id.fuwusubmit_content};
        String[] values = {title, "张伟", "13800000001", "周日下午", "为老人上门理发。"};
        // fields and values are parallel arrays: index i puts value i into field i.
        for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(fields[i])).setText(values[i]);
    }

    /** Picks the row of the street or community drop-down that the label opens. */
    private static void pick(FuwuSubmitActivity form, int label, int row) throws Exception {
        // Clearing departWindow first means a non-null value after the click is the window this
        // click opened, not an earlier one.
        form.departWindow = null;
        form.findViewById(label).performClick();
        waitFor("the drop-down", () -> form.departWindow != null);
        ((ListView) form.departWindow.getContentView()).performItemClick(null, row, row);
    }

    @Test
    public void servicesOfAStreetAndTheirDetail() throws Exception {
        FuwuXiangmuListActivity street = services(1, 4);
        assertEquals("服务项目街道", ((TextView) street.findViewById(R.id.header_title)).getText().toString());
        // Each row joins the title and the scope line, separated by a line break.
        assertEquals("免费测血压\n服务范围:  奇山社区", rows(street.mListView).get(0));
        clickRow(street.mListView, "家电义务维修");
        FuwuDetailActivity detail = follow(FuwuDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView())
                .contains("家电义务维修\n服务人\n刘**\n服务范围\n华茂社区\n社区电话\n0535-6600053\n服务时间\n每周六上午\n"));
        services(0, 5);
        services(2, 3);
    }

    @Test
    public void anOfferedServiceIsListed() throws Exception {
        login(0, "zhangwei", "123456");
        FuwuSubmitActivity form = start(FuwuSubmitActivity.class, new Intent());
        fill(form, "上门理发");
        pick(form, R.id.fuwusubmit_jiedao, 0);
        pick(form, R.id.fuwusubmit_shequ, 1);
        assertEquals("奇山社区", form.shequView.getText().toString());
        form.findViewById(R.id.fuwusubmit_submit).performClick();
        // A progressDialog that exists and is no longer showing means the submission has run and
        // its answer has come back.
        waitFor("the answer", () -> form.progressDialog != null && !form.progressDialog.isShowing());
        // Pressing the success alert's positive button finishes the form.
        press(alert("提交成功"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        // The new offer raises the all-scope count from 5 to 6 and is listed first.
        FuwuXiangmuListActivity all = services(0, 6);
        assertEquals("上门理发\n服务范围:  奇山社区", rows(all.mListView).get(0));
        clickRow(all.mListView, "上门理发");
        FuwuDetailActivity detail = follow(FuwuDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView())
                .contains("上门理发\n服务人\n张伟\n服务范围\n奇山社区\n社区电话\n0535-6600054\n服务时间\n周日下午\n为老人上门理发。"));
    }

    @Test
    public void anIncompleteOfferIsRefusedBeforeSending() throws Exception {
        FuwuSubmitActivity form = start(FuwuSubmitActivity.class, new Intent());
        fill(form, "");
        form.findViewById(R.id.fuwusubmit_submit).performClick();
        // Each tap reports only the first missing input, so the fields are supplied one at a time.
        assertEquals("请输入标题", lastToast());
        fill(form, "上门理发");
        form.findViewById(R.id.fuwusubmit_submit).performClick();
        assertEquals("请选择街道", lastToast());
        pick(form, R.id.fuwusubmit_jiedao, 0);
        form.findViewById(R.id.fuwusubmit_submit).performClick();
        assertEquals("请选择社区", lastToast());
        // A refused form sends nothing to the server: the service list does not contain the title
        // afterwards.
        assertFalse(call("gengyun/Fw/getlist", "").contains("上门理发"));
    }
}
