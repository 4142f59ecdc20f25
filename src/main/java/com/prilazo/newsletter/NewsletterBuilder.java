package com.prilazo.newsletter;

import com.prilazo.asset.AssetTypePostProcess;
import com.prilazo.extsite.lists.ListItem;
import com.prilazo.extsite.lists.ListItemFile;
import com.prilazo.extsite.lists.ListType;
import com.prilazo.logger.Log;
import com.prilazo.utils.FileUtils;
import com.prilazo.utils.NumberUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.NamingException;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * <p>Constructs a newsletter as html or text.</p>
 */
public class NewsletterBuilder
{
	/** The property file name */
	public static String		CONFIG_FILE	= "com.prilazo.properties.Newsletter";

	/** flag to indicate if newsletter is being rebuilt for admin manipulation so special tags are added */
	public boolean				admin;
	/** the server root (used to find templates on the file system) */
	public String				root;
	/** the format type (h=html, otherwise text) */
	public String				format;
	/** A url to the www root of the build site */
	public String				buildUrl;
	/** a url to the www root of the site */
	public String				siteUrl;

	/** The main template used for this newsletter (uses the format) */
	public String				mainTemplateContents;
	/** the name of the format type */
	public String				formatName;
	/** the standard handle of the format type */
	public String				formatHandle;
	/** the extension of the format type */
	public String				formatExtension;
	/** the constructed newsletter content (includes story templates) */
	public String				content;
	/** an ArrayList of NewsletterTypeSections of this newsletter type */
	public ArrayList			sections;
	/** an ArrayList of NewsletterStoryTemplates valid for this newsletter type */
	public ArrayList			storyTemplates;
	/** A Hashtable of template Strings keyed by template handle */
	public Hashtable			templates;

	/** the Newsletter being built */
	public Newsletter			newsletter;

	/** SimpleDateFormat used for displaying the story from and to dates */
	private SimpleDateFormat	dateFormat	= new SimpleDateFormat("dd MMM yyyy");

	/**
	 * Instantiates the newsletter builder.
	 * 
	 * @param root
	 *          the web server root. (used to find the templates)
	 * @param newsletter
	 *          the Newsletter to construct
	 * @param format
	 *          the format type (h=html, otherwise text)
	 * @param buildUrl
	 *          a url to the www root of the build site
	 * @param siteUrl
	 *          A url to the www root of the site
	 * @param admin
	 *          flag to indicate if newsletter is being rebuilt for admin manipulation so special tags are added
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public NewsletterBuilder(String root, Newsletter newsletter, String format, String buildUrl, String siteUrl,
		boolean admin) throws SQLException, IOException, NamingException
	{
		// Only loads configuration, templates and sections; nothing is rendered until generate is
		// called.
		rebuildNewsletter(root, newsletter, format, buildUrl, siteUrl, admin);
	}

	/**
	 * @return the content
	 */
	public String toString() 
	{
    // Null until generate has run; the rebuild methods do not refresh it.
    return content;
  }

