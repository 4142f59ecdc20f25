/*
 * Describes one section of a newsletter type and which item types and templates it accepts. Each
 * shorter constructor chains down to the seven-argument one, which defaults the missing handle
 * arrays to null and maxStories to -1. The two canUse checks treat a null or empty array as
 * allowing any name; otherwise they look up the lower-cased name with a binary search.
 */
package com.prilazo.newsletter;

import java.util.Arrays;

public class NewsletterTypeSection {
  public int newsletterTypeSectionId;
  public int newsletterTypeId;
  public String sectionHandle;
  public String sectionName;
  /**
   * Arrays.binarySearch requires both arrays to be sorted ascending, and the lookups lower-case
   * only the argument, so entries must already be stored in lower case to be found.
   */
  public String[] itemTypeHandles;
  public String[] templateNames;
  public int maxStories;
  
  /**
   * No constructor sets this, so it starts as null.
   */
  public String contents;
  
	/** Creates a new instance of NewsletterTypeSection */
  public NewsletterTypeSection(int newsletterTypeSectionId, int newsletterTypeId, String sectionHandle, String sectionName) {
    this(newsletterTypeSectionId, newsletterTypeId, sectionHandle, sectionName, null);
  }

  public NewsletterTypeSection(int newsletterTypeSectionId, int newsletterTypeId, String sectionHandle, String sectionName, String[] itemTypeHandles) {
    this(newsletterTypeSectionId, newsletterTypeId, sectionHandle, sectionName, itemTypeHandles, -1);
  }
   
  public NewsletterTypeSection(int newsletterTypeSectionId, int newsletterTypeId, String sectionHandle, String sectionName, String[] itemTypeHandles, int maxStories) {
    this(newsletterTypeSectionId, newsletterTypeId, sectionHandle, sectionName, itemTypeHandles, null, maxStories);
  }
    

  public NewsletterTypeSection(int newsletterTypeSectionId, int newsletterTypeId, String sectionHandle, String sectionName, String[] itemTypeHandles, String[] templateNames, int maxStories) {
    this.newsletterTypeSectionId = newsletterTypeSectionId;
    this.newsletterTypeId = newsletterTypeId;
    this.sectionHandle = sectionHandle;
    this.sectionName = sectionName;
    this.itemTypeHandles = itemTypeHandles;
    this.templateNames = templateNames;
    this.maxStories = maxStories;
  }
  
  public boolean canUseItemType(String itemTypeHandle) {
    // For example, with handles {"news","sport"} a check of "Sport" searches for "sport", finds it
    // at index 1 and returns true. A null argument throws a NullPointerException only when the
    // array is non-empty, because the earlier checks short-circuit.
    return(itemTypeHandles == null || itemTypeHandles.length == 0 || Arrays.binarySearch(itemTypeHandles, itemTypeHandle.toLowerCase()) >= 0);
  }
  
  public boolean canUseTemplate(String templateName) {
    // Same rule as canUseItemType, applied to template names: "Wide" matches only if "wide" is in
    // the sorted array.
    return(templateNames == null || templateNames.length == 0 || Arrays.binarySearch(templateNames, templateName.toLowerCase()) >= 0);
  }
  
  
  
}
