/*
 * Validates and masks ID card numbers, checks password strength, and reads the screen size from
 * display metrics.
 */
package com.rensatix.huaiangjj.utils;

import android.content.Context;
import android.widget.EditText;

import com.rensatix.huaiangjj.App;

import java.util.UUID;

/**
 * 身份证号、密码规则与屏幕尺寸
 */
public class UserUtils {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static String getUUid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 18 位身份证号：17 位数字加校验位（数字或 X）
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by the weight at its position and the
            // results are summed. The final character must equal ID_CHECK_CODES at sum % 11, so a
            // remainder of 2 requires X or x.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 身份证号打码：保留前 4 位和后 4 位
     */
    public static String idcardEncrypt(String idCard) {
        if (idCard == null || idCard.length() <= 8) {
            return idCard == null ? "" : idCard;
        }
        StringBuilder masked = new StringBuilder(idCard.substring(0, 4));
        // For example, an 18-character number keeps its 4 leading and 4 trailing characters with
        // 10 stars between them.
        for (int i = 4; i < idCard.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(idCard.substring(idCard.length() - 4)).toString();
    }

    /**
     * 输入框里是上次登录的打码身份证号时返回保存的原号码，否则返回输入内容
     */
    public static String getIdCardNum(EditText editText) {
        String text = editText.getText().toString().trim();
        String saved = App.getInstance().getZjhm();
        // Compares the trimmed input with the masked form of the saved number, so an unedited
        // masked field yields the full saved number.
        if (!saved.isEmpty() && text.equals(idcardEncrypt(saved))) {
            return saved;
        }
        return text;
    }

    /**
     * 8 到 16 位，同时含数字、字母和特殊符号
     */
    public static boolean patternPassword(String password) {
        // The lookaheads require a digit, a letter, and a character that is neither a digit, a
        // letter nor whitespace, and the final part forbids spaces. For example, abc12345! passes,
        // while abcdefgh1 fails because it has no symbol.
        return password != null && password.matches("^(?=.*\\d)(?=.*[A-Za-z])(?=.*[^\\dA-Za-z\\s])\\S{8,16}$");
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
