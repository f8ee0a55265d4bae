/*
 * Validates 11-digit mobile numbers and 15- or 18-character ID numbers. checkID checks the length
 * and the characters, then passes the birth date to _checkdate and, for 18-character IDs, the full
 * number to _checksfzhm. Each helper returns the string "1" on success or a readable error
 * message, and checkID hands that message back unchanged.
 */
package com.talratix.ytzzb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * 验证手机号码是否符合规范
     */
    public static boolean isMobileNO(String mobiles) {
        // Eleven digits in all: a three-digit prefix from the listed ranges, then eight digits;
        // e.g. 13812345678 matches, while 15412345678 fails because the 15 range skips 4.
        String telRegex = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(14[579]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 判断身份证号是否正确
     */
    public static String checkID(String ID) {
        // Returns "1" when the ID passes, otherwise an error message; ID must be non-null because
        // its length is read first. zjhm1 holds the part that must be all digits (the whole
        // 15-character ID, or the first 17 of 18), and zjhm2 holds the 18th character.
        String zjhm1;
        String zjhm2 = null;
        String rtnstr = "1";
        if (ID.length() == 15 || ID.length() == 18) {
            zjhm1 = ID;
            if (ID.length() == 18) {
                zjhm1 = ID.substring(0, 17);
                zjhm2 = ID.substring(17);
            }
            // Only digits are allowed in zjhm1; the 18th character is checked separately because
            // it may be a letter.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(zjhm1);
            if (matcher.matches()) {
                String birthday;
                // A 15-character ID stores a two-digit year as yyMMdd at positions 6 to 11, so
                // "19" is prefixed to build yyyyMMdd; e.g. 800101 becomes 19800101.
                if (ID.length() == 15) {
                    birthday = "19" + ID.substring(6, 12);
                    rtnstr = _checkdate(birthday);
                    if (rtnstr.equals("1")) {
                        if (ID.length() == 18) {
                            rtnstr = _checksfzhm(ID);
                            if (!rtnstr.equals("-1")) {
                                return rtnstr;
                            }
                        }
                    }
                } else {
                    // The 18th character must be one digit or one uppercase letter; anything else
                    // is reported as an illegal character.
                    pattern = Pattern.compile("[0-9A-Z]");
                    matcher = pattern.matcher(zjhm2);
                    if (matcher.matches()) {
                        // Positions 6 to 13 of an 18-character ID hold the full yyyyMMdd birth
                        // date.
                        birthday = ID.substring(6, 14);
                        rtnstr = _checkdate(birthday);
                        if (rtnstr.equals("1")) {
                            // 18位号码还需校验末位校验码
                            rtnstr = _checksfzhm(ID);
                            if (!rtnstr.equals("-1")) {
                                return rtnstr;
                            }
                            rtnstr = "1";
                        }
                    } else {
                        rtnstr = "含有非法字符，请检查";
                    }
                }
            } else {
                rtnstr = "含有非法字符，请检查";
            }
        } else {
            rtnstr = "身份证号长度不对，请检查";
        }
        return rtnstr;
    }

    /**
     * Computes the expected check character from the first 17 characters and compares it with the
     * 18th. Those 17 must be digits, which checkID has already ensured, or parseInt throws.
     */
    private static String _checksfzhm(String iD) {
        String ls_check = null;
        int ll_sum = 0;
        // One weight per position of the first 17 digits.
        int[] wStrings = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        for (int i = 0; i < 17; i++) {
            ll_sum += Integer.parseInt(iD.substring(i, i + 1)) * wStrings[i];
        }
        // The weighted sum modulo 11 picks the expected last character: remainder 0 gives 1, 1
        // gives 0, 2 gives x, and 3 to 10 give 9 down to 2. E.g. a sum of 156 leaves 156 % 11 = 2,
        // so the ID must end in x.
        ll_sum %= 11;
        switch (ll_sum) {
            case 0:
                ls_check = "1";
                break;
            case 1:
                ls_check = "0";
                break;
            case 2:
                ls_check = "x";
                break;
            case 3:
                ls_check = "9";
                break;
            case 4:
                ls_check = "8";
                break;
            case 5:
                ls_check = "7";
                break;
            case 6:
                ls_check = "6";
                break;
            case 7:
                ls_check = "5";
                break;
            case 8:
                ls_check = "4";
                break;
            case 9:
                ls_check = "3";
                break;
            case 10:
                ls_check = "2";
        }
        // The comparison ignores case, so an expected x also accepts a final X.
        if (!iD.substring(17).equalsIgnoreCase(ls_check)) {
            return "身份证校验错误！末位应该：" + ls_check + " 实际：" + iD.substring(17);
        }
        return "1";
    }

    /**
     * Returns "1" for null or empty input; any other value must survive a parse-and-format round
     * trip.
     */
    private static String _checkdate(String birthday) {
        if (birthday != null && birthday.length() != 0) {
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            Date birthDate;
            String birthDateString;
            try {
                birthDate = simpleDateFormat.parse(birthday);
                birthDateString = simpleDateFormat.format(birthDate);
            } catch (ParseException e) {
                return "日期格式错误,正确格式为yyyy-mm-dd";
            }
            // SimpleDateFormat is lenient by default and rolls impossible dates over. E.g.
            // 19990230 parses as 2 March 1999 and formats back as 19990302, and that mismatch with
            // the input rejects it.
            if (!birthday.equals(birthDateString)) {
                return "日期格式错误,正确格式为yyyy-mm-dd";
            }
        }
        return "1";
    }
}