	/**
	 * rebuilds this newsletter
	 * 
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void rebuildNewsletter() throws SQLException, IOException, NamingException
	{
		// Rereads the property file and every template file from disk with the current settings,
		// so template edits apply without a new builder; content is not regenerated.
		rebuildNewsletter(root, newsletter, format, buildUrl, siteUrl, admin);
	}

	/**
	 * rebuilds this newsletter with a new set of stories
	 * 
	 * @param stories
	 *          the new list of NewsletterStories
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void rebuildNewsletter(ArrayList stories) throws SQLException, IOException, NamingException
	{
		// The given list becomes the newsletter's own list, so addStory, removeStory and
		// reorderStory change the caller's list until reorderStories replaces it.
		newsletter.stories = stories;
		rebuildNewsletter(root, newsletter, format, buildUrl, siteUrl, admin);
	}

	/**
	 * rebuilds this newsletter with a new format
	 * 
	 * @param format
	 *          the new format handle
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void rebuildNewsletter(String format) throws SQLException, IOException, NamingException
	{
		// Only the format changes; the newsletter, urls and admin flag are kept.
		rebuildNewsletter(root, newsletter, format, buildUrl, siteUrl, admin);
	}

	/**
	 * rebuilds this newsletter with a new admin flag
	 * 
	 * @param admin
	 *          the new admin flag
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void rebuildNewsletter(boolean admin) throws SQLException, IOException, NamingException
	{
		// Admin markup appears only when content is next generated.
		rebuildNewsletter(root, newsletter, format, buildUrl, siteUrl, admin);
	}

	/**
	 * rebuilds the newsletter
	 * 
	 * @param root
	 *          the web server root dir
	 * @param newsletter
	 *          the Newsletter to construct
	 * @param format
	 *          the format type (h=html, otherwise text)
	 * @param buildUrl
	 *          a url to the www root of the build site
	 * @param siteUrl
	 *          A url to the www root of the site
	 * @param admin
	 *          flag to indicate if newsletter is being rebuilt for admin manipulation so special tags are added
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void rebuildNewsletter(String root, Newsletter newsletter, String format, String buildUrl, String siteUrl,
		boolean admin) throws SQLException, IOException, NamingException
	{
		this.root = root;
		this.newsletter = newsletter;
		this.format = format;
		this.buildUrl = buildUrl;
		this.siteUrl = siteUrl;
		this.admin = admin;
		// now generate a newsletter		
		setupNewsletter(newsletter, format);
	}

	/**
	 * returns the fully built newsletter using the types current newsletter stories
	 * 
	 * @return a Newsletter as a String
	 * @throws SQLException
	 */
	public String generate() throws SQLException
	{
		content = buildContent(newsletter.stories);
		return content;
	}

	/**
	 * sets up the newsletter
	 * 
	 * @param newsletter
	 *          the Newsletter to construct
	 * @param format
	 *          the format type
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void setupNewsletter(Newsletter newsletter, String format) throws SQLException, IOException, NamingException
	{
		// Order matters below: the main template must be read before sections are parsed from it,
		// and both sections and story template types must be set before getStoryTemplates, which
		// loops over them to find the template files.
		PropertyFile properties = new PropertyFile(CONFIG_FILE);
		this.newsletter = newsletter;
		this.format = format;

		formatName = properties.getString("newsletter.formats.name." + format);
		formatHandle = properties.getString("newsletter.formats.handle." + format);
		formatExtension = properties.getString("newsletter.formats.extension." + format);

		mainTemplateContents = getNewsletterTemplate();
		sections = getNewsletterSections();
		storyTemplates = getStoryTemplateTypes();
		templates = getStoryTemplates();
		// buildContent reads the main template back from this bare format handle key.
		templates.put(formatHandle, mainTemplateContents);
	}

	/**
	 * gets valid StoryTemplateTypes
	 * 
	 * @return an ArrayList of StoryTemplateTypes
	 */
	public ArrayList getStoryTemplateTypes()
	{
		PropertyFile properties = new PropertyFile(CONFIG_FILE);
		ArrayList storyTemplates = new ArrayList();
		int i = 1;
		// Keys are read from 1 upward and scanning stops at the first missing number, so a gap
		// hides every later template type; the number becomes the template's id.
		while (properties.getString("newsletter.storytemplates." + i) != null)
		{
			// The value is a key suffix used to look up the handle and name below.
			String templateKey = properties.getString("newsletter.storytemplates." + i);
			String storyTemplateHandle = properties.getString("newsletter.storytemplates.handle." + templateKey);
			String storyTemplateName = properties.getString("newsletter.storytemplates.name." + templateKey);
			storyTemplates.add(new NewsletterStoryTemplate(i, storyTemplateName, storyTemplateHandle));
			i++;
		}

		return storyTemplates;
	}

