/*
 * Checks the UserUtils form rules. isIdCard accepts 18 characters with a matching check character,
 * lower-case x included, and rejects a wrong check digit, 17 characters or null. patternPassword
 * needs digits, letters and symbols in 8 to 16 characters. idcardEncrypt masks the middle of the
 * ID, and getIdCardNum maps that mask back to the ID saved on App.
 */
package com.rensatix.huaiangjj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.rensatix.huaiangjj.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ID-card and password rules of the sign-in and registration forms. */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Test
    public void idCardNeedsEighteenCharactersWithAValidCheckDigit() {
        assertTrue(UserUtils.isIdCard("320802198503120029"));
        assertTrue(UserUtils.isIdCard("11010519491231002x"));
        // Same number as the first case with the last digit lowered by one, so only the check
        // digit fails.
        assertFalse(UserUtils.isIdCard("320802198503120028"));
        assertFalse(UserUtils.isIdCard("32080219850312002"));
        assertFalse(UserUtils.isIdCard(null));
    }

    @Test
    public void passwordNeedsDigitsLettersAndSymbolsInEightToSixteen() {
        assertTrue(UserUtils.patternPassword("Abc12345!"));
        assertFalse(UserUtils.patternPassword("Abc123456"));
        assertFalse(UserUtils.patternPassword("Ab1!"));
        // 17 characters, one over the limit; "Abc123456" above fails for lacking a symbol, and
        // "Ab1!" for having only 4.
        assertFalse(UserUtils.patternPassword("Abcdefgh12345678!"));
    }

    @Test
    public void maskedSavedIdReadsBackAsTheSavedId() {
        App.getInstance().setZjhm("320802198503120029");
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(UserUtils.idcardEncrypt("320802198503120029"));
        assertEquals("3208**********0029", field.getText().toString());
        assertEquals("320802198503120029", UserUtils.getIdCardNum(field));
        // Surrounding spaces are trimmed, and an ID other than the saved one comes back as typed.
        field.setText(" 320803199207150048 ");
        assertEquals("320803199207150048", UserUtils.getIdCardNum(field));
    }
}
