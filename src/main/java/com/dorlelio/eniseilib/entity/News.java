/*
 * Article entry that extends the item record with feed, media and display fields. setDescription
 * can run the HTML description through the extractor's parser, cleaner and formatter, pulling the
 * first image address into imgLink on the way. removeDuplicate then trims text the description
 * shares with the start of the title. The status, loading and bitmap fields start at zero, false
 * and null until other code sets them.
 */
package com.dorlelio.eniseilib.entity;

import android.graphics.Bitmap;

import com.dorlelio.eniseiextractor.ParseWrapper;
import com.dorlelio.eniseiextractor.cleaners.DefaultDocumentCleaner;
import com.dorlelio.eniseiextractor.cleaners.DocumentCleaner;
import com.dorlelio.eniseiextractor.outputformatters.DefaultOutputFormatter;

import java.net.URL;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class News extends MItem {
    public long articleId;
    public long feedId;


    public int source;
    public String title;
    public String description;
    public String imgLink;
    public String imgLargeLink;
    public String videoID;
    public String pubDate;
    public URL url;
    public String cate;
    public String content;

    public int status=0;

    public boolean loading=false;

    public Bitmap bitmap=null;


    /**
     * With doExtract false the description is stored as given. Otherwise it is parsed, cleaned,
     * and replaced with the formatter's plain text.
     */
    public void setDescription(String d,boolean doExtract) {
        description=d;
        if(doExtract) {
            Document doc;
            ParseWrapper ndp = new ParseWrapper();
            doc = ndp.parse(d, null);
            // clean up the parsed document
            DocumentCleaner dc = new DefaultDocumentCleaner();
            doc = dc.clean(doc);


            Elements al = doc.select("img");
            // imgLink changes only when the cleaned description has at least one image; otherwise
            // any earlier value stays.
            if (al.size() >= 1) {
                imgLink = al.get(0).attr("src");
                if (imgLink.startsWith("//"))
                    imgLink = "http:" + imgLink;
            }
            DefaultOutputFormatter dof = new DefaultOutputFormatter();
            description = dof.getFormattedText(doc);
        }

    }

    /**
     * Drops the longest exact, case-sensitive prefix that the description shares with the title.
     * With title "Rain" and description "Rain today", four characters match and the description
     * becomes " today", keeping the space. If either value is null, nothing changes.
     */
    public void removeDuplicate(){
        if(description==null||title==null) {
            return;
        }
        int i=0;
        int matchc=0;
        while(i<Math.min(title.length(),description.length())){
            if(title.charAt(i)!=description.charAt(i)){
                break;
            }
            else{
                matchc++;
            }
            i++;
        }
        description=description.substring(matchc);
    }

}