	/**
	 * gets the appropriate newsletter template based on the build format
	 * 
	 * @return a String of the newsletter template
	 * @throws IOException
	 */
	public String getNewsletterTemplate() throws IOException
	{
		PropertyFile properties = new PropertyFile(CONFIG_FILE);
		// The type's own template directory is tried first, then the directory of the default
		// newsletter type.
		String typeTemplateDir = StringUtils.replace(properties.getString("newsletter.templates.dir"),
			properties.getString("newsletter.regexp.newsletter.typehandle"), newsletter.newsletterTypeHandle);
		String fileDir = root + typeTemplateDir;
		String defaultDir = root
			+ StringUtils.replace(properties.getString("newsletter.templates.dir"), properties
				.getString("newsletter.regexp.newsletter.typehandle"), properties.getString("newsletter.type.default.handle"));

		String filename = StringUtils.replace(properties.getString("newsletter.templates.filename"), properties
			.getString("newsletter.regexp.format.handle"), formatHandle);

		filename = StringUtils.replace(filename, properties.getString("newsletter.regexp.format.extension"), formatExtension);
		if (FileUtils.fileExists(fileDir + filename))
		{
			return FileUtils.readFile(fileDir + filename);
		}
		else if (FileUtils.fileExists(defaultDir + filename))
		{
			return FileUtils.readFile(defaultDir + filename);
		}
		// With no template file in either directory the newsletter is empty and
		// getNewsletterSections finds no sections.
		return "";
	}

	/**
	 * reads all the templates for each story template type and it's corresponding type template
	 * 
	 * @return a Hashtable of Strings (the templates) with the handle:(the key) of the template as the key
	 * @throws IOException
	 */
	public Hashtable getStoryTemplates() throws IOException
	{
		PropertyFile properties = new PropertyFile(CONFIG_FILE);
		Hashtable templates = new Hashtable();
		String typeTemplateDir = StringUtils.replace(properties.getString("newsletter.templates.dir"),
			properties.getString("newsletter.regexp.newsletter.typehandle"), newsletter.newsletterTypeHandle);
		String fileDir = root + typeTemplateDir;
		String defaultDir = root
			+ StringUtils.replace(properties.getString("newsletter.templates.dir"), properties
				.getString("newsletter.regexp.newsletter.typehandle"), properties.getString("newsletter.type.default.handle"));

		for (int i = 0; (storyTemplates != null) && (i < storyTemplates.size()); i++)
		{
			NewsletterStoryTemplate nst = (NewsletterStoryTemplate)storyTemplates.get(i);
			// Keys follow formatHandle_storyTemplateHandle and the file name is the key plus the
			// format extension; getSection looks templates up by these exact keys.
			String keyname = formatHandle + "_" + nst.storyTemplateHandle;
			String filename = keyname + "." + formatExtension;
			// A file in the type's directory wins over the default type's; when neither exists no
			// key is added.
			if (FileUtils.fileExists(fileDir + filename))
			{
				templates.put(keyname, FileUtils.readFile(fileDir + filename));
			} 
			else if (FileUtils.fileExists(defaultDir + filename))
			{
				templates.put(keyname, FileUtils.readFile(defaultDir + filename));
			}

			// now check for type templates
			for (int j = 0; (sections != null) && (j < sections.size()); j++)
			{
				NewsletterTypeSection nts = (NewsletterTypeSection)sections.get(j);
				// Section-specific variant, formatHandle_storyTemplateHandle_sectionHandle;
				// getSection prefers it over the general story template for stories in that
				// section.
				String secKeyname = formatHandle + "_" + nst.storyTemplateHandle + "_" + nts.sectionHandle;
				String secFilename = secKeyname + "." + formatExtension;
				if (FileUtils.fileExists(fileDir + secFilename))
				{
					templates.put(secKeyname, FileUtils.readFile(fileDir + secFilename));
				} 
				else if (FileUtils.fileExists(defaultDir + secFilename))
				{
					templates.put(secKeyname, FileUtils.readFile(defaultDir + secFilename));
				}
			}
		}
		return templates;
	}

