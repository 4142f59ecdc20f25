package com.prilazo.utils;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Registered as a listener in web.xml, so the web application's root directory is known from
 * start-up on to code that has no servlet context of its own.
 */
public class SiteUtils implements ServletContextListener {
	private static String webappRoot = null;

	public void contextInitialized(ServletContextEvent event) {
		String root = event.getServletContext().getRealPath("/");
		webappRoot = root.endsWith(File.separator) ? root : root + File.separator;
	}

	public void contextDestroyed(ServletContextEvent event) {
	}

	// the root directory on disk, ending with the separator
	public static String getWebappRoot() {
		return webappRoot;
	}
}
