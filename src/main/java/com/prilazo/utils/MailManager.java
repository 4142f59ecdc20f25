package com.prilazo.utils;

import com.prilazo.logger.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class MailManager {

	/**
	 * Filled on first use by classForName and reused by later log calls.
	 */
	static Class cachedMailManagerClass;

	public static void send(int siteId, String template, String format, String sender, ArrayList replacements) throws IOException, MessagingException {
		PropertyFile dictionary =  new PropertyFile("com.prilazo.properties.MailManager");
		for (int i = 0; i < replacements.size(); i++) {
			Hashtable replace = (Hashtable)replacements.get(i);
			// The recipient is read from the entry whose key is named by the "replace.email"
			// property, so that entry also serves as a replacement value.
			send(siteId, template, format, sender, (String)replace.get(dictionary.getString("replace.email")), replace);
		}
	}
	public static void send(int siteId, String template, String format, String sender, String recipient, Hashtable replace) throws IOException, MessagingException {
		String content = getTemplateFile(siteId, template, replace);
		Enumeration replaceKeys = replace.keys();
		while (replaceKeys.hasMoreElements()) {
			String replaceKey = (String)replaceKeys.nextElement();
			String replaceValue = (String)replace.get(replaceKey);
			// Values are cast to String, so a non-String value makes this throw
			// ClassCastException.
			content = StringUtils.replace(content, makeTag(replaceKey), replaceValue);
		}
		try {
			MailUtils.sendMail(sender, recipient, format, content);
		} catch(AddressException e) {
			Log.logException(((cachedMailManagerClass == null)?(cachedMailManagerClass=classForName("com.prilazo.utils.MailManager")):cachedMailManagerClass), "send", e);
			// Only the exception's text is kept in the new MessagingException.
			throw new MessagingException(e.toString());
		}
	}
	private static String makeTag(String name) {
		return "<replace name=\"" + name + "\"/>";
	}

	private static String getTemplateFile(int siteId, String fileName, Hashtable replace) throws IOException {
		PropertyFile dataDictionary = PropertyFile.getDataDictionary();
		PropertyFile dictionary =  new PropertyFile("com.prilazo.properties.MailManager");
		// A siteId of -1 uses the shared templates under the webapp root. Site 7 instead adds a
		// "sites" folder and then "7", each preceded by the configured separator.
		String subSite = ((siteId != -1)?dataDictionary.getString("dirsep") + "sites" + dataDictionary.getString("dirsep") + siteId:"");
		String templatePath = SiteUtils.getWebappRoot() + subSite + dataDictionary.getString("dirsep") + dictionary.getString("template.directory");
		// The format entry of the replacement table picks the template extension, with "html"
		// passed as the fallback.
		String extension = StringUtils.nullReplace((String)replace.get(dictionary.getString("param.email.format")), "html");
		// For site 7 and template "welcome" this gives root, sites, 7, the template directory,
		// then "welcome.html".
		fileName = templatePath + dataDictionary.getString("dirsep") + fileName + "." + extension;
		try {
			return FileUtils.readFile(fileName);
		} catch(FileNotFoundException e) {
			Log.logException(((cachedMailManagerClass == null)?(cachedMailManagerClass=classForName("com.prilazo.utils.MailManager")):cachedMailManagerClass), "getTemplateFile", e);
			throw new IOException(e.toString());
		}
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			// The checked exception becomes an Error, so the inline caching expressions need no
			// try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
