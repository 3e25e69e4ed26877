/*
 * Robolectric tests of fonksiyonlar: dateToint differences must equal calendar days across a year
 * end, a leap day and mixed separators, and a saved settings row must read back in column order.
 */
package com.obnerix.usbkey_cep_anahtar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class fonksiyonlarTest {

    private final fonksiyonlar fonk = new fonksiyonlar();

    @Test
    public void tarih_farki_gun_sayisidir() {
        assertEquals(1, fonk.dateToint("1-1-2027") - fonk.dateToint("31.12.2026"));
        assertEquals(1, fonk.dateToint("1.3.2028") - fonk.dateToint("29-2-2028"));
        assertEquals(365, fonk.dateToint("20.07.2026") - fonk.dateToint("20-7-2025"));
        // Yardimci.tarih and getTarih both read the local clock, so the difference is 3 unless the
        // day changes between the two calls.
        assertEquals(3, fonk.dateToint(Yardimci.tarih(3)) - fonk.dateToint(fonk.getTarih()));
    }

    @Test
    public void kaydedilen_ayarlar_okunur() {
        assertTrue(fonk.ayar_kaydet(RuntimeEnvironment.getApplication(), "111", "ABC", "22", "A", "5-3-2027"));
        assertEquals(Arrays.asList("111", "ABC", "22", "A", "5-3-2027"), fonk.Ayarlar(RuntimeEnvironment.getApplication()));
    }
}
