/*
 * Static string helpers for random ids, input checks on nicknames, phone numbers, QQ numbers and
 * e-mail, emoji detection, whitespace and full-width cleanup, URL encoding and shortening Chinese
 * region names. The methods are independent, except that matchesNickname relies on isBlank and
 * isWhitespaceOnly relies on removeWhitespace. containsEmoji, isBlank, isMobileNumber, beforeSlash
 * and toHalfWidth throw on a null string, while the other string methods accept it.
 */
package com.lorrorex.courser.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符串操作辅助类
 */
public class StringUtils {

    /**
     * 生成随机小写字母和数字组合
     *
     * @param length 字符个数
     * @return 字母数字组合
     */
    public static String randomAlphanumeric(int length) {
        // A fresh Random per call picks each character independently from the 36-symbol alphabet;
        // a length of zero or less yields an empty string.
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String base = "abcdefghijklmnopqrstuvwxyz" + "0123456789";
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 判断字符串是否是空字符或字符串为空或字符串不存在
     *
     * <p>
     * <b>对比{@link TextUtils#isEmpty(CharSequence)}: </b>
     * {@code !TextUtils.isEmpty("null")==true} for some strs that have
     * str.toString "null"
     * </p>
     *
     * try {@code !"null".equals(str.toString().toLowerCase())} if you want use
     * {@link TextUtils#isEmpty(CharSequence)}
     *
     * @param str
     * @return true for (str == null || "".equals(obj) ||
     *         "null".equals(str.toString().toLowerCase()))
     */
    public static boolean isEmptyOrNull(Object str) {

        // container
        if (null == str) {
            return true;
        }

        // Only a String equals "", so an empty StringBuilder returns false. Any object whose text
        // reads null in any letter case, such as "NULL", returns true.
        return "".equals(str)
                // type mismatch
                || "null".equals(str.toString().toLowerCase());
    }

    /**
     * 不做校验，总是返回 true
     * @param content
     * @return
     */
    public static final boolean isAcceptable(String content) {
        return true;
    }

    /**
     * 判断昵称的合法性（只允许中英文,空字符和数字字符组成）
     * @param content
     * @param max
     * @return
     */
    public static final boolean matchesNickname(String content,int max) {
        // The guard caps the input at max characters and rejects text made only of spaces before
        // the regex runs. The regex then needs at least two repetitions of a non-empty group, so a
        // single character fails. max must be at least 2, or the built range {2,max} is not a
        // valid pattern.
        if (TextUtils.isEmpty(content) || content.length() > max || isBlank(content)) return false;
        String regex = "([a-zA-Z0-9\u4e00-\u9fa5\\s]+){2," + max + "}";
        return Pattern.compile(regex).matcher(content).matches();
    }

    /**
     * 判断昵称的合法性（只允许中英文,空字符和数字字符组成）
     * @param content
     * @return
     */
    public static final boolean isValidNickname(String content) {
        // With max 8, "张三" and "a b" pass, while "a" and a nine-character name fail.
        int max = 8;
        return matchesNickname(content,max);
    }

    /**
     * 判断是否有表情图标
     */
    public static final boolean containsEmoji(String input) {
        // The first two classes cover the supplementary code points U+1F000 to U+1F7FF written as
        // surrogate pairs, and the third covers the symbol and dingbat block U+2600 to U+27FF.
        // find() reports a match anywhere in the input.
        String regex = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";
        Pattern pattern = Pattern
                .compile(regex, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        return pattern.matcher(input).find();
    }

    /**
     * 判断是否是空字符
     */
    public static final boolean isBlank(String content) {
        boolean result = false;
        // Returns true only when every character is the plain space U+0020; a tab or other
        // whitespace counts as content. The empty string returns true because the loop never runs.
        for (int i = 0; i < content.length(); i++) {
            String temp = String.valueOf(content.charAt(i));
            if (!TextUtils.isEmpty(temp) && !temp.equals(" ")) {
                return result;
            }
        }
        return !result;
    }

    /**
     * 判断手机格式是否正确
     */
    public static final boolean isMobileNumber(String mobiles) {
        // matches() needs the whole string to be 11 digits starting with 1, so spaces or a +86
        // prefix fail.
        String regex = "1[0-9]{10}";
        return Pattern.compile(regex).matcher(mobiles).matches();
    }

    /**
     * 判断QQ或邮箱格式是否正确
     */
    public static final boolean isQqOrEmail(String qqOrEmail) {
        // Empty or null is accepted, so the field is treated as optional.
        if (qqOrEmail == null || qqOrEmail.length() == 0) {
            return true;
        }
        // Accepts 5 to 11 digits, or an address whose last domain label has at least two lowercase
        // letters, so an upper-case top-level domain fails.
        String regex = "([0-9]{5,11})|(\\w+@([\\w-]+\\.)+[a-z]{2,})";
        return Pattern.compile(regex).matcher(qqOrEmail).matches();

    }

    /**
     * 取出第一个"/"之前的字符串
     *
     * @param str
     *            原字符串
     */
    public static String beforeSlash(String str) {
        // With no slash the input is returned as is; "a/b/c" gives "a" and "/x" gives an empty
        // string.
        int idx = str.indexOf("/");
        if (idx != -1) {
            str = str.substring(0, idx);
        }
        return str;
    }

    /**
     * 移除字符串中的空格/TAB/换行/回车符
     */
    public static String removeWhitespace(String content) {
        Pattern pattern = null;
        String whiteSpaceStr = "";
        // Null input yields an empty string, not null. Because \s* comes first in the alternation,
        // it consumes every run of whitespace, tabs and line breaks included.
        if (content != null) {
            pattern = Pattern.compile("\\s*|\t|\r|\n");
            whiteSpaceStr = pattern.matcher(content).replaceAll("");
        }
        return whiteSpaceStr;
    }

    /**
     * 判断字符串是否由空格/TAB/换行/回车符组成
     *
     * @param content 字符串
     * @return
     */
    public static final boolean isWhitespaceOnly(String content) {
        // Null and empty input both count as whitespace-only, since removeWhitespace turns null
        // into an empty string.
        return TextUtils.isEmpty(removeWhitespace(content));
    }

    /**
     * 全角转半角
     */
    public static String toHalfWidth(String src) {
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space becomes a plain space, and full-width forms U+FF01 to U+FF5E
            // move down by 65248 (0xFEE0) onto ASCII 0x21 to 0x7E. For example, U+FF21 (65313)
            // becomes 65, the letter A.
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        String returnString = new String(c);

        return returnString;
    }

    public static String urlEncode(String s) {
        // Null or empty input is returned untouched; otherwise form-style UTF-8 encoding applies,
        // so "a b&c" becomes "a+b%26c".
        if (!TextUtils.isEmpty(s)) {
            try {
                s = URLEncoder.encode(s, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return s;
    }

    public static String stripRegionSuffix(String region) {
        if (!TextUtils.isEmpty(region)) {
            // Only one suffix is removed, tested in the order 市 then 省, so "北京市" gives "北京" and
            // "广东省" gives "广东". Names ending in 自治区 become the short form for the five listed
            // regions and are otherwise left whole.
            if (region.endsWith("市")) {
                region = region.substring(0, region.length() - "市".length());
            } else if (region.endsWith("省")) {
                region = region.substring(0, region.length() - "省".length());
            } else if (region.endsWith("自治区")) {
                if (region.startsWith("内蒙古")) {
                    region = "内蒙古";
                } else if (region.startsWith("西藏")) {
                    region = "西藏";
                } else if (region.startsWith("广西")) {
                    region = "广西";
                } else if (region.startsWith("宁夏")) {
                    region = "宁夏";
                } else if (region.startsWith("新疆")) {
                    region = "新疆";
                }
            }
        }

        return region;
    }
}
