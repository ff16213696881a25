package com.dorlelio.eniseiextractor.cleaners;

import org.jsoup.nodes.Document;

/**
 * A good DOM cleaner should:
 * 	  1. filter the DOM tree to remove nodes that aren't content (e.g. ads)
 *    2. conform the DOM to the connectedness property (all nodes in the tree
 *       are either below or adjacent to the first common node between all
 *       interestingNodes)
 */
public interface DocumentCleaner {

        /**
         * transform a document using this cleaner
         * @param doc : JSoup object: the document to clean up
         * @return JSoup object : the cleaned up document
         */
        public Document clean(Document doc);
}
