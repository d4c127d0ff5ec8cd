/*
 * Orders contacts for display by their rn field. Names made only of digits come first in input
 * order, then the other non-Chinese names, then names with any Chinese character. The last two
 * groups are each sorted by comparing the names rewritten as pinyin.
 */
package com.net.eyou.contactdata.cloudcontact.util;

import com.net.eyou.contactdata.model.UserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.commons.lang3.StringUtils;

public class CompareName implements Comparator<UserEntity> {
    @Override
    public int compare(UserEntity o1, UserEntity o2) {
        //比较中文
        String plselect = convertToHanYuPinYinString(o1.getRn());
        String secondplselect = convertToHanYuPinYinString(o2.getRn());
        if (!plselect.equals(secondplselect)) {
            return plselect.compareTo(secondplselect);
        }

        // Equal pinyin strings tie; Collections.sort is stable, so tied contacts keep their input
        // order.
        return 0;
    }

    private String convertToHanYuPinYinString(String str) {
        StringBuilder outputStr = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String[] pinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyinStringArray != null && pinyinStringArray.length > 0) {
                // All readings returned for a character are appended, so a character with several
                // readings contributes all of them in turn.
                for (String pinyin : pinyinStringArray) {
                    outputStr.append(pinyin);
                }
            } else {
                // Characters with no pinyin reading, such as Latin letters, digits or spaces, are
                // copied unchanged.
                outputStr.append(str.charAt(i));
            }
        }
        return outputStr.toString();
    }
    //排序
    public static List<UserEntity> compareList(List<UserEntity> datalist){
        List<UserEntity> datalistshow = new ArrayList<>();

        List<UserEntity> datalistflase = new ArrayList<>();
        List<UserEntity> datachinalist = new ArrayList<>();
        List<UserEntity> dataenlist = new ArrayList<>();
        for (int i = 0; i < datalist.size(); i++) {
            String charAt = datalist.get(i).getRn();
            // isNumeric is false for an empty string, so a contact with an empty name falls
            // through to the non-Chinese list.
            if(StringUtils.isNumeric(charAt)){
                datalistflase.add(datalist.get(i));
            }else if (isHasChinese(charAt)) {
                datachinalist.add(datalist.get(i));
            }else {
                dataenlist.add(datalist.get(i));
            }
        }


        Collections.sort(datachinalist, new CompareName());
        Collections.sort(dataenlist, new CompareName());
        // The digit-only list is appended as collected, without sorting.
        datalistshow.addAll(datalistflase);
        datalistshow.addAll(dataenlist);
        datalistshow.addAll(datachinalist);

        return datalistshow;
    }

    /**
     * 判断是否含有中文字符
     */
    public static boolean isHasChinese(String str){
        // Matches one character in the CJK range U+4E00 to U+9FA5; find() means one such character
        // anywhere is enough, so a mixed name goes into the Chinese list.
        String regex="[\u4e00-\u9fa5]";
        Pattern pt=Pattern.compile(regex);
        Matcher matcher =pt.matcher(str);
        if(matcher.find())
            return true;
        return false;
    }

}
