/*
 * Removes non-content from a parsed document in two passes: a tag selector removes whole subtrees
 * at once, then a traversal collects HTML comments and elements whose id or class matches a name
 * pattern. Collected nodes are removed only after the walk ends, and the same Document is
 * returned.
 */
package com.dorlelio.eniseiextractor.cleaners;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Drops what is not content: scripts, styles, HTML comments, forms, navigation, headers, footers,
 * asides, and elements whose id or class names a menu, comments, sharing, ads and the like.
 */
public class DefaultDocumentCleaner implements DocumentCleaner {
    private static final String NOT_CONTENT_TAGS = "script, style, noscript, iframe, form, nav, header, footer, aside, button, select, input";
    /**
     * Each word must stand alone, bounded by start, end, whitespace, underscore or hyphen; class
     * "post-share-bar" matches share, while "shared" or "adsense" do not.
     */
    private static final Pattern NOT_CONTENT_NAME = Pattern.compile(
            "(?i)(^|[\\s_-])(comments?|menu|nav|navbar|navigation|footer|sidebar|share|social|ads?|advert|advertisement|promo|related|breadcrumbs?|cookie|subscribe|newsletter)([\\s_-]|$)");

    @Override
    public Document clean(Document doc) {
        doc.select(NOT_CONTENT_TAGS).remove();
        // Nodes are collected instead of removed during the visit, so the walk never loses the
        // node it is standing on.
        final List<Node> drop = new ArrayList<>();
        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                // depth > 0 keeps the root of the walk, the document itself, from ever being
                // dropped; id and class are joined with a space so either one can match.
                if (node instanceof Comment)
                    drop.add(node);
                else if (node instanceof Element && depth > 0 && NOT_CONTENT_NAME.matcher(
                        ((Element) node).id() + " " + ((Element) node).className()).find())
                    drop.add(node);
            }

            @Override
            public void tail(Node node, int depth) {
            }
        }, doc);
        for (Node node : drop)
            node.remove();
        return doc;
    }
}
