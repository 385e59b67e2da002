/*
 * Checks the barcode check-digit helpers directly. It then drives ITF scans through the launched
 * main screen to see which scans are counted. Last, it checks the settings number test and the
 * timestamp format of the main screen.
 */
package com.calrino.qrsend;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The check-digit rules that a scan is stored by, and the other public helpers of the screens. */
@RunWith(RobolectricTestRunner.class)
public class CheckDigitTest {

    @Test
    public void eanCheckDigits() {
        // By the EAN rule, the digits in odd positions give 4+0+2+4+6+8=24 and the digits in even
        // positions give (9+1+3+5+7+9)×3=102. The total is 126, so the check digit is (10−6)%10=4.
        assertEquals("4901234567894", MainActivity.generateEAN("490123456789"));
        assertEquals("1234567890128", MainActivity.generateEAN("123456789012"));
        // EAN-8 as onActivityResult pads it.
        assertEquals("96385074", MainActivity.generateEAN("00000" + "9638507").substring(5, 13));
        // A five-digit input comes back unchanged.
        assertEquals("12345", MainActivity.generateEAN("12345"));
        // checkSum appends one digit to a 13-digit input, and for this input the appended digit is
        // 0.
        assertEquals("13000000000000", MainActivity.checkSum("1300000000000"));
    }

    @Test
    public void itfScansAreCheckedByLength() throws Exception {
        ActivityController<? extends Activity> app = Host.startLauncher();
        TextView len = app.get().findViewById(R.id.textViewLen1);
        TextView count = app.get().findViewById(R.id.txtResult);
        Host.scan(app, "10012345678902", "ITF");
        // For a 14-digit ITF scan, the label shows the check digit computed from the first 13
        // digits.
        assertEquals("ITF14: C/D= 2", len.getText().toString());
        Host.scan(app, "00000000000017", "ITF");
        assertEquals("ITF14: C/D= 7", len.getText().toString());
        // Both scans so far carried the matching check digit, so both are stored.
        assertEquals("2", count.getText().toString());
        Host.scan(app, "00000000000019", "ITF");
        // The last digit 9 does not match the computed 7, so the label still shows 7 and the count
        // stays at 2.
        assertEquals("ITF14: C/D= 7", len.getText().toString());
        assertEquals("2", count.getText().toString());
        Host.scan(app, "123456", "ITF");
        // ITF data of another length is not checked; the label shows its length and the scan is
        // stored.
        assertEquals("ITF: LEN = 6", len.getText().toString());
        assertEquals("3", count.getText().toString());
    }

    @Test
    public void code39Modulus43() {
        // Code 39 values: A=10 and B=11, so the sum is 21, 21 mod 43 = 21, and 21 is the character
        // L.
        assertEquals("ABL", Modulus43Utils.addCheckDigit("AB"));
        assertTrue(Modulus43Utils.validBarcode("ABL"));
        assertFalse(Modulus43Utils.validBarcode("ABM"));
        // Lowercase letters are outside the Code 39 set and are rejected with an exception.
        assertThrows(IllegalArgumentException.class, () -> Modulus43Utils.addCheckDigit("ab"));
    }

    @Test
    public void isNumberAndNowDate() {
        SettingActivity setting = new SettingActivity();
        assertTrue(setting.isNumber("-42"));
        assertFalse(setting.isNumber("1.5"));
        // An 11-digit value, beyond the range of int, is rejected, and so is null.
        assertFalse(setting.isNumber("99999999999"));
        assertFalse(setting.isNumber(null));
        // The timestamp format is yyyy/MM/dd HH:mm:ss.
        assertTrue(MainActivity.getNowDate().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }
}
