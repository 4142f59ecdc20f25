/*
 * Describes one story template listed in the newsletter properties; the id is its 1-based position
 * in that list, and the handle forms the template lookup keys.
 */
package com.prilazo.newsletter;

public class NewsletterStoryTemplate
{
	public int storyTemplateId;
	public String storyTemplateName;
	public String storyTemplateHandle;

	public NewsletterStoryTemplate(int storyTemplateId, String storyTemplateName, String storyTemplateHandle)
  {
	  this.storyTemplateId = storyTemplateId;
	  this.storyTemplateName = storyTemplateName;
	  this.storyTemplateHandle = storyTemplateHandle;
  }
}
