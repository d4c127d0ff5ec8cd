package net.cynefen.ares.framework.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.freeutils.tnef.Attachment;
import net.freeutils.tnef.Message;
import net.freeutils.tnef.RawInputStream;
import net.freeutils.tnef.TNEFInputStream;

public class WinMailDatutils {


    /**
     * Returns the paths of files written to outPath. Any Throwable is logged and gives an empty
     * list, even if some files were already written.
     */
    public static List<String> getAttr(String path, String outPath) {
        List<String> result = new ArrayList<String>();
        System.out.println("Processing TNEF file " + path);
        System.out.println();
        RawInputStream ris = null;
        TNEFInputStream tnefReader = null;
        try {
            ris = new RawInputStream(path);
            tnefReader = new TNEFInputStream(path);
            result = extractContent(tnefReader, outPath);
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println("Operation aborted.");
        } finally {
            // Both streams are closed here whether or not extraction succeeded.
            try {
                if (tnefReader != null) {
                    tnefReader.close();
                }
                if (ris != null) {
                    ris.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.out.println();
        System.out.println("Finished processing TNEF file " + path);
        return result;
    }

    /* Reads a TNEF message from the stream and extracts its attachments. */
    public static List<String> extractContent(TNEFInputStream tnefReader, String outPath) throws IOException {
        return extractContent(new Message(tnefReader), outPath);
    }

    /* Writes the message's attachments into outPath and returns the written file paths. */
    public static List<String> extractContent(Message msg, String outPath) throws IOException {
        return extractContent(msg, outPath, new int[1]);
    }

    /* Same as above, with counter shared across nested messages for default names. */
    private static List<String> extractContent(Message msg, String outPath, int[] counter) throws IOException {
        List<String> result = new ArrayList<String>();
        // The separator lets names append directly. For example "/tmp/out" plus "a.pdf" gives
        // "/tmp/out/a.pdf".
        if (!outPath.endsWith(File.separator)) outPath += File.separator;
        System.out.println("\nMessage Attributes:\n");
        List mapiprops = msg.getAttributes();
        for (int j = 0; j < mapiprops.size(); j++) {
            System.out.println(mapiprops.get(j).toString());
        }
        // we now have the message details and recipients into the message object
        // as well as the primary message body. Get the attachments into our
        // attachments object and loop through it.
        System.out.println("\nMessage Attachments:\n");
        List<Attachment> atts = msg.getAttachments();
        // count is shared with nested messages and advances for them too. If a nested message
        // without attachments comes first, the next unnamed file is "attachment2".
        for (int i = 0, count = 0; i < atts.size(); i++) {
            Attachment att = atts.get(i);
            System.out.println(att.toString());
            if (att.getNestedMessage() != null) {
                count = ++counter[0];
                // Files from a nested message go to the same outPath. Its count continues from
                // this one, and the paths it returns are added to result.
                result.addAll(extractContent(att.getNestedMessage(), outPath, counter));
            } else {
                count = ++counter[0];
                String filename = att.getFilename();
                String fileNameToWrite = outPath + attachmentFileName(filename, count);
                System.out.println("\n>>> Writing attachment #" + count + " to " + fileNameToWrite + "\n");
                att.writeTo(fileNameToWrite);
                result.add(fileNameToWrite);
            }
        }
        // This total includes nested messages, not only files written at this level.
        System.out.println("\nWrote " + atts.size() + " attachments.");
        return result;
    }

    /* Returns the last path segment of the attachment name, or a numbered default name. */
    private static String attachmentFileName(String filename, int count) {
        if (filename == null) return "attachment" + count;
        // Keeps only the text after the last '/' or '\\', so a stored path cannot point outside
        // outPath. "..\\x\\report.doc" gives "report.doc", and "dir/" with count 3 gives
        // "attachment3".
        int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        String name = filename.substring(sep + 1);
        if (name.length() == 0 || name.equals(".") || name.equals("..")) return "attachment" + count;
        return name;
    }
}