	/**
	 * gets the sections of the current type using a regular expression pattern match to get the tags attributes
	 * 
	 * @return an ArrayList of NewsletterTypeSections
	 */
	public ArrayList getNewsletterSections()
	{
		PropertyFile properties = new PropertyFile(CONFIG_FILE);
		ArrayList sectionArray = new ArrayList();
		try
		{
			// regular expression to get the section head
			String regExpText = properties.getString("newsletter.regexp.section.head");

			RE regExpr = new RE(regExpText);
			// Lets '.' in the configured pattern match line breaks, so a section head may span
			// lines.
			regExpr.setMatchFlags(RE.MATCH_SINGLELINE);
			// the offset of the match
			int offset = 0;

			// only collect sections if the template contains at least one section head
			if (regExpr.match(mainTemplateContents))
			{
				// Group 1 holds the tag's attribute text; sections are kept in template order,
				// which reorderStories also uses to order stories.
				while (true == regExpr.match(mainTemplateContents, offset))
				{
					Hashtable sectionAttribs = parseTag(regExpr.getParen(1));
					String sectionHandle = StringUtils.nullString((String)sectionAttribs.get("handle"));
					String sectionName = StringUtils.nullString((String)sectionAttribs.get("name"));
					String[] itemTypeHandles = splitAttribs((String)sectionAttribs.get("itemTypeHandles"));
					String[] storyTemplateHandles = splitAttribs((String)sectionAttribs.get("templates"));
					// A missing maxstories gives -1, which buildContent treats as no limit, as it
					// does 0.
					int maxStories = NumberUtils.parseInt((String)sectionAttribs.get("maxstories"), -1);
					// splitAttribs lowercases the handles, so these arrays hold sorted lower-case
					// handles.
					Arrays.sort(itemTypeHandles);
					Arrays.sort(storyTemplateHandles);

					// update the offset to find the next occurrence of the pattern
					offset = regExpr.getParenEnd(1);

					sectionArray.add(new NewsletterTypeSection(-1, newsletter.newsletterTypeId, sectionHandle, sectionName,
						itemTypeHandles, storyTemplateHandles, maxStories));
				}
			} 
			else
			{
				Log.logDebug(this, "getNewsletterSections", "No sections found in template");
			}
		} 
		catch (RESyntaxException e)
		{
			// A bad pattern is only printed; the list is then empty and the newsletter renders
			// with no sections.
			e.printStackTrace();
		}
		return sectionArray;
	}

