/*
 * Robolectric test of Act_goster, which shows the key passed in the mo_anahtar extra and closes on
 * Kapat.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Act_gosterTest {

    @Test
    public void anahtari_ve_mesaji_gosterir_kapat_ile_kapanir() {
        // internet=yok must select the connection-problem message and hide txt_mesaj2.
        Act_goster act = Yardimci.ac(Act_goster.class, new Intent().putExtra("mo_anahtar", "208037").putExtra("internet", "yok"));
        assertEquals("208037", ((TextView) act.findViewById(R.id.txt_goster)).getText().toString());
        assertTrue(((TextView) act.findViewById(R.id.txt_mesaj)).getText().toString().startsWith("İnternet Bağlantınızda bir sorun var."));
        assertEquals(View.GONE, act.findViewById(R.id.txt_mesaj2).getVisibility());
        Yardimci.tikla(act, "Kapat");
        assertTrue(act.isFinishing());
    }
}
