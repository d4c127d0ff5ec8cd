/*
 * Reads vCard text into a UserEntity and provides quoted-printable encoding and decoding.
 * importVCardContact pulls logical lines through nextLine, which joins soft breaks and folded
 * lines, stores each property name and value in a map and passes the map to the UserEntity
 * constructor. analysisLineContent is a second way to fill an entity from single lines by matching
 * known property prefixes. qpDecoding and qpEncode convert between text and quoted-printable form,
 * using UTF-8 for bytes outside plain ASCII.
 */
package com.net.eyou.contactdata.cloudcontact.util;

import com.google.gson.Gson;
import com.net.eyou.contactdata.model.UserEntity;
import com.tencent.mars.xlog.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VCardImporter {

    /**
     * 导入VFC文件获取数据方法二
     */
    public static UserEntity importVCardContact(InputStream is) {
        UserEntity entity = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            Map<String, String> valuemap = new HashMap<>();
            String line;
            // Each property name becomes a map key, so when a name repeats, for example two
            // "TEL;TYPE=CELL" lines, the last value wins.
            while ((line = nextLine(reader)) != null) {
                Log.e("importVCardContact----- ", line);
                // Only the first colon ends the name; a value such as a URL keeps its own.
                String[] split = line.split(":", 2);
                if (split.length > 1) {
                    valuemap.put(split[0], split[1]);
                } else {
                    // Lines without a colon, such as "BEGIN" misspelled without a value, are still
                    // recorded with a single space as the value.
                    valuemap.put(split[0], " ");
                }

            }

            entity = new UserEntity(valuemap);
            Log.e("importVCardContact-----","--------------------------------");
            Log.i("importVCardContact", new Gson().toJson(valuemap));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("importVCardContact", e.getLocalizedMessage());
        }
        return entity;
    }

    /**
     * Sets one entity field from one line whose property prefix it recognizes, taking the text
     * after that prefix; lines with no text after it, or with no recognized prefix, change
     * nothing.
     */
    private static void analysisLineContent(String lineString, UserEntity entity) {
        if (lineString.trim().startsWith("FN:")) {
            String[] split = lineString.split("FN:");

            if (split.length < 2) {
                return;
            }
            // Only the text before the first ';' is kept as the name.
            String email = split[1].split(";")[0];
            entity.setRn(email);
        } else if (lineString.trim().startsWith("TEL;")) {
            // Only the text after "CELL:" is used, so a TEL line without that marker returns
            // without setting anything.
            String[] split = lineString.split("CELL:");

            if (split.length < 2) {
                return;
            }
            String email = split[1];
            entity.setMobile(email);
        } else if (lineString.trim().startsWith("EMAIL;TYPE=PREF:")) {

            String[] split = lineString.split("EMAIL;TYPE=PREF:");

            if (split.length < 2) {
                return;
            }

            String email = split[1].trim();
            // The email value may be quoted-printable, so it is decoded; the other values are
            // stored as read.
            entity.setEmail(qpDecoding(email));
        } else if (lineString.trim().startsWith("TEL;TYPE=WORK:")) {

            String[] split = lineString.split("TEL;TYPE=WORK:");

            if (split.length < 2) {
                return;
            }

            String tel_work = split[1];
            entity.setTel_work(tel_work);
        } else if (lineString.trim().startsWith("TEL;TYPE=FAX,WORK:")) {

            String[] split = lineString.split("TEL;TYPE=FAX,WORK:");

            if (split.length < 2) {
                return;
            }

            String fax_work = split[1];
            entity.setFax_work(fax_work);
        } else if (lineString.trim().startsWith("OGR:")) {

            String[] split = lineString.split("OGR:");

            if (split.length < 2) {
                return;
            }

            String organization = split[1];
            entity.setOrg_name(organization);
        } else if (lineString.trim().startsWith("X-DEPARTMENT:")) {

            String[] split = lineString.split("X-DEPARTMENT:");

            if (split.length < 2) {
                return;
            }

            String role = split[1];
            entity.setRole(role);
        } else if (lineString.trim().startsWith("X-STAFFID:")) {

            String[] split = lineString.split("X-STAFFID:");

            if (split.length < 2) {
                return;
            }

            String work_num = split[1];
            entity.setWork_num(work_num);

        }
    }

    /**
     * 读取一行数据,处理了以"="结尾的软换行和以空格或制表符开头的折行.
     */
    public static String nextLine(BufferedReader br) throws IOException {

        String line = br.readLine();
        if (line == null) {
            return null;
        } else {
            // Blank lines between properties are skipped, so an empty result means end of input
            // only when null is returned.
            while (line.length() == 0) {
                line = br.readLine();
                if (line == null) {
                    return null;
                }
            }
        }

        // A trailing '=' is a quoted-printable soft break: it is dropped and the next physical
        // line is appended. For example, "NOTE:ab=" followed by "cd" gives "NOTE:abcd".
        while (line.endsWith("=")) {
            line = line.substring(0, line.length() - 1) + br.readLine();
        }

        // Only the first character of the next line is looked at (two, when a line feed after a
        // carriage return is skipped), so reset() finds the mark however long that line is.
        br.mark(2);
        int next = br.read();
        // A next line that starts with a space or tab continues this one; read() has already
        // consumed that first character, so " cd" adds only "cd".
        while (next == ' ' || next == '\t') {
            line += br.readLine();
            br.mark(2);
            next = br.read();
        }
        // Puts back the character read ahead when it did not start a continuation, so the next
        // call begins at that line.
        br.reset();
        return line.trim();
    }

    /**
     * quoted-printable解码
     */
    public static String qpDecoding(String value) {

        if (value == null) {
            return "";
        }

        try {
            // Soft breaks are removed first. Characters outside ASCII become '?' under getBytes.
            byte[] bytes = value.replaceAll("=\n", "").getBytes("US-ASCII");
            if (bytes == null) {
                return "";
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                // "=XY" becomes one byte from the two hex digits, so "=41=42" decodes to "AB"; if
                // either digit is not hex, both are dropped and nothing is written.
                if (b == '=') {
                    try {
                        int u = Character.digit((char) bytes[++i], 16);
                        int l = Character.digit((char) bytes[++i], 16);
                        if (u != -1 && l != -1) {
                            buffer.write((char) ((u << 4) + l));
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Log.e("qpDecoding", e.getLocalizedMessage());
                    }
                } else {
                    buffer.write(b);
                }
            }
            // The collected bytes are read as UTF-8, so a character split over several "=XY"
            // groups is joined back together.
            String result = new String(buffer.toByteArray(), "UTF-8");
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * quoted-printable编码
     */
    public static String qpEncode(String s) {
        char[] c = s.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.length; i++) {
            // Printable ASCII from '!' (33) to '~' (126) is copied as is; '=' and any other
            // character, including space (32), is escaped.
            if (c[i] >= 33 && c[i] <= 126 && c[i] != '=' && c[i] != '\n') {
                sb.append(c[i]);
            } else if (c[i] == '=') // 单独处理'='号，因为我的解码是以“=”为标志。
            {
                sb.append("=3D");
            } else if (c[i] == '\n') {
                // Line feeds are kept literally rather than escaped.
                sb.append("\n");
            } else {
                String stemp = new StringBuffer().append(c[i]).toString(); // 解决中文问题
                byte[] tempbt = null;
                try {
                    tempbt = stemp.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Each byte of the character's UTF-8 form, whatever its length, as "=XY".
                for (byte b : tempbt) {
                    // For example, a space becomes "=20", and a character that takes three bytes
                    // in UTF-8 becomes three "=XY" groups.
                    sb.append(String.format("=%02X", b & 0xFF));
                }
            }

        }

        return sb.toString();
    }
}
