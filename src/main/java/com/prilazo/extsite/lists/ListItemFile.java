/*
 * Holds one file attached to a list item, with its title, file type code and asset reference, and
 * builds site paths from its Asset. Loading by file id or by list item id is handed to ListSql.
 * The path methods read the asset field, which starts null and is not set by this class, so a
 * caller must assign it first.
 */
package com.prilazo.extsite.lists;

import com.prilazo.asset.Asset;
import com.prilazo.extsite.lists.sql.ListSql;

import java.sql.SQLException;
import java.util.ArrayList;

public class ListItemFile {


	/**
	 * Codes kept in fileType; getFileTypeName turns each into a label.
	 */
	public static final int FILE_TYPE_INLINE = 1;
	public static final int FILE_TYPE_DOWNLOAD = 2;

	/**
	 * The ids default to -1, but the only constructor sets all four of them.
	 */
	public int listItemFileId = -1;
	public int fileType;
	public String title;
	public int listTypeAssetTypeId = -1;
	public String assetTypeName;
	public int listItemId = -1;
	public int assetId = -1;
	public Asset asset = null;


	public ListItemFile(int listItemFileId, int listItemId, int fileType, String title, int listTypeAssetTypeId, String assetTypeName, int assetId) {
		this.listItemFileId = listItemFileId;
		this.listItemId = listItemId;
		this.fileType = fileType;
		this.title = title;
		this.listTypeAssetTypeId = listTypeAssetTypeId;
		this.assetTypeName = assetTypeName;
		this.assetId = assetId;
	}


	public static ListItemFile getListItemFile(int listItemFileId) throws SQLException {
		return ListSql.getListItemFile(listItemFileId);
	}


	public static ArrayList getListItemFiles(int listItemId) throws SQLException {
		return ListSql.getListItemFiles(listItemId);
	}


	/**
	 * Any code other than FILE_TYPE_INLINE or FILE_TYPE_DOWNLOAD gives "Unknown File".
	 */
	public static String getFileTypeName(int fileTypeId) {

		String retVal = "Unknown File";

		switch(fileTypeId) {
			case FILE_TYPE_INLINE:
				retVal = "Inline File";
				break;
			case FILE_TYPE_DOWNLOAD:
				retVal = "Downloadable File";
				break;
			default:
				break;
		}

		return retVal;

	}
	
	
	public String getImagePath(String size) {
		// Joins the asset's base directory and relative path; for example base "img" and path
		// "a/b.jpg" give "/img/a/b.jpg", and a null asset throws NullPointerException.
		return "/" + asset.getImageBaseDir(size) + "/" + asset.getImagePath(size);
	}
	
	
	public String getFilePath() {
		// Built the same way as the image path, but from the asset's file directory and file path.
		return "/" + asset.getFileBaseDir() + "/" + asset.getFilePath();
	}


}
