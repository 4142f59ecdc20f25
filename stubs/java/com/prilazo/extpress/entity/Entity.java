/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.entity;

// A named thing tied to a product or its title, such as its publisher or genre.
public class Entity {
	public int entityId;
	public int entityTypeId;
	public String entityName;

	public Entity(int entityId, int entityTypeId, String entityName) {
		this.entityId = entityId;
		this.entityTypeId = entityTypeId;
		this.entityName = entityName;
	}
}
