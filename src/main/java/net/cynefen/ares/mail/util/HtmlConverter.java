package net.cynefen.ares.mail.util;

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
}
