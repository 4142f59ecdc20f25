/*
 * Describes a kind of list: its name, handle, field labels, sort column, default asset type and an
 * optional external link. Finders delegate to ListSql, and item lookups pass through ListItem.
 * getOrder builds the ORDER BY text from orderColumn. The isVisibleTo methods check access against
 * the type's user groups. The static extra-field helpers read per-type labels and column names
 * from the ExtraFields property file, keyed by list type id.
 */
package com.prilazo.extsite.lists;

import com.prilazo.extsite.external.ExternalLink;
import com.prilazo.extsite.lists.sql.ListSql;
import com.prilazo.user.UserDetails;
import com.prilazo.user.UserGroup;
import com.prilazo.utils.PropertyFile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class ListType {


	public int listTypeId = -1;
	public String listName;
	public String listHandle;
	public String orderColumn;
	public String titleLabel;
	public String standfirstLabel;
	public String bodyLabel;
	public String dateLabel;
	public String defaultAssetTypeName;
	/**
	 * No constructor sets userGroups, so it stays null until assigned; the two isVisibleTo
	 * overloads treat a null or empty list differently.
	 */
	public ArrayList userGroups;
	public Date updateTimestamp;
	public ExternalLink externalLink = null;


	public ListType(int listTypeId, String listName, String listHandle, String orderColumn, String titleLabel, String standfirstLabel, String bodyLabel, String dateLabel, Date updateTimestamp, String defaultAssetTypeName, ExternalLink externalLink) {
		this.listTypeId = listTypeId;
		this.listName = listName;
		this.listHandle = listHandle;
		this.orderColumn = orderColumn;
		this.titleLabel = titleLabel;
		this.standfirstLabel = standfirstLabel;
		this.bodyLabel = bodyLabel;
		this.dateLabel = dateLabel;
		this.updateTimestamp = updateTimestamp;
		this.defaultAssetTypeName = defaultAssetTypeName;
		this.externalLink = externalLink;
	}


	public ListType(int listTypeId, String listName, String listHandle, String orderColumn, String titleLabel, String standfirstLabel, String bodyLabel, String dateLabel, Date updateTimestamp, String defaultAssetTypeName) {
		this(listTypeId, listName, listHandle, orderColumn, titleLabel, standfirstLabel, bodyLabel, dateLabel, updateTimestamp, defaultAssetTypeName, null);
	}


	public static ListType getListType(String listHandle) throws SQLException {
		return ListSql.getListType(listHandle);
	}


	public static ListType getListType(int listTypeId) throws SQLException {
		return ListSql.getListType(listTypeId);
	}


	public static ArrayList getListItems(String listHandle) throws SQLException {
		return ListItem.getListItems(listHandle);
	}


	public static ArrayList getListItems(String listHandle, String extraSql) throws SQLException {
		return ListItem.getListItems(listHandle, extraSql);
	}


	public static ArrayList getListItems(int listTypeId) throws SQLException {
		return ListItem.getListItems(listTypeId);
	}


	public static ArrayList getListItems(int listTypeId, String extraSql) throws SQLException {
		return ListItem.getListItems(listTypeId, extraSql);
	}


	public ArrayList getListItems() throws SQLException {
		return ListItem.getListItems(listTypeId);
	}


	public ArrayList getFilteredListItems(String extraSql) throws SQLException {
		return ListItem.getListItems(listTypeId, extraSql);
	}


	public static ArrayList getListTypes() throws SQLException {
		return ListSql.getListTypes();
	}


	/**
	 * Group handles are compared case-insensitively; unlike the UserDetails overload, a list type
	 * with no groups gives false here.
	 */
	public boolean isVisibleTo(String userGroup) {

		boolean retVal = false;
		int cnt = 0;

		while ( ( userGroups != null ) && ( cnt < userGroups.size() ) ) {
			if(((UserGroup)userGroups.get(cnt)).handle.toLowerCase().equals(userGroup.toLowerCase())) {
				retVal = true;
				break;
			}
			++cnt;
		}

		return retVal;

	}


	/**
	 * The result is true when the user belongs to any of the list's groups, or when the list has
	 * no groups at all, even if userDetails is null.
	 */
	public boolean isVisibleTo(UserDetails userDetails) {

		boolean retVal = false;
		int cnt = 0;

		if(userDetails != null)
			while ( ( userGroups != null ) && ( cnt < userGroups.size() ) ) {
				if(userDetails.isMemberOf(((UserGroup)userGroups.get(cnt)).handle)) {
					retVal = true;
					break;
				}
				++cnt;
			}

		// a list type without user groups is visible to everyone
		if ( ( userGroups == null ) || ( userGroups.size() == 0 ) )
			retVal = true;

		return retVal;

	}


	/**
	 * An empty column means title. Any column whose name contains "date" sorts newest first, and
	 * title is always added as a tie-breaker. For example, "liveDate" gives "liveDate DESC,
	 * title", "formOrder" gives "formOrder, title", and "" gives just "title".
	 */
	public String getOrder() {
		String orderCl = this.orderColumn;
		if(orderCl.equals("")) {
			orderCl = "title";
		}
		if(orderCl.toLowerCase().indexOf("date") != -1) {
			orderCl += " DESC";
		}
		if(!orderCl.equals("title")) {
			orderCl += ", title";
		}
		return orderCl;
	}

	
	/**
	 * A list type has extra fields only when the property file maps its id to an extra-fields
	 * handle.
	 */
	public static boolean hasExtraFields(int listTypeId) {
		PropertyFile properties = new PropertyFile("com.prilazo.properties.ExtraFields");
		return (properties.getString("extrafieldshandle.listTypeId." + listTypeId) == null ? false : true);
	}


	public static ArrayList getExtraFieldLabels(int listTypeId) {
		PropertyFile properties = new PropertyFile("com.prilazo.properties.ExtraFields");
		String extraFieldsHandle = properties.getString("extrafieldshandle.listTypeId." + listTypeId);
		ArrayList extraFieldLabels = new ArrayList();
		if(extraFieldsHandle != null) {
			int i=1;
			// Labels are numbered from 1 with no gaps, and the first missing number ends the list;
			// with labels 1, 2 and 4 set, only the first two are returned.
			while(properties.getString("extrafields." + extraFieldsHandle + "." + i + ".label") != null) {
				extraFieldLabels.add(properties.getString("extrafields." + extraFieldsHandle + "." + i + ".label"));
				++i;
			}
		} else {
			return extraFieldLabels;
		}
		return extraFieldLabels;
	}

	
	public static ArrayList getExtraFieldColNames(int listTypeId) {
		PropertyFile properties = new PropertyFile("com.prilazo.properties.ExtraFields");
		String extraFieldsHandle = properties.getString("extrafieldshandle.listTypeId." + listTypeId);
		ArrayList colNames = new ArrayList();
		if(extraFieldsHandle != null) {
			int i=1;
			// The loop stops on the label key, not the column key, so column names line up index
			// by index with getExtraFieldLabels.
			while(properties.getString("extrafields." + extraFieldsHandle + "." + i + ".label") != null) {
				colNames.add(properties.getString("extrafields." + extraFieldsHandle + "." + i + ".columnName"));
				++i;
			}
		} else {
			return colNames;
		}
		return colNames;
	}


}
