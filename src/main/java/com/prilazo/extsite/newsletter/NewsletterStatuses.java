/*
 * Maps single-character status codes to display labels. Uppercase letters are newsletter lifecycle
 * states and lowercase letters are per-recipient send states.
 */
package com.prilazo.extsite.newsletter;

public class NewsletterStatuses
{
    public static char NEWSLETTER_NEW = 'N';
    public static char NEWSLETTER_EDITED = 'E';
    public static char NEWSLETTER_ORDERING = 'O';
    public static char NEWSLETTER_READY = 'R';
    public static char NEWSLETTER_SENDING = 'S';
    public static char NEWSLETTER_SENT = 'X';

    public static char RECIPIENT_UNSENT = 'u';
    public static char RECIPIENT_SENT = 's';



    /**
     * Comparisons are exact and case-sensitive, so 'r' falls through to "Unknown Status - 'r'".
     * Both NEWSLETTER_READY and RECIPIENT_UNSENT yield "Unsent", so the label alone does not tell
     * the two kinds of code apart.
     */
    public static String getStatusText( char code )
    {
        if ( code == NEWSLETTER_NEW )
            return "New";
        else if ( code == NEWSLETTER_EDITED )
            return "Awaiting Stories";
        else if ( code == NEWSLETTER_ORDERING )
            return "Stories Assigned";
        else if ( code == NEWSLETTER_READY )
            return "Unsent";
        else if ( code == NEWSLETTER_SENDING )
            return "Sending";
        else if ( code == NEWSLETTER_SENT )
            return "Sent";
        else if ( code == RECIPIENT_UNSENT )
            return "Unsent";
        else if ( code == RECIPIENT_SENT )
            return "Sent";

        return "Unknown Status - '" + code + "'";
    }



    /**
     * Only the first character is used. For example, "Sent" becomes 'S', which maps to "Sending"
     * and not "Sent". An empty string throws StringIndexOutOfBoundsException and a null throws
     * NullPointerException.
     */
    public String getStatusText( String code )
    {
        return NewsletterStatuses.getStatusText( code.charAt(0) );
    }
}
