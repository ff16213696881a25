/*
 * Builds text by walking an element: text nodes append their text, and block elements and br
 * append a newline on entry and on exit. Whitespace is then normalised so every run of line breaks
 * becomes one blank line. getFormattedElement stores an element for the no-argument
 * getFormattedText, which returns "" until one is stored.
 */
package com.dorlelio.eniseiextractor.outputformatters;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Plain text of a node, its paragraphs (block elements and line breaks) kept apart by a blank line.
 */
public class DefaultOutputFormatter implements OutputFormatter {
    private Element topNode;

    @Override
    public String getFormattedText() {
        return topNode == null ? "" : getFormattedText(topNode);
    }

    @Override
    public String getFormattedText(Element topNode) {
        final StringBuilder text = new StringBuilder();
        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode)
                    text.append(((TextNode) node).text());
                else if (breaks(node))
                    text.append('\n');
            }

            @Override
            public void tail(Node node, int depth) {
                if (breaks(node))
                    text.append('\n');
            }
        }, topNode);
        // Spaces, tabs and non-breaking spaces collapse to one space, then a newline with an
        // optional space before it and all whitespace after it becomes two newlines; "A \n\n  B"
        // becomes "A\n\nB".
        return text.toString().replaceAll("[ \\t\\u00a0]+", " ").replaceAll(" ?\\n\\s*", "\n\n").trim();
    }

    private static boolean breaks(Node node) {
        return node instanceof Element && (((Element) node).isBlock() || node.nodeName().equals("br"));
    }

    /**
     * Keeps element as the node that getFormattedText() formats.
     */
    @Override
    public Element getFormattedElement(Element element) {
        topNode = element;
        return element;
    }
}
