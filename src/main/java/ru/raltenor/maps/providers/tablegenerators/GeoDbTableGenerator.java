/*
 * Supplies a database table generator for a given entity class, taking the content URI for that
 * class from DbGeoPoints.createUri.
 */
package ru.raltenor.maps.providers.tablegenerators;

import android.net.Uri;

import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.maps.providers.DbGeoPoints;

public class GeoDbTableGenerator extends DatabaseTableGenerator {
	public GeoDbTableGenerator(Class entityClass) {
		super(entityClass);
	}

	@Override
	public Uri createUri() {
		return DbGeoPoints.createUri(getEntityClass());
	}
}
