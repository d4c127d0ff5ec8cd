package net.cynefen.ares.mail.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.List;

import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAddress;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Turns a mail's html part into plain text (previews, quoting) and plain text into html (the html
 * part of a composed mail).
 */
public class HtmlConverter {

    /**
     * The text of the body: br and the end of each block element become line breaks; scripts and
     * styles are left out.
     */
    public static String htmlToText(String html) {
        if (html == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder();
        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode && !inScript(node)) {
                    out.append(((TextNode) node).text());
                } else if ("br".equals(node.nodeName())) {
                    out.append('\n');
                }
            }

            @Override
            public void tail(Node node, int depth) {
                if (node instanceof Element && ((Element) node).isBlock()
                        && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
            }
        }, Jsoup.parse(html).body());
        return out.toString().trim();
    }

    private static boolean inScript(Node node) {
        String parent = node.parentNode() == null ? "" : node.parentNode().nodeName();
        return "script".equals(parent) || "style".equals(parent);
    }

    /**
     * Escapes the text and keeps its line breaks as br.
     */
    public static String textToHtml(String text) {
        if (text == null) {
            return null;
        }
        return Entities.escape(text).replaceAll("\r?\n", "<br/>");
    }

    /**
     * The block the composed text goes in; the send path finds it by its k9mail class.
     */
    public static String wrapMessageContent(String html) {
        return "<div class=\"k9mail\">" + html + "</div>";
    }

    /**
     * The lines put above a quoted mail in a reply or forward: a separator, then From, Date, To and
     * Subject of the original.
     */
    public static String getQuotedMailPlainHeader(Context context, Mail mail) {
        String date = mail.getDate() == null ? "" : DateFormat.getDateTimeInstance().format(mail.getDate());
        return context.getString(R.string.mc_mail_quoted_header, addresses(mail.getFrom()), date,
                addresses(mail.getTo()), mail.getSubject() == null ? "" : mail.getSubject());
    }

    /** The plain header as html, ahead of the original's html. */
    public static String getQuotedMailHtmlHeader(Context context, Mail mail) {
        return "<div>" + textToHtml(getQuotedMailPlainHeader(context, mail)) + "</div>";
    }

    /** "Name <address>" for each address, comma separated. */
    private static String addresses(List<MailAddress> addresses) {
        StringBuilder out = new StringBuilder();
        if (addresses != null) {
            for (MailAddress address : addresses) {
                out.append(out.length() == 0 ? "" : ", ");
                if (address.getName() != null && !address.getName().isEmpty()) {
                    out.append(address.getName()).append(" <").append(address.getAddress()).append('>');
                } else {
                    out.append(address.getAddress());
                }
            }
        }
        return out.toString();
    }
}
