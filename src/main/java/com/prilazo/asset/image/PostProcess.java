package com.prilazo.asset.image;

import com.prilazo.databean.BasicDataBean;

import java.awt.Dimension;
import java.sql.Connection;

public class PostProcess extends BasicDataBean {

	/**
	 * intEmpty and doubleEmpty mark fields not yet given a value.
	 */
	public int postProcessId = super.intEmpty;

	public String processName;
	public int landscapeX = super.intEmpty;
	public int landscapeY = super.intEmpty;
	public int square = super.intEmpty;
	public double squareAspectTolerance = super.doubleEmpty;
	public int portraitX = super.intEmpty;
	public int portraitY = super.intEmpty;


	public String fileExtension; 
	public int quality = super.intEmpty;
	public String backFill;

	public PostProcess () {
		super.tableName = "imagePostProcesses";
		super.primaryKeyFieldNames = new String[] {"postProcessId"};
		super.orderByFieldNames = new String[][] {{"processName", "ASC"}};
	}

	public PostProcess (int id) {
		this();
		postProcessId = id;
	}

	public PostProcess (int id, Connection connection) {
		this(id);
		this.setDatabaseConnection(connection);
	}

	public PostProcess (String processName, int square, String fileExtension, int quality, String backFill) {
		this();
		this.processName = processName;
		this.square = square;
		this.fileExtension = fileExtension;
		this.quality = quality;
		this.backFill = backFill;
	}

	public PostProcess (String processName, int landscapeX, int landscapeY, int square, double squareAspectTolerance, int portraitX, int portraitY, String fileExtension, int quality, String backFill) {
		this();
		this.processName = processName;
		this.landscapeX = landscapeX;
		this.landscapeY = landscapeY;
		this.square = square;
		this.squareAspectTolerance = squareAspectTolerance;
		this.portraitX = portraitX;
		this.portraitY = portraitY;
		this.fileExtension = fileExtension;
		this.quality = quality;
		this.backFill = backFill;
	}


	public PostProcess (int postProcessId, String processName, int landscapeX, int landscapeY, int square, double squareAspectTolerance, int portraitX, int portraitY, String fileExtension, int quality, String backFill) {
		this();
		this.postProcessId = postProcessId;
		this.processName = processName;
		this.landscapeX = landscapeX;
		this.landscapeY = landscapeY;
		this.square = square;
		this.squareAspectTolerance = squareAspectTolerance;
		this.portraitX = portraitX;
		this.portraitY = portraitY;
		this.fileExtension = fileExtension;
		this.quality = quality;
		this.backFill = backFill;
	}


	/**
	 * Calculates the bounding box dimensions of this PostProcess given the aspect ratio of the image
	 * that will be horizontally and / or vertically bound by it.
	 * 
	 * Note: The image may not necessarily fill the bounding box dimensions
	 */
	public Dimension getBoundingDimensions(int imageX, int imageY) { 
		// Width over height as a double, e.g. 800x600 gives 1.333. With a height of 0 this is
		// Infinity, or NaN when both are 0, and NaN fails every comparison below.
		double imageRatio = (double) imageX / imageY;

		double topTolerance = 1 + squareAspectTolerance;
		double bottomTolerance = 1 - squareAspectTolerance;

		// -1 means that axis is unbounded. It is returned as-is when no size for the chosen branch
		// is set.
		int maxX = -1;
		int maxY = -1;

		// IF SQUARE PROCESS AND AN ACCEPTABLE RATIO OR NO PORTRAIT SIZE DEFINED
		// USE SQUARE DIMENSIONS
		if(square > 0 && ((imageRatio >= bottomTolerance && imageRatio <= topTolerance) || 
				(imageRatio < 1 && portraitX < 1 && portraitY < 1) || 
				(imageRatio > 1 && landscapeX < 1 && landscapeY < 1))) {
			// Square also wins when the image's orientation has no size of its own, e.g. a
			// portrait image with no portraitX/portraitY.
			maxX = square;
			maxY = square;

			// IF PORTRAIT (OR NO SQUARE DEFINED) AND A PORTRAIT SIZE IS DEFINED
			// IMAGE BOUNDS = PORTRAIT
		} else if((imageRatio < 1 || (square < 1 && imageRatio <= 1)) && (portraitX > 0 || portraitY > 0)) {  
			// Portrait also serves square-ratio images when no square is set. Either axis may be left
			// unbounded.
			if(portraitX > 0) { maxX = portraitX; }
			if(portraitY > 0) { maxY = portraitY; }

			// OTHERWISE
			// IMAGE BOUNDS = LANDSCAPE
		} else { 
			// Fallback for landscape images, and for square-ratio images when neither square nor
			// portrait is set.
			if(landscapeX > 0) { maxX = landscapeX; }
			if(landscapeY > 0) { maxY = landscapeY; }
		}

		return new Dimension(maxX, maxY);
	}
}
