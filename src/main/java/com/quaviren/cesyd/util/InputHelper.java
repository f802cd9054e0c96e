/*
 * Validates and reshapes form input. The check methods return a boolean and show a toast on
 * failure, unless checkPhoneNum is given prompt false; the masking and filtering helpers return
 * new strings. isNumric is the shared digit test behind the ID, phone and bank checks, and replace
 * does the masking for packUsername.
 */
package com.quaviren.cesyd.util;

import android.text.TextUtils;
import android.util.Log;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.quaviren.cesyd.view.EditTextWithClearButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class InputHelper {

    /**
     * 判断字符串是否为数字
     */
    public static boolean isNumric(String str) {
        // The isEmpty guard makes null and "" false, since "[0-9]*" would match an empty string;
        // matches() needs the whole string to be ASCII digits, so "12a" fails.
        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);
            if (!isNum.matches()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 判断输入的是否为身份证号
     */
    public static boolean checkIndentityNum(String idNum) {
        //长度至少15位,判断是否为数字或者最后一位是X或x
        if (TextUtils.isEmpty(idNum) || idNum.length() < 15) {
            ToastUtils.showWithDrawable("信息有误，请检查");
            return false;
        }
        // Accepts all digits, or digits ending in X or x: for 18 characters, the first 17 are digits.
        char lastNum = idNum.charAt(idNum.length() - 1);
        if (!isNumric(idNum) && !(isNumric(idNum.substring(0, idNum.length() - 1)) && (lastNum == 'X' || lastNum == 'x'))) {
            ToastUtils.showWithDrawable("信息有误，请检查");
            return false;
        }
        return true;
    }

    /**
     * 判断输入的是否为手机号
     */
    public static boolean checkPhoneNum(String phone, boolean prompt) {
        if (phone == null || phone.length() == 0) {
            if (prompt) {
                ToastUtils.showWithDrawable("手机号未填写");
            }
            return false;
        }
        // Only exactly 11 ASCII digits pass; a 10-digit number shows the second toast.
        if (!isNumric(phone) || phone.length() != 11) {
            if (prompt) {
                ToastUtils.showWithDrawable("手机号有误");
            }
            return false;
        }
        return true;
    }

    /**
     * 判断输入是否为手机号
     */
    public static boolean checkPhoneNum(String phone) {
        return checkPhoneNum(phone, true);
    }

    public static boolean checkBankNum(String cardNum) {
        // isNumric is false for null or empty, so length() is never called on null; only exactly
        // 19 digits pass.
        if (!isNumric(cardNum) || cardNum.length() != 19) {
            ToastUtils.showWithDrawable("请检查你的银行卡号是否合法");
            return false;
        }
        return true;
    }

    public static boolean checkUsername(String username) {
        //判断用户名是否全是汉字
        if (TextUtils.isEmpty(username) || !username.matches("[\u4E00-\u9FA5]+")) {
            ToastUtils.showWithDrawable("信息有误，请检查");
            return false;
        }
        return true;
    }

    public static boolean checkPassword(String pwd) {
        return checkPassword(null, pwd);
    }

    /**
     * 判断输入的密码是否合法
     */
    public static boolean checkPassword(EditTextWithClearButton et, String pwd) {
        // Checks run in order: empty, under 6, over 20, CJK characters, pattern, spaces. Each
        // failure shows its own message and, except in the space case, clears the field when one
        // is given.
        if (pwd == null || pwd.length() == 0) {
            ToastUtils.showWithDrawable(R.string.password_null);
            if (et != null) et.setText("");
            return false;
        } else if (pwd.length() < 6) {
            ToastUtils.showWithDrawable(R.string.passwrod_length_error_1);
            if (et != null) et.setText("");
            return false;
        } else if (pwd.length() > 20) {
            ToastUtils.showWithDrawable(R.string.passwrod_length_error_2);
            if (et != null) et.setText("");
            return false;
        }
        char[] password = pwd.toCharArray();
        for (int i = 0; i < password.length; i++) {
            //密码判断不能存在有汉字的情况
            if (password[i] >= 0x4e00 && password[i] <= 0x9fbb) {
                ToastUtils.showWithDrawable(R.string.password_illegal);
                if (et != null) et.setText("");
                return false;
            }
        }
        // find() with only an end anchor needs just the last five or more characters to be ASCII
        // letters or digits, so "ab#cd12345" passes here while "abcde!" fails.
        Pattern p = Pattern.compile("[a-zA-Z0-9]{5,19}$");
        Matcher m = p.matcher(pwd);
        if (!m.find()) {
            ToastUtils.showWithDrawable(R.string.password_illegal);
            if (et != null) et.setText("");
            return false;
        } else {
            // A space before those final characters gets past the pattern, as in "ab cdefg", so it
            // is rejected here.
            if (pwd.contains(" ")) {
                ToastUtils.showWithDrawable(R.string.password_illegal);
                return false;
            }
        }
        return true;
    }

    public static boolean isAllRepeat(String str) {
        if (str == null || str.length() == 0) return false;
        int count = 0;
        char temp = str.charAt(0);
        // Compares each later character with the first: "aaa" runs two steps and count 2 equals
        // length minus 1, so true; "aab" returns false at index 2; one character skips the loop
        // and is true.
        for (int i = 1; i < str.length(); i++) {
            count++;
            if (temp != str.charAt(i)) {
                return false;
            }
        }
        return count == str.length() - 1;
    }

    public static boolean checkVerifyCode(String code) {
        // Only presence and a minimum of 4 characters are checked, not content or maximum length.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showWithDrawable(R.string.verify_code_is_null);
            return false;
        } else if (code.length() < 4) {
            ToastUtils.showWithDrawable(R.string.verify_code_length_error);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 昵称打码
     */
    public static String packUsername(String s) {
        if (s == null) {
            return null;
        } else {
            // Two characters mask the first, "ab" becoming "*b"; longer names keep the first and
            // last, "abcd" becoming "a**d". Zero or one character gives a reversed range, so
            // replace returns null.
            if (s.length() == 2) {
                return replace(s, 0, 0, "*");
            } else {
                return replace(s, 1, s.length() - 2, "*");
            }
        }
    }

    /**
     * 字符串打码
     */
    public static String replace(String s, int fromIndex, int endIndex, String rep) {
        // Replaces the inclusive range fromIndex..endIndex with one copy of rep per character:
        // ("abcde", 1, 3, "*") gives "a***e". endIndex must be below the length, or substring
        // throws.
        if (s == null || rep == null) return null;
        if (endIndex - fromIndex > s.length() || endIndex < fromIndex)
            return null;
        String s1 = s.substring(0, fromIndex);
        Log.d("dev_user", "s1 = " + s1);
        String s2 = s.substring(endIndex + 1, s.length());
        Log.d("dev_user", "s2 = " + s2);
        for (int i = 0; i <= endIndex - fromIndex; i++) {
            s1 = s1 + rep;
        }
        s1 = s1 + s2;
        return s1;
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否是emoji字符
     *
     * @return 非emoji:返回true   是emoji:返回false
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // A char never exceeds 0xFFFF, so the last range never matches. Characters beyond the BMP,
        // which includes most emoji, arrive as surrogate halves and fail the test, as do control
        // characters other than NUL, tab, LF and CR.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    public static String filterNickName(String str) throws PatternSyntaxException {
        // Keeps only ASCII letters, digits and CJK ideographs, e.g. "a b_中!" becomes "ab中".
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public static boolean isNewPhoneNum(String boundMobile, String mobile) {
        // checkPhoneNum shows its own toast for an invalid number. An equal number falls through
        // to the bound message, so an invalid equal number shows two toasts.
        if (checkPhoneNum(mobile) && !boundMobile.equals(mobile)) {
            return true;
        } else if (boundMobile.equals(mobile)) {
            ToastUtils.showWithDrawable("该手机号已被绑定过");
        }
        return false;
    }
}
