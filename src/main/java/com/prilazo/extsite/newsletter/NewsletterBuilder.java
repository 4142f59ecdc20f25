/*
 * Holds a newsletter's root and handle, and on construction fills its story handles, formats and
 * templates from three lookup methods, each of which returns an empty collection.
 */
package com.prilazo.extsite.newsletter;

import java.io.IOException;
import java.util.Hashtable;

public class NewsletterBuilder
{
    public String root;
    public String newsletterHandle;

    public String[] storyHandles;
    public String[] newsletterFormats;

    public Hashtable templates;



    public NewsletterBuilder(String _root, String _newsletterHandle) throws IOException
    {
        root = _root;

        newsletterHandle = _newsletterHandle;

        // The handle and format lookups run only after root and newsletterHandle are assigned.
        storyHandles = getStoryHandles();
        newsletterFormats = getNewsletterFormats();
        templates = getNewsletterTemplates();
    }



    public String[] getStoryHandles()
    {
        return new String[0];
    }



    public String[] getNewsletterFormats()
    {
        return new String[0];
    }



    /**
     * Being static, this cannot read root or newsletterHandle; its declared IOException propagates
     * out of the constructor.
     */
    public static Hashtable getNewsletterTemplates() throws IOException
    {
        return new Hashtable();
    }

}
