/*
 * Holds one entry of a list: its text, dates, attached files, extra-field labels and an optional
 * external link and item. The static finders pass straight through to ListSql, which builds the
 * instances. The constructors normalise line breaks in standfirst and body and read the
 * extra-field settings for the item's list type from a property file. getFile picks the n-th
 * attached file of a given asset type from the files list.
 */
package com.prilazo.extsite.lists;

import com.prilazo.extsite.external.ExternalItem;
import com.prilazo.extsite.external.ExternalLink;
import com.prilazo.extsite.lists.sql.ListSql;
import com.prilazo.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class ListItem {


	public int listItemId = -1;
	public int listTypeId = -1;
	public int formOrder;
	public String title;
	public String standfirst;
	public String body;
	public Date fromDate;
	public Date toDate;
	public Date liveDate;
	public Date removeDate;
	public ArrayList extraFieldLabels;
	public ArrayList extraFieldValues;
	public boolean hasExtraFields;
	public ArrayList files;
	public ExternalLink externalLink = null;
	public ExternalItem externalItem = null;


	/**
	 * The private constructor only makes files start as an empty list, so getFile works before any
	 * files are loaded; both public constructors chain through it.
	 */
	private ListItem(){
		files=new ArrayList();
	}

	public ListItem(int listItemId, int listTypeId, String title, String standfirstText, String bodyText, Date fromDate, Date toDate, Date liveDate, Date removeDate, ExternalLink externalLink) {
		this();
		this.listItemId = listItemId;
		this.listTypeId = listTypeId;
		this.title = title;
		// Line breaks matched by the \r?\n pattern are replaced with br tags, so standfirst and
		// body are kept ready for HTML output rather than as raw text.
		this.standfirst = StringUtils.replace(standfirstText, "\\r?\\n", "<br />");
		this.body = StringUtils.replace(bodyText, "\\r?\\n", "<br />");
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.liveDate = liveDate;
		this.removeDate = removeDate;
		// Both values are read from the ExtraFields property file by list type id each time an
		// item is built; extraFieldValues is not set here.
		hasExtraFields = ListType.hasExtraFields(listTypeId);
		extraFieldLabels = ListType.getExtraFieldLabels(listTypeId);
		this.externalLink = externalLink;
	}


	public ListItem(int listItemId, int listTypeId, String title, String standfirstText, String bodyText, Date fromDate, Date toDate, Date liveDate, Date removeDate) {
		// Items built this way carry no external link.
		this(listItemId, listTypeId, title, standfirstText, bodyText, fromDate, toDate, liveDate, removeDate, null);
	}


	public static ListItem getListItem(int listItemId) throws SQLException {
		return ListSql.getListItem(listItemId);
	}


	public static ListItem getListItem(String listTypeHandle, int listItemId) throws SQLException {
		return ListSql.getListItem(listTypeHandle, listItemId);
	}


	public static ArrayList getListItems(String listTypeHandle) throws SQLException {
		return ListSql.getListItems(listTypeHandle);
	}


	public static ArrayList getListItems(String listTypeHandle, String extraSql) throws SQLException {
		return ListSql.getListItems(listTypeHandle, extraSql);
	}


	public static ArrayList getListItems(int listTypeId) throws SQLException {
		return ListSql.getListItems(listTypeId);
	}


	public static ArrayList getListItems(int listTypeId, String extraSql) throws SQLException {
		return ListSql.getListItems(listTypeId, extraSql);
	}
	
	
	public static ArrayList getListItems(int[] listItemIds) throws SQLException {
		return ListSql.getListItems(listItemIds);
	}


	public static ArrayList getListItemsByFileType(int fileType) throws SQLException {
		return ListSql.getListItemsByFileType(fileType);
	}


	/**
	 * This returns every item of this item's list type, not items tied to this item alone.
	 */
	public ArrayList getListItems() throws SQLException {
		return ListSql.getListItems(listTypeId);
	}


	public ListType getListType() throws SQLException {
		return ListType.getListType(listTypeId);
	}


	public ArrayList getListItemFiles() throws SQLException {
		return ListItemFile.getListItemFiles(listItemId);
	}
	
	
	public ListItemFile getFile(String assetTypeName) {
		return getFile(assetTypeName, 1);
	}
	
	
	/**
	 * The count drops on each file whose asset type matches, and the file that brings it to zero
	 * is returned. For example, with files of types photo, pdf, photo and a call with photo and 2,
	 * the count goes 1 at the first file, stays at 1 for the pdf, and reaches 0 at the third file,
	 * which is returned. A null type or files list, or fewer matches than requested, returns null.
	 */
	public ListItemFile getFile(String assetTypeName, int instance) {
		
		ListItemFile listItemFile = null;
		
		for(int i=0; ( !( assetTypeName == null || files == null ) && i<files.size() ); i++) {
			
			ListItemFile tmpLif = (ListItemFile)files.get(i);
			
			if(tmpLif.assetTypeName.equals(assetTypeName)) {
				--instance;
			}
			
			if(instance == 0) {
				listItemFile = tmpLif;
				break;
			}
			
		}
		
		return listItemFile;
	
	}


}
