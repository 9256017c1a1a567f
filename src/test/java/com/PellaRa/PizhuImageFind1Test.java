package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import com.fenvirex.MyBase.ZoomImageView;
import com.jiejia.kenfairreport.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The comment editor hands back what was typed; the single-image viewer shows its image. */
public class PizhuImageFind1Test extends AppTest {

    @Test
    public void commentIsReturnedOnSubmit() {
        PizhuActivity activity = start(PizhuActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_pizhu)).setText("钢筋间距不符合要求");
        click(activity, R.id.btn_tijiao);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("钢筋间距不符合要求", shadow.getResultIntent().getStringExtra("pizhu"));
    }

    @Test
    public void imageViewerShowsGivenImage() {
        Intent intent = new Intent().putExtra("img", "[\"" + server.baseUrl() + "img/plan1.jpg\"]");
        ImageFind1Activity activity = start(ImageFind1Activity.class, intent);
        ZoomImageView image = (ZoomImageView) activity.findViewById(R.id.zoomImageView);
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("1/1", text(activity, R.id.titleTextView));
    }
}