	/**
	 * constructs the newsletter - replacing each section tag with the section stories and any relevant admin
	 * 
	 * @param stories
	 *          the stories to insert
	 * @return the String containing the built newsletter
	 * @throws SQLException
	 */
	public String buildContent(ArrayList stories) throws SQLException
	{
		PropertyFile properties = new PropertyFile(CONFIG_FILE);
		// One id per story, in list order, so all list items are fetched in a single call; with no
		// stories listItems stays null.
		int[] storyIds = new int[stories.size()];
		String html = (String)templates.get(formatHandle);
		ArrayList listItems = null;
		for (int i = 0; (stories != null) && (i < stories.size()); i++) storyIds[i] = ((NewsletterStory)stories.get(i)).listItemId;
		if ((storyIds != null) && (storyIds.length > 0))
		{
			listItems = ListItem.getListItems(storyIds);
		}

		for (int i = 0; (sections != null) && (i < sections.size()); i++)
		{
			NewsletterTypeSection section = (NewsletterTypeSection)sections.get(i);
			String headReplace = "";
			String footReplace = "";
			String sectionBody = getSection(section.sectionHandle, stories, listItems);
			if (admin)
			{
				String htmlHead = properties.getString("newsletter.section.admin.head");
				String addReplace = "";
				// The add control shows while the section is below maxStories, or always when
				// maxStories is 0 or less. The count comes from newsletter.stories, the same list
				// generate passes in.
				if ((section.maxStories <= 0) || (countSectionStories(section.sectionHandle) < section.maxStories))
				{
					addReplace = properties.getString("newsletter.section.admin.add");
				}
				headReplace = StringUtils.replace(htmlHead, "<add>", addReplace);
				headReplace = StringUtils.replace(headReplace, properties.getString("newsletter.regexp.section.handle"),
					section.sectionHandle);
				headReplace = StringUtils.replace(headReplace, properties.getString("newsletter.regexp.section.name"),
					section.sectionName);
				footReplace = StringUtils.replace(properties.getString("newsletter.section.admin.foot"), properties
					.getString("newsletter.regexp.section.handle"), section.sectionHandle);
			}
			// Markers are the configured patterns with this section's handle and name filled in;
			// outside admin mode the head and foot markers are replaced with empty strings.
			String preHeadFix = StringUtils.replace(properties.getString("newsletter.regexp.section.replace.head"), properties
				.getString("newsletter.regexp.section.handle"), section.sectionHandle);
			preHeadFix = StringUtils.replace(preHeadFix, properties.getString("newsletter.regexp.section.name"),
				section.sectionName);
			String preFootFix = StringUtils.replace(properties.getString("newsletter.regexp.section.replace.foot"), properties
				.getString("newsletter.regexp.section.handle"), section.sectionHandle);
			preFootFix = StringUtils.replace(preFootFix, properties.getString("newsletter.regexp.section.name"),
				section.sectionName);
			String preFix = StringUtils.replace(properties.getString("newsletter.regexp.section.replace.content"), properties
				.getString("newsletter.regexp.section.handle"), section.sectionHandle);
			preFix = StringUtils.replace(preFix, properties.getString("newsletter.regexp.section.name"), section.sectionName);
			html = StringUtils.replace(html, preHeadFix, headReplace);
			html = StringUtils.replace(html, preFootFix, footReplace);
			html = StringUtils.replace(html, preFix, sectionBody);
		}
		if (admin)
		{
			// Admin mode swaps the admin markers for the admin head and foot and drops only the
			// style markers, keeping the text between them.
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.admin.head"), properties
				.getString("newsletter.admin.head"));
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.admin.foot"), properties
				.getString("newsletter.admin.foot"));
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.admin.style.head"), "");
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.admin.style.foot"), "");
		} 
		else
		{
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.admin.head"), "");
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.admin.foot"), "");
			// each admin style block goes, from its head marker to its foot marker, across lines
			String regExp = "(?s)" + properties.getString("newsletter.regexp.admin.style.head") + ".*?"
				+ properties.getString("newsletter.regexp.admin.style.foot");

			html = StringUtils.replace(html, regExp, "");
		}
		// Only "h" selects the html header and footer; any other format gets the text ones.
		if (format.equals("h"))
		{
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.newsletter.header"), newsletter.htmlHeader);
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.newsletter.footer"), newsletter.htmlFooter);
		} 
		else
		{
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.newsletter.header"), newsletter.textHeader);
			html = StringUtils.replace(html, properties.getString("newsletter.regexp.newsletter.footer"), newsletter.textFooter);
		}
		html = StringUtils.replace(html, properties.getString("newsletter.regexp.standard.footer"), properties
			.getString("newsletter.standard.footer." + format));
		html = StringUtils.replace(html, properties.getString("newsletter.regexp.newsletter.name"), newsletter.newsletterTypeName);
		// The send date is the build time, as two-digit day, short month name and four-digit year.
		// SimpleDateFormat is not thread-safe, so a builder must not be shared across threads
		// while building.
		html = StringUtils.replace(html, properties.getString("newsletter.regexp.newsletter.date.send"), dateFormat
			.format(new Date()));
		// URL markers are replaced last so any that came in through story bodies, headers, footers
		// or admin markup are filled in too.
		html = StringUtils.replace(html, properties.getString("newsletter.regexp.url.build"), buildUrl);
		html = StringUtils.replace(html, properties.getString("newsletter.regexp.url.site"), siteUrl);

		return html;
	}

	/**
	 * counts the number of stories in a section
	 * 
	 * @param sectionHandle
	 *          the handle of the section to count
	 * @return the number of stories in ths section
	 */
	public int countSectionStories(String sectionHandle)
	{
		// Counts exact, case-sensitive handle matches in the newsletter's own stories.
		int total = 0;
		for (int i = 0; ((newsletter.stories != null) && (i < newsletter.stories.size())); i++)
		{
			NewsletterStory story = (NewsletterStory)newsletter.stories.get(i);
			if (story.newsletterSectionHandle.equals(sectionHandle)) total++;
		}
		return total;
	}

	/**
	 * gets a section (ie all stories) from the current type
	 * 
	 * @param sectionHandle
	 *          the handle of the section to construct
	 * @param stories
	 *          an ArrayList of stories to search for this section
	 * @param listItems
	 *          an ArrayList of ListItems (stories) to use
	 * @return the constructed stories as a String
	 * @throws SQLException
	 */
	public String getSection(String sectionHandle, ArrayList stories, ArrayList listItems) throws SQLException
	{
		PropertyFile props = new PropertyFile(CONFIG_FILE);
		String fullStoryBody = "";
		String headReplace = "";
		String footReplace = "";
		// Admin head and foot are prepared once per section; only the per-story ids and index are
		// filled in inside the loop.
		if (admin)
		{
			// get the admin head for articles and fix up the placeholders with the real tags
			String htmlHead = props.getString("newsletter.story.admin.head");
			headReplace = StringUtils.replace(htmlHead, "<up>", props.getString("newsletter.story.admin.up"));
			headReplace = StringUtils.replace(headReplace, "<down>", props.getString("newsletter.story.admin.down"));
			headReplace = StringUtils.replace(headReplace, "<remove>", props.getString("newsletter.story.admin.remove"));
			headReplace = StringUtils.replace(headReplace, props.getString("newsletter.regexp.section.handle"), sectionHandle);
			// now get the admin foot
			footReplace = StringUtils.replace(props.getString("newsletter.story.admin.foot"), props
				.getString("newsletter.regexp.section.handle"), sectionHandle);
		}
		// Output follows the order of the stories list, not the index field; reorderStories keeps
		// the two in step.
		for (int i = 0; ((stories != null) && (i < stories.size())); i++)
		{
			String storyHtml = "";
			NewsletterStory story = (NewsletterStory)stories.get(i);
			if (story.newsletterSectionHandle.equals(sectionHandle))
			{
				String storyTemplateHandle = story.newsletterStoryTemplateHandle;
				// A section-specific template beats the general one; with neither, storyHtml stays
				// empty and the story adds nothing to the output.
				if (templates.get(formatHandle + "_" + storyTemplateHandle + "_" + sectionHandle) != null)
				{
					storyHtml = (String)templates.get(formatHandle + "_" + storyTemplateHandle + "_" + sectionHandle);
				} 
				else if (templates.get(formatHandle + "_" + storyTemplateHandle) != null)
				{
					storyHtml = (String)templates.get(formatHandle + "_" + storyTemplateHandle);
				}

				// In the admin head and foot the story id marker gets the newsletter story id, the
				// item id marker the list item id and the index marker the position within the
				// section.
				String tempfooter = StringUtils.replace(footReplace, props.getString("newsletter.regexp.story.id"),
					String.valueOf(story.newsletterStoryId));
				String tempheader = StringUtils.replace(headReplace, props.getString("newsletter.regexp.story.id"),
					String.valueOf(story.newsletterStoryId));
				tempfooter = StringUtils.replace(tempfooter, props.getString("newsletter.regexp.item.id"),
					String.valueOf(story.listItemId));
				tempheader = StringUtils.replace(tempheader, props.getString("newsletter.regexp.item.id"),
					String.valueOf(story.listItemId));
				tempfooter = StringUtils.replace(tempfooter, props.getString("newsletter.regexp.story.index"),
					String.valueOf(story.index));
				tempheader = StringUtils.replace(tempheader, props.getString("newsletter.regexp.story.index"),
					String.valueOf(story.index));
				ListItem item = null;
				// Linear search of the items fetched by buildContent, matching on list item id.
				for (int j = 0; (listItems != null) && (j < listItems.size()); j++)
				{
					ListItem tmp = (ListItem)listItems.get(j);
					if (tmp.listItemId == story.listItemId)
					{
						item = tmp;
						break;
					}
				}
				// A story whose item is gone adds nothing.
				if (item == null)
				{
					continue;
				}
				// Loads the item's files onto the ListItem so getFile below can find the default
				// asset.
				item.files = item.getListItemFiles();

				ListType listType = ListType.getListType(item.listTypeId);
				// fill in the story template with values from the item just got from db
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.id"), String
					.valueOf(item.listItemId));
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.title"), StringUtils
					.nullString(item.title));
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.standfirst"), StringUtils
					.nullString(item.standfirst));
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.body"), StringUtils
					.nullString(item.body));
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.fromDate"),
					(item.fromDate != null) ? dateFormat.format(item.fromDate) : "");
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.toDate"),
					(item.toDate != null) ? dateFormat.format(item.toDate) : "");
				// now replace images
				ListItemFile defaultFile = item.getFile(listType.defaultAssetTypeName);
				// Only the list type's default asset supplies images. For each of its
				// post-processes the head and foot markers for that process are removed, keeping
				// the text between them, and the content marker becomes the image path.
				if ((defaultFile != null) && (defaultFile.asset != null))
				{
					for (int c = 0; (defaultFile.asset.postProcesses != null) && (c < defaultFile.asset.postProcesses.size()); c++)
					{
						AssetTypePostProcess atp = (AssetTypePostProcess)defaultFile.asset.postProcesses.get(c);
						String imagePath = defaultFile.getImagePath(atp.processName);
						String templateHead = StringUtils.replace(props.getString("newsletter.regexp.story.image.head"), props
							.getString("newsletter.regexp.story.image.processName"), atp.processName);
						String templateFoot = StringUtils.replace(props.getString("newsletter.regexp.story.image.foot"), props
							.getString("newsletter.regexp.story.image.processName"), atp.processName);
						String templateImage = StringUtils.replace(props.getString("newsletter.regexp.story.image.content"), props
							.getString("newsletter.regexp.story.image.processName"), atp.processName);
						storyHtml = StringUtils.replace(storyHtml, templateHead, "");
						storyHtml = StringUtils.replace(storyHtml, templateFoot, "");
						storyHtml = StringUtils.replace(storyHtml, templateImage, imagePath);
					}
				}
				// now remove any image placeholders that were not replaced
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.image.all"), "");

				// Runs after the item text is inserted, so head and foot markers carried in that
				// text are replaced too.
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.head"), tempheader);
				storyHtml = StringUtils.replace(storyHtml, props.getString("newsletter.regexp.story.foot"), tempfooter);
				fullStoryBody += storyHtml;
			}
		}
		return fullStoryBody;
	}

	/**
	 * adds a new story to a section and rebuilds the newsletter
	 * 
	 * @param sectionHandle
	 *          the handle of the section to add to
	 * @param listItemId
	 *          the id of the news item to add
	 * @param templateHandle
	 *          the type of story template to use
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void addStory(String sectionHandle, int listItemId, String templateHandle) throws SQLException, IOException, NamingException
	{
		// Ignored when the id is not positive or the section is null; maxStories is not checked
		// here.
		if (listItemId > 0 && sectionHandle != null)
		{
			ListItem item = ListItem.getListItem(listItemId);
			// add this story to the end of the list and reorder the stories
			newsletter.stories.add(new NewsletterStory(-1, sectionHandle, templateHandle, item.listItemId, item.listTypeId, 999999));
			reorderStories();
		}
	}

	/**
	 * removes a story from the newsletter
	 * 
	 * @param sectionHandle
	 *          the handle of the section that contains the story
	 * @param listItemId
	 *          the list item id of the story to remove
	 * @param index
	 *          the index of the item to remove
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void removeStory(String sectionHandle, int listItemId, int index) throws SQLException, IOException, NamingException
	{
		for (int i = 0; ((newsletter.stories != null) && (i < newsletter.stories.size())); i++)
		{
			NewsletterStory story = (NewsletterStory)newsletter.stories.get(i);
			// All three must match, so the same item twice in one section is told apart by index;
			// only the first match is removed.
			if ((story.listItemId == listItemId) && (story.index == index) && (sectionHandle.equals(story.newsletterSectionHandle)))
			{
				newsletter.stories.remove(i);
				reorderStories();
				// The break is required: reorderStories replaces newsletter.stories, so the loop
				// must not go on over the old list.
				break;
			}
		}
	}

	/**
	 * reorders all items in the newsletter - ie removes gaps in index
	 * 
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void reorderStories() throws SQLException, IOException, NamingException
	{
		// Builds a new list grouped by section in template order, renumbering each section from 1
		// in current list order; e.g. indexes 2, 5 and 9 in one section become 1, 2 and 3. Stories
		// whose section is not in the template are dropped.
		ArrayList insArray = new ArrayList();
		for (int k = 0; ((sections != null) && (k < sections.size())); k++)
		{
			NewsletterTypeSection section = (NewsletterTypeSection)sections.get(k);
			int newIndex = 0;
			for (int i = 0; ((newsletter.stories != null) && (i < newsletter.stories.size())); i++)
			{
				NewsletterStory story = (NewsletterStory)newsletter.stories.get(i);
				if (section.sectionHandle.equals(story.newsletterSectionHandle))
				{
					newIndex++;
					story.index = newIndex;
					insArray.add(story);
				}
			}
		}
		newsletter.stories = insArray;
		// Rereads configuration and templates; content is only refreshed by generate.
		rebuildNewsletter();
	}

	/**
	 * moves a story within its section by swapping it with the story at the target index
	 * 
	 * @param sectionHandle
	 *          the handle of the section to reorder
	 * @param index
	 *          the index of the item to reorder
	 * @param reorderValue
	 *          how much to reorder it by, 1 for down and -1 for up
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	public void reorderStory(String sectionHandle, int index, int reorderValue) throws SQLException, IOException,
		NamingException
	{
		// E.g. index 3 with -1 targets index 2; moving the first story up targets 0, nothing
		// matches and nothing changes.
		int newIndex = index + reorderValue;
		int firstfound = -1;
		int secondfound = -1;

		for (int i = 0; ((newsletter.stories != null) && (i < newsletter.stories.size())); i++)
		{
			NewsletterStory nextstory = (NewsletterStory)newsletter.stories.get(i);
			// Unlike the other methods, this section match ignores case.
			if (nextstory.newsletterSectionHandle.toLowerCase().equals(sectionHandle.toLowerCase()))
			{
				if (nextstory.index == index)
					firstfound = i;
				else if (nextstory.index == newIndex) secondfound = i;
			}
		}

		// Unless both stories are found nothing is swapped and no rebuild happens.
		if ((firstfound != -1) && (secondfound != -1))
		{
			NewsletterStory tempstory = (NewsletterStory)newsletter.stories.get(secondfound);

			// Swapping list positions is enough: reorderStories renumbers by position, so the two
			// indexes trade places.
			newsletter.stories.set(secondfound, newsletter.stories.get(firstfound));
			newsletter.stories.set(firstfound, tempstory);
			reorderStories();
		}
	}

	/**
	 * parses a tag into it's attributes and values
	 * 
	 * @param strtag
	 *          the tag text to parse
	 * @return a Hashtable containing the attribute key/value pairings
	 */
	private Hashtable parseTag(String strtag)
	{
		Hashtable attributes = new Hashtable();
		// Only double-quoted name="value" pairs are read; a value cannot contain a double quote
		// and a repeated attribute keeps its last value. Names are case-sensitive, so section
		// heads must use handle, name, itemTypeHandles, templates and maxstories exactly.
		RE regExpr = new RE("(\\w*)=\"([^\"]*)\"");
		regExpr.setMatchFlags(RE.MATCH_SINGLELINE);
		int offset = 0;

		// go through all attributes and their values
		while (true == regExpr.match(strtag, offset))
		{
			// get sub expression 1 - the attribute name
			String attributeName = regExpr.getParen(1);
			// get sub expression 2 - value
			String attributeValue = regExpr.getParen(2);
			attributes.put(attributeName, attributeValue);

			// continue searching after the end of the value
			offset = regExpr.getParenEnd(2);
		}
		return attributes;
	}

	/**
	 * splits a string into a string array
	 * 
	 * @param val
	 *          the item to split
	 * @return a String array containing each of the tokens from val (where separated by either | or ,)
	 */
	private String[] splitAttribs(String val)
	{
		String[] ret = new String[0];
		val = StringUtils.nullString(val);
		// Null or blank input yields an empty array, which Arrays.sort accepts.
		if (val.trim().equals("")) return ret;
		// Lowercased, then split where the pattern matches | or ,; e.g. "News|Events,Sport" gives
		// news, events and sport.
		ret = StringUtils.split(val.toLowerCase(), "\\||,");
		return ret;
	}
}
