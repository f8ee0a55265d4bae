package com.talratix.ytzzb.entities;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.Serializable;

/**
 * A mobile party member (Liudong/checklogin, Liudong/allusers).
 */
public class LiudongUser implements Serializable {
    String id, name, pinyin;
    Integer jifen;

    public String getId() { return id; }
    public String getName() { return name; }
    public Integer getJifen() { return jifen; }

    /**
     * The name in capital pinyin without tones, other characters kept; "#" first when it does not
     * start with a letter, so those names sort together.
     */
    public String getPinyin() {
        if (pinyin == null) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            String text = name == null ? "" : name;
            try {
                text = PinyinHelper.toHanYuPinyinString(text, format, "", true).toUpperCase();
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                text = text.toUpperCase();
            }
            pinyin = text.matches("[A-Z].*") ? text : "#" + text;
        }
        return pinyin;
    }

    /** The index letter: the first letter of the pinyin, or "#". */
    public String getHeaderWord() {
        return getPinyin().substring(0, 1);
    }
}
