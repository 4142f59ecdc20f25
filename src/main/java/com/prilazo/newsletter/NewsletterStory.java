/*
 * Holds one story's place in a newsletter: the section it belongs to, the story template that
 * renders it and the list item it shows, with an index that orders it within its section.
 */
package com.prilazo.newsletter;

import com.prilazo.extsite.lists.ListItem;
import com.prilazo.extsite.lists.ListType;

public class NewsletterStory
{
	public int newsletterStoryId;
	/**
	 * Position within its section; reorderStories renumbers stories 1, 2, 3 in list order, which
	 * replaces the 999999 that addStory gives a new story.
	 */
	public int index;
	public int listItemId;
	public int listTypeId;
	public String newsletterSectionHandle;
	public String newsletterStoryTemplateHandle;
	public ListItem listItem;
	public ListType listType;

	public NewsletterStory(
	  int newsletterStoryId, 
	  String newsletterSectionHandle,
	  String newsletterStoryTemplateHandle,
	  int listItemId,
	  int listTypeId, 
	  int index)
  {
	  this.newsletterStoryId = newsletterStoryId;
	  this.newsletterSectionHandle = newsletterSectionHandle;
	  this.newsletterStoryTemplateHandle = newsletterStoryTemplateHandle;
	  this.listItemId = listItemId;
	  this.listTypeId = listTypeId;
	  this.index = index;
  }
}
